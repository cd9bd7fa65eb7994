/*
 * SAX handler that builds one Item per item element of a feed, accepting either title or
 * item_title for the title and link or item_link for the link, taking the image from an
 * enclosure's url attribute and the date from pubDate. Items are appended to the list created at
 * document start when their end tag arrives.
 */
package no.tv2.android.lib.xml.handler;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ItemHandler extends DefaultHandler {
	private final static String ITEM = "item";
	private final static String TITLE = "title";
	private final static String URL = "url";
	private final static String ITEM_TITLE = "item_title";
	private final static String ITEM_LINK = "item_link";
	private final static String GUID = "guid";
	private final static String PUB_DATE = "pubDate";
	private final static String LINK = "link";
	private final static String IMAGE = "enclosure";
	private boolean isItem = false;
	private List<Item> dataSet;
	private Item item;

	private final StringBuilder tagContent = new StringBuilder();

	public ItemHandler() {
	}

	public List<Item> getParsedData() {
		return this.dataSet;
	}

	@Override
	public void startDocument() {
		this.dataSet = new ArrayList<Item>();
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
		if (ITEM.equals(qName)) {
			item = new Item();
			isItem = true;
		}
		else if(IMAGE.equals(qName)) {
			item.image = atts.getValue(URL);
			if(item.image != null){
				item.image = item.image.trim();
				// Image addresses that contain VMan after their first character get their first
				// ".jpg" replaced by "_122x90.jpg"; because replaceFirst takes a regex, the dot
				// matches any character.
				if(item.image.indexOf("VMan") > 0){
					item.image = item.image.replaceFirst(".jpg", "_122x90.jpg");
				}
			}
		}
		tagContent.setLength(0);
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (ITEM.equals(qName)) {
			dataSet.add(item);
			isItem = false;
		} else if (isItem && (ITEM_TITLE.equals(qName) || TITLE.equals(qName))) {
			item.title = tagContent.toString().trim();
		} else if (isItem && (ITEM_LINK.equals(qName) || LINK.equals(qName))) {
			item.link = tagContent.toString().trim();
		} else if (isItem && PUB_DATE.equals(qName)) {
			try{
				// Date(String) is deprecated and lenient; text it cannot parse is logged and the
				// date is left unset.
				item.date = new Date(tagContent.toString());
			}catch(Exception e){
				Utils.log(ItemHandler.class.getSimpleName(), Log.WARN, e);
			}
		} else if (isItem && GUID.equals(qName)) {
			// The guid becomes progId only when the item's already-read link contains "progId", so
			// the link must come before the guid in the item or progId stays unset.
			if(item.link != null && item.link.indexOf("progId") > -1)
				item.progId = tagContent.toString().trim();
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		tagContent.append(new String(ch, start, length));
	}
}
