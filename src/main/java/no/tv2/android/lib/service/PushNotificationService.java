/*
 * Remote push-notification operations: fetching the app's products, reading and changing a user's
 * subscriptions identified by a token, and creating a named subscription under a product.
 */
package no.tv2.android.lib.service;

import java.util.List;

import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;

public interface PushNotificationService {

	public List<Product> getProductsForApp();
	public UserSubscriptions getUserSubscriptions(String token);
	public void addPushNotification(Long productId, Long subscriptionId, String token);
	public void addDefaultPushNotification(String token);
	public void removeDefaultPushNotification(String token);
	public void removePushNotification(Long productId, Long subscriptionId, String token);
	public void createSubscription(Long productId, String name);
}
