/*
 * Builds a list of products by tracking which product and subscription elements are open.
 * startElement creates the object when its element opens; endElement writes id and name into the
 * innermost open object, adds a finished subscription to its product and hands a finished product
 * to endProduct. Subclasses choose where products go, and read further product fields, through the
 * two protected hooks, as UserSubscriptionsHandler does.
 */
package no.tv2.android.lib.xml.handler;

import java.util.ArrayList;
import java.util.List;

import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.Subscription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the push server's list of the app's products:
 * products/product(id, name, subscriptions/subscription(id, name)).
 */
public class AppProductsHandler extends AbstractHandler<List<Product>> {
	static final String PRODUCT = "product";
	static final String SUBSCRIPTION = "subscription";
	static final String ID = "id";
	static final String NAME = "name";

	private final List<Product> products = new ArrayList<Product>();
	private Product product;
	private Subscription subscription;

	@Override
	public List<Product> getResult() {
		return products;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (PRODUCT.equals(qName)) {
			product = new Product();
		} else if (SUBSCRIPTION.equals(qName)) {
			subscription = new Subscription();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (SUBSCRIPTION.equals(qName)) {
			// Relies on an enclosing product element being open when a subscription closes.
			product.subscriptions.add(subscription);
			subscription = null;
		} else if (PRODUCT.equals(qName)) {
			endProduct(product);
			product = null;
		} else if (ID.equals(qName)) {
			// The subscription is tested first because its id and name elements sit inside the
			// product's; when neither object is open the value is dropped.
			if (subscription != null) {
				subscription.id = toLong(currentElementValue());
			} else if (product != null) {
				product.id = toLong(currentElementValue());
			}
		} else if (NAME.equals(qName)) {
			if (subscription != null) {
				subscription.name = currentElementValue();
			} else if (product != null) {
				product.name = currentElementValue();
			}
		} else if (product != null && subscription == null) {
			productValue(product, qName, currentElementValue());
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * A finished product element.
	 */
	protected void endProduct(Product p) {
		products.add(p);
	}

	/**
	 * A product's child element other than id, name and subscriptions.
	 */
	protected void productValue(Product p, String name, String value) {
	}
}
