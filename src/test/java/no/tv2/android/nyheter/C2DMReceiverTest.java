/*
 * Drives C2DMReceiver with the registration and message intents the push service sends, through
 * Robolectric's IntentService controller. Registration is checked in three places: the device id
 * stored in Settings, the id C2DMessaging keeps and what the push server reports for the device.
 * Messages are checked through the notification they post, its text and title, and the intent that
 * opening it would start.
 */
package no.tv2.android.nyheter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;

import no.tv2.android.beans.Settings;
import no.tv2.android.lib.service.FileCacheServiceImpl;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * The controller creates the service and runs the intent synchronously, so the checks that
	 * follow already see its effects.
	 */
	private static void deliver(Intent intent) {
		Robolectric.buildIntentService(C2DMReceiver.class, intent).create().handleIntent();
	}

	public static void register(String deviceId) {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", deviceId));
	}

	/** What the push server now says of the device, read afresh. */
	static boolean serverHasDefaultNotification(String deviceId) {
		return new PushNotificationServiceImpl(new FileCacheServiceImpl(App.getInstance())).getUserSubscriptions(deviceId).hasDefaultNotification;
	}

	@Test
	public void registrationSubscribesTheDeviceAndUnregistrationRemovesIt() {
		register("device-reg");
		// "push-device-id" is the Settings key the registration id is expected under.
		assertEquals("device-reg", Settings.getString("push-device-id", null));
		assertEquals("device-reg", C2DMessaging.getRegistrationId(App.getInstance()));
		assertTrue(serverHasDefaultNotification("device-reg"));

		// Unregistration arrives as a REGISTRATION intent with an unregistered extra; afterwards
		// the stored id must be gone, so getString falls back to its null default, and the server
		// no longer reports a default notification.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "no.tv2.android.nyheter"));
		assertNull(Settings.getString("push-device-id", null));
		assertFalse(serverHasDefaultNotification("device-reg"));
	}

	/**
	 * Reads the first posted notification, checks its fixed title and returns the intent its
	 * content PendingIntent was made with.
	 */
	private static Intent opened() {
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Nyhetsvarsel:", shadowOf(n).getContentTitle().toString());
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aMessageShowsANotificationThatOpensItsPage() {
		// The message arrives form-encoded, so each "+" shows as a space. With an aid extra the
		// notification opens that article in WebViewActivity.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Brann+i+Bergen").putExtra("aid", "123").putExtra("pid", "5001"));
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Brann i Bergen", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		Intent article = opened();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://mobile.example/a/123", article.getStringExtra("no.tv2.android.LINK"));

		// With only a pid the link goes to that program's video page; the notification count stays
		// at one, so each new message replaces the last.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Se nå").putExtra("pid", "5001"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("http://mobile.example/v/5001", opened().getStringExtra("no.tv2.android.LINK"));

		// With neither aid nor pid the link falls back to a fixed news link.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Nytt"));
		assertEquals("http://mobile.example/nyheter/", opened().getStringExtra("no.tv2.android.LINK"));

		// "50%" is no valid escape, and the text is then shown exactly as it came, pluses
		// included.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Renten+opp+50%"));
		assertEquals("Renten+opp+50%", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}
}
