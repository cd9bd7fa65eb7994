package no.tv2.android.lib.xml.handler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the text of the last code element; the result is the empty string when none is present.
 */
public class ErrorHandler extends DefaultHandler {
	static final String CODE = "code";
	private String errorCode = "";
	
	private final StringBuilder tagContent = new StringBuilder();

	public ErrorHandler() {
	}

	/**
	 * Video appends this value to "#ERR" and the status code.
	 */
	public String getParsedData() {
		return this.errorCode;
	}

	@Override
	public void startDocument() {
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
		tagContent.setLength(0);
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
	if (CODE.equals(qName)) {
			errorCode = tagContent.toString().trim();	}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {
		tagContent.append(new String(ch, start, length));
	}
}
