/*
 * Talks over HTTP to a remote messaging endpoint to list the app's products and to create, add and
 * remove push-notification subscriptions for one device. XML replies go through the inherited
 * getXML and parseXML methods into handlers. The device's subscriptions are loaded once into
 * pushSubscriptions and then reused. The add and remove methods start their request on a
 * background task and change that held object at once, so the local copy shows the change before
 * the server answers. The product list is cached for six hours under a single key.
 */
package no.tv2.android.nyheter;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;
import no.tv2.android.lib.service.AbstractXMLService;
import no.tv2.android.lib.service.CacheService;
import no.tv2.android.lib.service.PushNotificationService;
import no.tv2.android.lib.xml.handler.AppProductsHandler;
import no.tv2.android.lib.xml.handler.UserSubscriptionsHandler;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

public class PushNotificationServiceImpl extends AbstractXMLService implements PushNotificationService {

	/**
	 * 1000*60*60*6 = 21,600,000 ms. This still fits in an int, so the product needs no long
	 * arithmetic.
	 */
	private static final long XML_EXPIRES_AFTER = 1000*60*60*6; //6 hours
	
	private static final String CACHE_KEY_APP_SUB = "appsub";
	
	private UserSubscriptions pushSubscriptions;
	
	private CacheService cache;
	
	public PushNotificationServiceImpl(final CacheService cache) {
		this.cache = cache;
	}

	@Override
	public List<Product> getProductsForApp() {
		final AppProductsHandler handler = new AppProductsHandler();
		// A null result from the cache leads to a fresh download. The downloaded text is then
		// stored under the same key, which restarts its six-hour lifetime.
		String xml = cache.getText(CACHE_KEY_APP_SUB, XML_EXPIRES_AFTER);
		if (xml == null) {
		    xml = getXML(Constants.PUSH_LISTAPPSUB_URL);
		    cache.cache(CACHE_KEY_APP_SUB, xml);		    
		}
		parseXML(xml, handler);
		return handler.getResult();
	}

	@Override
	public void createSubscription(final Long productId, final String registrationId) {
		final String createSubscriptionURL = String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=createsub&version=2&productid=%s&deviceid=%s&udid=%s&udidtype=AndroidId",
				productId, registrationId, Utils.getUniqueId());
		getXML(createSubscriptionURL);
		// Dropping the held copy makes the next line download the list again, so it includes the
		// subscription just created.
		pushSubscriptions = null;
		getUserSubscriptions(registrationId);
	}

	@Override
	public void addPushNotification(final Long productId, final Long subscriptionId, final String registrationId) {
		// The create request runs on the calling thread. It therefore completes before the add
		// request below is started.
		if (!hasValidProduct(productId, registrationId)) {
			createSubscription(productId, registrationId);
		}
		final String addSubscriptionURL = String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=addnotification&version=2&appid=%s&deviceid=%s&productid=%s&subscriptionid=%s&udid=%s&udidtype=AndroidId",
				"YOUR_APP_ID", registrationId, productId, subscriptionId, Utils.getUniqueId());
		// The task runs getXML off the calling thread and nobody waits for its result. The local
		// update on the next line happens whether or not the server call succeeds.
		new GetXMLTask().execute(addSubscriptionURL);
		// getProductsForApp may itself go to the network if the cached product list has expired.
		getUserSubscriptions(registrationId).addSubscription(productId, subscriptionId, getProductsForApp());
	}

	@Override
	public void removePushNotification(final Long productId, final Long subscriptionId, final String registrationId) {
		final String removeSubscriptionURL = String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=removenotification&version=2&appid=%s&productid=%s&subscriptionid=%s&deviceid=%s&udid=%s&udidtype=AndroidId",
				"YOUR_APP_ID", productId, subscriptionId, registrationId, Utils.getUniqueId());
		new GetXMLTask().execute(removeSubscriptionURL);
		getUserSubscriptions(registrationId).removeSubscription(productId, subscriptionId);
	}

	@Override
	public void addDefaultPushNotification(final String registrationId) {
		final String addDefaultNotificationURL = String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=adddefaultnotification&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId",
				"YOUR_APP_ID", registrationId, Utils.getUniqueId());
		new GetXMLTask().execute(addDefaultNotificationURL);
		getUserSubscriptions(registrationId).hasDefaultNotification = true;
	}

	@Override
	public void removeDefaultPushNotification(final String registrationId) {
		final String removeDefaultNotificationURL = String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=removedefaultnotification&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId",
				"YOUR_APP_ID", registrationId, Utils.getUniqueId());
		new GetXMLTask().execute(removeDefaultNotificationURL);
		getUserSubscriptions(registrationId).hasDefaultNotification = false;
	}
	
	@Override
	public UserSubscriptions getUserSubscriptions(String registrationId) {
		// The registrationId is used only on the first fetch. Later calls return the same held
		// object for any id until createSubscription clears it.
		if (pushSubscriptions == null) {
			Utils.log(getClass().getSimpleName(), Log.DEBUG, "fetching push subscriptions");
			final String subscriptionXml = getXML(String.format("http://messaging.example/MobileMessaging-war/androidsubscription?type=listusersub&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId",
					"YOUR_APP_ID", registrationId, Utils.getUniqueId()));
			final UserSubscriptionsHandler handler = new UserSubscriptionsHandler();
			parseXML(subscriptionXml, handler);
			pushSubscriptions = handler.getResult();
		}
		return pushSubscriptions;
	}

	/**
	 * Returns true only when a held product has an equal id and is not expired. A null
	 * subscription object gives false.
	 */
	private boolean hasValidProduct(final Long productId, final String registrationId) {	
		final UserSubscriptions usersub = getUserSubscriptions(registrationId);
		if (usersub != null) {	
			for (Product p : usersub.products) {
				// equals compares the Long values, not the object references.
				if (p.id.equals(productId) && !p.isExpired()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs one URL through getXML in the background. It keeps the reply in sXML once onPostExecute
	 * has run on the main thread.
	 */
	private class GetXMLTask extends AsyncTask<Object, Object, Object> {
		String sXML = null;

		@Override
		protected String doInBackground(Object... params) {
			return getXML((String) params[0]);
		}
		
		@Override
		protected void onPostExecute(final Object obj){
			sXML = (String) obj;
		}
		
		public String getResXML(){
			return sXML;
		}
		
	}
	
}
