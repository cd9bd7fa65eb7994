/*
 * SAX handler that turns each asset element into an Asset, taking its id and category from
 * attributes and its title, description, broadcast time, live flag and view count from child
 * elements. A new list is created at document start, and each asset is appended when its end tag
 * arrives; getParsedData returns that list.
 */
package no.tv2.android.lib.xml.handler;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.tv2.android.lib.beans.Asset;
import no.tv2.android.lib.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AssetHandler extends DefaultHandler {
	private final static String ASSET = "asset";
	private final static String ID = "id";	
	private final static String CATEGORY_ID = "categoryId";
	private final static String TITLE = "title";
	private final static String DESCRIPTION = "description";
	private final static String LIVE_BROADCAST_TIME = "liveBroadcastTime";
	private final static String LIVE = "live";
	private final static String VIEWS = "views";
	
	/**
	 * True only between an asset's start and end tags, so same-named elements outside an asset are
	 * ignored.
	 */
	private boolean isAsset = false;
	private List<Asset> list;
	private Asset asset;
	
	// Thumbnail image url format: folder is progId / 1000, file name uses the full progId
	private static final String image_url = "http://www.tv2.no/tvid/VMan-P%s/VMan-P%s_122x90.jpg";

	private final StringBuilder tagContent = new StringBuilder();

	public AssetHandler() {
	}

	public List<Asset> getParsedData() {
		return this.list;
	}

	@Override
	public void startDocument() {
		this.list = new ArrayList<Asset>();
	}

	@Override
	public void endDocument() {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		if (ASSET.equals(qName)) {
			asset = new Asset();
			isAsset = true;
			asset.progId = atts.getValue(ID);
			asset.treeId = atts.getValue(CATEGORY_ID);
			// The id attribute must be numeric; a missing or non-numeric id makes parseInt throw
			// NumberFormatException out of the handler.
			Integer id = Integer.parseInt(asset.progId);
			try{
				// Example: progId 123456 gives id / 1000 = 123, so the two %s slots become 123 and
				// 123456.
				asset.image = String.format(image_url, id / 1000, id);
			}catch(Exception e){
				Utils.log(AssetHandler.class.getSimpleName(), Log.WARN, e);
			}
			Utils.log(AssetHandler.class.getSimpleName(), Log.INFO, "asset.image: " + asset.image);
		}
		tagContent.setLength(0);
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (ASSET.equals(qName)) {
			list.add(asset);
			isAsset = false;
		} else if (isAsset && TITLE.equals(qName)) {
			asset.title = tagContent.toString().trim();
		} else if (isAsset && DESCRIPTION.equals(qName)) {
			asset.description = tagContent.toString().trim();
		} else if (isAsset && LIVE_BROADCAST_TIME.equals(qName)) {
			try{
				// Uses the deprecated Date(String) parser; text it cannot parse is logged and the
				// date stays unset.
				asset.date = new Date(tagContent.toString());
			}catch(Exception e){
				Utils.log(AssetHandler.class.getSimpleName(), Log.WARN, e);
			}
		} else if (isAsset && LIVE.equals(qName)) {
			asset.live = Boolean.parseBoolean(tagContent.toString());
		} else if (isAsset && VIEWS.equals(qName)) {
			// The views text must be a plain long; it is not trimmed, so surrounding whitespace
			// makes parseLong throw.
			asset.views = Long.parseLong(tagContent.toString());
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		tagContent.append(new String(ch, start, length));
	}
}
