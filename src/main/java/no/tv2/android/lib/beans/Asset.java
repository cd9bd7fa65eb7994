/*
 * Item subtype that adds a description, tree id, live flag and view count.
 */
package no.tv2.android.lib.beans;

public class Asset extends Item {

	public String description;
	public String treeId;
	public boolean live;
	public long views;

}
