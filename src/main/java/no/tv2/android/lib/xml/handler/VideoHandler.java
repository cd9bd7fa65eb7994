package no.tv2.android.lib.xml.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the url and bitrate of each item element in a stream list.
 */
public class VideoHandler extends DefaultHandler {
	private final static String ITEM = "item";
	private final static String BITRATE = "bitrate";
	private final static String URL = "url";
	private static boolean isItem = false;

	private VideoElement videoElement;

	private final StringBuilder tagContent = new StringBuilder();
	/**
	 * Not reset in startDocument, so reusing an instance keeps earlier elements.
	 */
	private final List<VideoElement> videoElements = new ArrayList<VideoElement>();

	public VideoHandler() {
	}

	public List<VideoElement> getParsedData() {
		return this.videoElements;
	}

	@Override
	public void startDocument() {
		// Nothing to do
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
			isItem = true;
			videoElement = new VideoElement();
		}
		tagContent.setLength(0);
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (ITEM.equals(qName)) {
			isItem = false;
			videoElements.add(videoElement);
		} else if (isItem && BITRATE.equals(qName)) {
			// A blank or non-numeric bitrate throws NumberFormatException out of the handler.
			videoElement.bitrate = Long.parseLong(tagContent.toString());
		} else if (isItem && URL.equals(qName)) {
			// The url is kept untrimmed.
			videoElement.url = tagContent.toString();
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		tagContent.append(new String(ch, start, length));
	}

	public class VideoElement {
		public String url;
		/**
		 * -1 marks an item that had no bitrate element.
		 */
		public Long bitrate = new Long(-1);
	}
}
