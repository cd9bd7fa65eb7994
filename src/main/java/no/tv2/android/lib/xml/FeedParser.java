/*
 * Parses feed XML into items, categories or assets, and reads error codes and video addresses from
 * response streams.
 */
package no.tv2.android.lib.xml;

import java.io.InputStream;
import java.util.List;

import no.tv2.android.lib.beans.Asset;
import no.tv2.android.lib.beans.Item;

public interface FeedParser {
	List<Item> parseItems(String xml);
	List<Item> parseCategories(String xml);
	List<Asset> parseAssets(String xml);
	String getError(InputStream xml);
	String getVideo(InputStream xml, boolean isOverride);
}
