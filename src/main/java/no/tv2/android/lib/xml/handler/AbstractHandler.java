/*
 * Base SAX handler that tracks the stack of open element names and buffers element text for
 * subclasses building a result of type T. It also converts blank-tolerant strings to numbers and
 * dates.
 */
package no.tv2.android.lib.xml.handler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import no.tv2.android.lib.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractHandler<T> extends DefaultHandler {
	private Stack<String> elementNames;
	private StringBuilder currentElementValue;

	public AbstractHandler() {
		this.elementNames = new Stack<String>();
		this.currentElementValue = new StringBuilder();
	}

	public abstract T getResult();

	protected String currentElementName() {
		return elementNames.peek();
	}

	protected String currentElementValue() {
		// Empty text is reported as null rather than "", so subclasses can treat missing content
		// the same way.
		return currentElementValue == null || currentElementValue.length() == 0 ? null : currentElementValue.toString();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		elementNames.push(qName);
		// The buffer is cleared on every start tag, so after an end tag it holds only the text
		// since the most recent start, which for a leaf element is its own text.
		currentElementValue.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		elementNames.pop();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentElementValue.append(ch, start, length);
	}

	protected Integer toInteger(String str) {
		return Utils.isNotBlank(str) ? Integer.valueOf(str) : null;
	}

	protected Float toFloat(String str) {
		// Commas become decimal points, so "3,5" parses as 3.5; other non-numeric text still
		// throws NumberFormatException.
		return Utils.isNotBlank(str) ? Float.valueOf(str.replace(',', '.')) : null;
	}

	protected Long toLong(String str) {
		return Utils.isNotBlank(str) ? Long.valueOf(str) : null;
	}

	protected Date parseDate(String str, SimpleDateFormat df) {
		if (Utils.isNotBlank(str)) {
			try {
				return df.parse(str);
			} catch (ParseException e) {
				// Unparseable dates yield null
			}
		}
		return null;
	}
}
