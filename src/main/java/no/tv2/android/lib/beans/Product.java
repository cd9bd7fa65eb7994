/*
 * Serializable product with its subscriptions and an expiry date; helpers report expiry and drop
 * one subscription by id.
 */
package no.tv2.android.lib.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Product implements Serializable {

	public Long id;
	public String name;
	public List<Subscription> subscriptions = new ArrayList<Subscription>();
	public Date expires;
	public boolean isDefaultNotification;
	
	public boolean isExpired(){
		// A null expiry counts as expired, so a product with no date is always reported as lapsed.
		return expires == null || (expires != null && expires.before(new Date()));
	}
	
	public void removeSubscription(Long subscriptionId){
		Iterator<Subscription> iter = subscriptions.iterator();
		while (iter.hasNext()){
			Subscription sub = iter.next();
			// Only the first match is removed, because the return stops the scan; duplicate ids
			// leave later copies in place.
			if (sub.id.equals(subscriptionId)){
				iter.remove();
				return;
			}
		}
	}
}
