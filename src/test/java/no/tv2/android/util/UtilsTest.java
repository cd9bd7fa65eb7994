/*
 * Robolectric tests of the shared helpers in Utils and of the app's analytics calls. select()
 * clears the record of started activities and feeds a fake menu item to Utils.selectMenu, then
 * returns the one intent that item started. The first test maps every menu id to its screen, link
 * or system intent, and checks that an unknown id is refused. The other tests check these things:
 * MainActivity's menu goes through the same path, tracker calls reach the log-writing tracker
 * stub, and dates read as Norwegian time-since text.
 */
package no.tv2.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Date;

import no.tv2.android.beans.Settings;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.activity.BloggListActivity;
import no.tv2.android.nyheter.activity.PushActivity;
import no.tv2.android.nyheter.activity.SettingsActivity;
import no.tv2.android.nyheter.activity.VideoViewActivity;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Clearing first makes getNextStartedActivity return the intent from this selection, not one
	 * left from an earlier one; the assertion also requires selectMenu to report the id as
	 * handled.
	 */
	private static Intent select(int id) {
		shadowOf(App.getInstance()).clearNextStartedActivities();
		assertTrue(Utils.selectMenu(new RoboMenuItem(id)));
		return shadowOf(App.getInstance()).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		// Only works for explicit intents; ACTION_VIEW and ACTION_SEND intents are checked by
		// action instead, since they name no component.
		return intent.getComponent().getClassName();
	}

	@Test
	public void eachMenuItemStartsItsScreenOrIntent() {
		assertEquals(PushActivity.class.getName(), screen(select(R.id.menu_push)));
		// The live-sound entry opens the video screen with a fixed program id rather than a link.
		assertEquals("82018s", select(R.id.menu_livesound).getStringExtra(Constants.INTENT_EXTRA_PROGID));
		assertEquals(VideoViewActivity.class.getName(), screen(select(R.id.menu_livesound)));
		assertEquals(BloggListActivity.class.getName(), screen(select(R.id.menu_blog)));
		Intent weather = select(R.id.menu_weather);
		assertEquals("http://wapb.newsportal.example/wap/vaeret/check?go=/simple.aspx?", weather.getStringExtra(Constants.INTENT_EXTRA_LINK));
		// The weather page opens in the web view with the back-button override extra set to true.
		assertTrue(weather.getBooleanExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, false));
		Intent site = select(R.id.menu_opentv2no);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://mobil.newsportal.example", site.getDataString());
		Intent about = select(R.id.menu_about);
		assertEquals(Constants.WEBVIEW_ABOUT, about.getStringExtra(Constants.INTENT_EXTRA_LINK));
		assertEquals("Om TV 2 Nyhetene v1.0", about.getStringExtra(Constants.INTENT_EXTRA_TITLE));
		assertEquals(Constants.WEBVIEW_TIPS, select(R.id.menu_tips).getStringExtra(Constants.INTENT_EXTRA_LINK));
		assertEquals(Constants.WEBVIEW_APPS, select(R.id.menu_apps).getStringExtra(Constants.INTENT_EXTRA_LINK));
		assertEquals(WebViewActivity.class.getName(), screen(select(R.id.menu_apps)));

		// The user agent must be stored before the feedback item is chosen, because it is read
		// into the mail body when the intent is built.
		Settings.setString("user-agent", "Testagent/1.0");
		Intent feedback = select(R.id.menu_feedback);
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals(Constants.FEEDBACK_EMAIL, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("TV 2 Nyhetene - Android v1.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("User-Agent: Testagent/1.0"));

		assertEquals(SettingsActivity.class.getName(), screen(select(R.id.menu_settings)));
		// An id that is not a menu entry makes selectMenu return false and start nothing.
		assertFalse(Utils.selectMenu(new RoboMenuItem(R.id.title)));
	}

	@Test
	public void theMainScreensMenuGoesThroughSelectMenu() throws Exception {
		StandInServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(App.getInstance()).clearNextStartedActivities();
		// Choosing settings from the main screen must start the same screen selectMenu starts,
		// which shows the menu is handed on to it.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings)));
		assertEquals(SettingsActivity.class.getName(), screen(shadowOf(App.getInstance()).getNextStartedActivity()));
	}

	@Test
	public void pageViewsAndEventsReachTheTracker() {
		App.getInstance().trackPageView("/splash/test");
		App.getInstance().trackEvent("push", "start-varsel", null, 11);
		// The tracker stub writes each hit to the log under its tag. Hits may arrive off the main
		// thread, so the test waits for at least three tracker lines before it reads them.
		assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("GoogleAnalyticsTracker").size() >= 3));
		shadowOf(Looper.getMainLooper()).idle();
		String hits = ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString();
		// The joined log is passed as the failure message, so a failing run shows every hit that
		// was logged.
		assertTrue(hits, hits.contains("pageview /splash/test"));
		assertTrue(hits, hits.contains("event push/start-varsel/null/11"));
	}

	@Test
	public void datesReadAsTimeSince() {
		long now = System.currentTimeMillis();
		assertEquals("Nå", Utils.getDateFormated(new Date(now - 5 * 60000L)).toString());
		assertEquals("6 minutter siden", Utils.getDateFormated(new Date(now - 6 * 60000L)).toString());
		assertEquals("1 time siden", Utils.getDateFormated(new Date(now - 90 * 60000L)).toString());
		assertEquals("I går", Utils.getDateFormated(new Date(now - 30 * 3600000L)).toString());
		assertEquals("1 år siden", Utils.getDateFormated(new Date(now - 400 * 86400000L)).toString());
	}
}
