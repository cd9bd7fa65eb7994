/*
 * Serializable id-and-name pair that Product keeps in its subscriptions list.
 */
package no.tv2.android.lib.beans;

import java.io.Serializable;

public class Subscription implements Serializable {
	
	public Long id;
	public String name;
}
