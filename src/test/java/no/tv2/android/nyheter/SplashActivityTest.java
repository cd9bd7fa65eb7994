/*
 * Tests SplashActivity's three ways out: online it starts MainActivity after a pause and finishes;
 * offline it shows a dialog whose button closes the app; with notification extras it shows the
 * message and waits for its button. The main looper is advanced by hand with idleFor, so timed
 * work runs only when a test lets time pass, which makes the pause checkable to the millisecond.
 */
package no.tv2.android.nyheter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void onlineOpensTheMainScreenWithFiveTabsAfterThePause() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 1400 ms nothing has started; 100 ms more, 1500 in all, starts MainActivity, so the
		// pause ends between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(App.getInstance()).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen built from the splash's intent has five tabs and opens on "home".
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aNewIntentStillOpensTheMainScreenOnce() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Pausing, delivering a new intent and resuming must not queue a second start: after 3 s
		// exactly one MainActivity intent is found, and the next read is null.
		splash.pause().newIntent(new Intent(App.getInstance(), SplashActivity.class)).resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
	}

	@Test
	public void offlineShowsTheNoConnectionDialogWhoseButtonClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the splash treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getText(R.string.dialog_error_no_connection), shadowOf(dialog).getMessage());
		// Clicking the button and letting 2 s pass must finish the splash without starting any
		// activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(splash.isFinishing());
		assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
	}

	@Test
	public void notificationExtrasShowTheMessageWhoseButtonOpensTheMainScreenOnce() {
		// The title and message extras are the ones a notification would carry.
		Intent intent = new Intent(App.getInstance(), SplashActivity.class)
				.putExtra("no.tv2.android.TITLE", "Nyhetsvarsel:").putExtra("no.tv2.android.MSG", "Brann i Bergen");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

		assertEquals(View.VISIBLE, splash.findViewById(R.id.notificationContainer).getVisibility());
		assertEquals("Nyhetsvarsel:", ((TextView) splash.findViewById(R.id.notificationTitle)).getText().toString());
		assertEquals("Brann i Bergen", ((TextView) splash.findViewById(R.id.notificationMsg)).getText().toString());
		// With the message shown, no timed start happens even after 2 s; only the button starts
		// MainActivity, and it is then disabled so it cannot start a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(App.getInstance()).getNextStartedActivity());

		Button button = (Button) splash.findViewById(R.id.notificationButton);
		button.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(button.isEnabled());
	}
}
