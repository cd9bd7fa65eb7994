/*
 * SAX handler that builds one Item per category element, filling the title from name, the image
 * from icon_url and the link from url, and appending each to the list created at document start.
 * Child elements are not scoped: any name, url or icon_url element is written to the most recently
 * opened category.
 */
package no.tv2.android.lib.xml.handler;

import java.util.ArrayList;
import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.util.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {
	private final static String CATEGORY = "category";
	private final static String URL = "url";
	private final static String NAME = "name";
	private final static String ICON_URL = "icon_url";
	private List<Item> dataSet;
	private Item category;

	private final StringBuilder tagContent = new StringBuilder();

	public CategoryHandler() {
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

		if (CATEGORY.equals(qName)) {
			category = new Item();
		}
		tagContent.setLength(0);
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (CATEGORY.equals(qName)) {
			// The category is added only at its end tag, after its child elements have filled it
			// in.
			dataSet.add(category);
		} else if (NAME.equals(qName)) {
			category.title = tagContent.toString().trim();
		} else if (URL.equals(qName)) {
			category.link = tagContent.toString().trim();
			if(category.link != null){
				String separator = "?";
				// The override parameter is joined with "&" when the link already has a query
				// string and with "?" otherwise; e.g. "a/b?x=1" becomes "a/b?x=1&" followed by the
				// parameter.
				if(category.link.indexOf("?") > -1){
					separator = "&";
				}
				category.link += separator + Constants.MOBILE_FORWARD_OVERRIDE_PARAMETER;
			}			
		}  else if (ICON_URL.equals(qName)) {
			category.image = tagContent.toString().trim();
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		tagContent.append(new String(ch, start, length));
	}
}
