/*
 * Reads a device's subscription state by pairing its own handling of defaultnotification with an
 * embedded AppProductsHandler. Every SAX event is forwarded to that inner handler, whose
 * overridden hooks put each finished product into this handler's result and read each product's
 * expires value.
 */
package no.tv2.android.lib.xml.handler;

import java.text.SimpleDateFormat;

import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a device's subscriptions from the push server: usersubscriptions(defaultnotification,
 * product(id, name, expires, subscriptions/subscription(id, name))); expires reads
 * yyyy-MM-dd'T'HH:mm:ss.
 */
public class UserSubscriptionsHandler extends AbstractHandler<UserSubscriptions> {
	static final String DEFAULT_NOTIFICATION = "defaultnotification";
	static final String EXPIRES = "expires";

	private final UserSubscriptions result = new UserSubscriptions();
	/**
	 * As a separate instance the inner handler collects its own element text, which is why
	 * characters are forwarded as well as start and end events.
	 */
	private final AppProductsHandler products = new AppProductsHandler() {
		@Override
		protected void endProduct(Product p) {
			result.products.add(p);
		}

		@Override
		protected void productValue(Product p, String name, String value) {
			if (EXPIRES.equals(name)) {
				// A new SimpleDateFormat is made for each value, so no format instance is shared
				// between calls.
				p.expires = parseDate(value, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
			}
		}
	};

	@Override
	public UserSubscriptions getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		products.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		products.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (DEFAULT_NOTIFICATION.equals(qName)) {
			// Boolean.parseBoolean gives true only for the text "true" in any letter case; any
			// other text, or null, gives false.
			result.hasDefaultNotification = Boolean.parseBoolean(currentElementValue());
		}
		products.endElement(uri, localName, qName);
		super.endElement(uri, localName, qName);
	}
}
