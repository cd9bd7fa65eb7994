/*
 * Drives the push notification settings screen for one registered device against StandInServer.
 * Before each test the device is registered through C2DMReceiverTest; open then builds the screen
 * and waits for its three rows. Ticking a row's checkbox must change the subscription both in the
 * app's push service and on the server. The server is read through server, a separate
 * PushNotificationServiceImpl, so the two views can be compared. The second test checks that a
 * recycled row view bound to an empty Product is reset.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;
import no.tv2.android.lib.service.FileCacheServiceImpl;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.C2DMReceiverTest;
import no.tv2.android.nyheter.PushNotificationServiceImpl;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.adapter.PushSubscriptionAdapter;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
	/**
	 * One device id serves registration, the screen and every lookup, so they all refer to the
	 * same subscriptions.
	 */
	private static final String DEVICE = "device-push";

	@Before
	public void registerDevice() throws Exception {
		StandInServer.start();
		C2DMReceiverTest.register(DEVICE);
	}

	private static UserSubscriptions server() {
		// Built anew on each call and separate from the app's own push service, so its answer can
		// be compared with the app's.
		return new PushNotificationServiceImpl(new FileCacheServiceImpl(App.getInstance())).getUserSubscriptions(DEVICE);
	}

	private static CheckBox box(View row) {
		return (CheckBox) row.findViewById(R.id.chxActive);
	}

	private static void toggle(ListAdapter rows, PushActivity push, int position) {
		// The row is inflated fresh with a null convertView, and the click goes to its checkbox.
		box(rows.getView(position, null, (ViewGroup) push.getListView())).performClick();
		// Idling the main looper lets the work queued by the click run before the caller starts
		// waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen as the menu does and waits for its rows: the default notification and the two products. */
	private static PushActivity open() {
		final PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		// The rows arrive asynchronously, so this polls until the adapter holds three.
		assertTrue(Host.waitFor(() -> push.getListAdapter().getCount() == 3));
		return push;
	}

	@Test
	public void productRowsFollowTheDevicesSubscriptionsAndTickingChangesThem() throws Exception {
		PushActivity push = open();
		ListAdapter rows = push.getListAdapter();
		// Opening the screen leaves text under the "appsub" key in the app's cache service.
		assertNotNull(App.getInstance().getCacheService().getText("appsub"));

		View first = rows.getView(0, null, (ViewGroup) push.getListView());
		assertEquals("Viktige nyheter", ((TextView) first.findViewById(R.id.txtitemName)).getText().toString());
		// Row 0 is the default notification, already on for this device; row 2 is a product not
		// yet subscribed.
		assertTrue(box(first).isChecked());
		View sport = rows.getView(2, null, (ViewGroup) push.getListView());
		assertEquals("Sportsnyheter", ((TextView) sport.findViewById(R.id.txtitemName)).getText().toString());
		assertFalse(box(sport).isChecked());

		// The server is reached while the main thread is still busy with the tap
		box(sport).performClick();
		// Only Thread.sleep is used here, with no idling of the main looper. 500 tries of 20 ms
		// bound the wait at 10 seconds.
		for (int i = 0; i < 500 && !server().hasSubscription(2L, 21L); i++) {
			Thread.sleep(20);
		}
		// Asserted again so that a timeout fails here.
		assertTrue(server().hasSubscription(2L, 21L));
		// The app's own push service must then report the same subscription.
		assertTrue(Host.waitFor(() -> App.getInstance().getPushService().getUserSubscriptions(DEVICE).hasSubscription(2L, 21L)));

		// Unticking row 0 turns the default notification off, first in the app and then on the
		// server.
		toggle(rows, push, 0);
		assertTrue(Host.waitFor(() -> !App.getInstance().getPushService().getUserSubscriptions(DEVICE).hasDefaultNotification));
		assertTrue(Host.waitFor(() -> !server().hasDefaultNotification));

		push.finish();
		// A new screen must load the tick from the stored subscriptions; unticking it then removes
		// the subscription in both places.
		push = open();
		rows = push.getListAdapter();
		assertTrue(box(rows.getView(2, null, (ViewGroup) push.getListView())).isChecked());
		toggle(rows, push, 2);
		assertTrue(Host.waitFor(() -> !App.getInstance().getPushService().getUserSubscriptions(DEVICE).hasSubscription(2L, 21L)));
		assertTrue(Host.waitFor(() -> !server().hasSubscription(2L, 21L)));
	}

	@Test
	public void aRecycledRowForAProductWithNothingToTickIsLeftBlank() {
		PushActivity push = open();
		View first = push.getListAdapter().getView(0, null, (ViewGroup) push.getListView());
		assertTrue(box(first).isChecked());
		((PushSubscriptionAdapter) push.getListAdapter()).add(new Product());
		// Row 0's view, holding a name and a ticked box, is passed as convertView for the empty
		// product added at 3, so both must be cleared on reuse.
		View row = push.getListAdapter().getView(3, first, (ViewGroup) push.getListView());
		assertEquals("", ((TextView) row.findViewById(R.id.txtitemName)).getText().toString());
		assertFalse(box(row).isChecked());
	}
}
