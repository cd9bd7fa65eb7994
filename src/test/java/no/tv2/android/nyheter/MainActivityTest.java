/*
 * Tests MainActivity's tab host, header and weather bar under Robolectric. Each test starts
 * StandInServer and sets the app's weather to null first, so weather left by an earlier test
 * cannot fill the bar. The tab test checks the activity each tab hosts and the header it sets, and
 * what the home button and the live tab start. The weather tests feed a location fix or a stored
 * city position and wait for the bar to become visible before reading its fields.
 */
package no.tv2.android.nyheter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import no.tv2.android.beans.Settings;
import no.tv2.android.beans.Weather;
import no.tv2.android.nyheter.activity.NewsActivity;
import no.tv2.android.nyheter.activity.ProgramActivity;
import no.tv2.android.nyheter.activity.VideoActivity;
import no.tv2.android.nyheter.activity.VideoViewActivity;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.standin.Host;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		App.getInstance().setWeather((Weather) null);
	}

	/**
	 * Only an ACTION_DOWN at (1, 1) is sent with no ACTION_UP after it, so the views under test
	 * must react to the down event alone.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * The header title is shared by all tabs and shows whichever title the current tab's activity
	 * sets.
	 */
	private static String header(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void tabsShowTheirScreensInsideTheTabHostAndLiveOpensThePlayer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebViewActivity home = (WebViewActivity) main.getCurrentActivity();
		// Tab 0, home, is current right after setup and loads its page into the web view.
		assertEquals("http://mobile.example/nyheter/?wf=androidApp&skin=nyhetene", shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());

		// Tabs 1 to 3 each host their own activity and put its title in the header.
		main.getTabHost().setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof NewsActivity);
		assertEquals("Siste nytt", header(main));
		main.getTabHost().setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof VideoActivity);
		assertEquals("Siste video", header(main));
		main.getTabHost().setCurrentTab(3);
		assertTrue(main.getCurrentActivity() instanceof ProgramActivity);
		assertEquals("Program", header(main));

		// Once the home tab has run, its web view drives the header's home button: a new main
		// screen, which opens on home.
		shadowOf(App.getInstance()).clearNextStartedActivities();
		touch(main.findViewById(R.id.homeButton));
		Intent home2 = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home2.getComponent().getClassName());
		// A MainActivity built from that intent opens on the "home" tab.
		assertEquals("home", Robolectric.buildActivity(MainActivity.class, home2).setup().get().getTabHost().getCurrentTabTag());

		// Tab 4 starts VideoViewActivity for program 82018, and the tab host is back on home at
		// once.
		main.getTabHost().setCurrentTab(4);
		Intent player = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("82018", player.getStringExtra("no.tv2.android.PROGID"));
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aLocationFixFillsTheWeatherBarAndATapOpensTheWeatherPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);

		// A fix south of the equator is passed over, and listening goes on.
		shadowOf(lm).simulateLocation(fix(-60.39, 5.32));
		shadowOf(lm).simulateLocation(fix(60.39, 5.32));
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.weather).getVisibility() == View.VISIBLE));
		Weather weather = App.getInstance().getWeather();
		// Weather from a location fix carries no city name, and its latitude is the fix's.
		assertNull(weather.name);
		assertEquals(60.39f, weather.lat, 0.001f);
		TextView temperature = (TextView) main.findViewById(R.id.weather_temperature);
		// Above zero the temperature, 5, is red; the wind shows as "11 m/s" and both symbols are
		// checked by the resource they came from.
		assertEquals("5", temperature.getText().toString());
		assertEquals(main.getResources().getColor(R.color.red), temperature.getCurrentTextColor());
		assertEquals("11 m/s", ((TextView) main.findViewById(R.id.weather_wind)).getText().toString());
		assertEquals(R.drawable.weather9, drawableOf(main, R.id.weather_symbol));
		assertEquals(R.drawable.weatherw25, drawableOf(main, R.id.weather_wind_symbol));

		// Tapping the bar opens the weather's own link in WebViewActivity with the back-button
		// override set, and finishes the main screen.
		touch(main.findViewById(R.id.weather));
		Intent page = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(weather.getLink().toString(), page.getStringExtra("no.tv2.android.LINK"));
		assertTrue(page.getBooleanExtra("no.tv2.android.OVERRIDE_BACK_BUTTON", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aChosenCityIsFetchedAndAFrostTemperatureIsBlue() {
		// Position 19 of the stored city list selects Oslo; it is set before setup so MainActivity
		// finds it when it starts.
		Settings.setInt("weather_data_position", 19);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(Host.waitFor(() -> main.findViewById(R.id.weather).getVisibility() == View.VISIBLE));
		assertEquals("Oslo", App.getInstance().getWeather().name.toString());
		TextView temperature = (TextView) main.findViewById(R.id.weather_temperature);
		// Below zero, -3, the temperature is blue, where 5 above was red.
		assertEquals("-3", temperature.getText().toString());
		assertEquals(main.getResources().getColor(R.color.blue), temperature.getCurrentTextColor());
		assertEquals(R.drawable.weathersw10, drawableOf(main, R.id.weather_wind_symbol));
	}

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Gives the resource id the ImageView's bitmap was decoded from, so icons are compared by
	 * resource rather than by pixels.
	 */
	private static int drawableOf(MainActivity main, int id) {
		return shadowOf(((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
