package no.tv2.android.nyheter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;
import no.tv2.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NewsWidgetTest {
	private AppWidgetManager widgets;
	private int widgetId;

	@Before
	public void placeWidget() throws Exception {
		// Also makes the server answer again, since withoutItemsTheWidgetSaysWhy turns answering
		// off and the server runs once per JVM.
		StandInServer.start();
		// Static provider state is cleared so that no test starts with another test's headlines,
		// position or scheduled alarm.
		NewsWidgetProvider.items = null;
		NewsWidgetProvider.NEWS_INDEX = 0;
		NewsWidgetProvider.alarmManager = null;
		NewsWidgetProvider.pendingIntent = null;
		widgets = AppWidgetManager.getInstance(App.getInstance());
	}

	/** Places the widget; the host's first update fetches the feed and shows the first headline. */
	private void place() {
		widgetId = shadowOf(widgets).createWidget(NewsWidgetProvider.class, R.layout.widget_news);
		// The fetch runs in the background, so the main looper is pumped until the headline view
		// is no longer empty; a false result means ten seconds passed without one.
		assertTrue(Host.waitFor(() -> text(R.id.widgetText).length() > 0));
	}

	private String text(int id) {
		return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(id)).getText().toString();
	}

	private void alarm() {
		// Sends the intent the update alarm would send, with an alarm count of 1, then runs the
		// main looper so the provider handles it before the next assertion.
		App.getInstance().sendBroadcast(new Intent(NewsWidgetProvider.WIDGET_UPDATE).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void configuredWidgetShowsEachHeadlineInTurnAndDisablingStopsTheAlarm() {
		place();
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// setup() runs the configure activity through its start-up, and it is expected to finish
		// there at once with RESULT_OK and the same widget id.
		Activity config = Robolectric.buildActivity(NewsWidgetConfig.class, configure).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE));
		// Configuring is what schedules the repeating update alarm that the disable step later
		// cancels.
		assertNotNull(alarms.getNextScheduledAlarm());

		assertEquals("Stormen stenger E6 over Dovrefjell", text(R.id.widgetText));
		assertEquals(Utils.getDateFormated(NewsWidgetProvider.items.get(0).date).toString(), text(R.id.widgetDate));
		alarm();
		// One alarm tick moves the widget from the first item to the second. The expected text
		// ends in "...", so long headlines are shortened.
		assertEquals("Statsbudsjettet er vedtatt etter lang natt på Stor...", text(R.id.widgetText));

		shadowOf(App.getInstance()).clearNextStartedActivities();
		shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widgetBg).performClick();
		Intent open = shadowOf(App.getInstance()).getNextStartedActivity();
		// A tap opens the item now shown (index 1 after one tick), with "?wf=androidApp" added to
		// its link.
		assertEquals(NewsWidgetProvider.items.get(1).link + "?wf=androidApp", open.getStringExtra("no.tv2.android.LINK"));

		App.getInstance().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void anUpdateWithoutItemsFetchesThemOffTheMainThread() {
		place();
		NewsWidgetProvider.items = null;
		new NewsWidgetProvider().onReceive(App.getInstance(), new Intent(NewsWidgetProvider.WIDGET_UPDATE).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		// On the main thread onReceive returns before the feed arrives, so items must still be
		// null here; the fetch finishes later, off the main thread.
		assertNull(NewsWidgetProvider.items);
		assertTrue(Host.waitFor(() -> NewsWidgetProvider.items != null && text(R.id.widgetText).equals("Stormen stenger E6 over Dovrefjell")));
	}

	@Test
	public void withoutItemsTheWidgetSaysWhy() {
		// The server now closes every connection unanswered, so the first fetch fails and the
		// widget shows its no-news text instead of a headline.
		StandInServer.setAnswering(false);
		place();
		assertEquals("Ingen nyheter nå", text(R.id.widgetText));

		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next tick shows the no-connection message and makes the home
		// button visible.
		shadowOf(cm).setActiveNetworkInfo(null);
		alarm();
		assertTrue(Host.waitFor(() -> text(R.id.widgetText).equals("Ingen nettforbindelse")));
		assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.homeButton).getVisibility());
	}
}
