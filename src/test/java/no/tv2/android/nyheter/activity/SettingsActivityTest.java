/*
 * Drives the settings screen: the weather place spinner and the account buttons. Before each test
 * the shared Login is logged out, the stored weather is cleared and recorded started activities
 * are dropped. Choosing a spinner entry stores its position under "weather_data_position" and
 * fetches weather for it; position 0 uses the device's last known location. Which account buttons
 * show depends on whether the Login holds a user, and logging out switches them at once.
 */
package no.tv2.android.nyheter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import no.tv2.android.beans.Settings;
import no.tv2.android.beans.Weather;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		// Logged out so the account test starts with the login button showing.
		App.getInstance().getLogin().logout();
		// Cleared so any weather asserted later can only come from the spinner choice; the cast
		// picks the setWeather overload taking a Weather.
		App.getInstance().setWeather((Weather) null);
		// So that getNextStartedActivity returns only what this test started.
		shadowOf(App.getInstance()).clearNextStartedActivities();
	}

	private static int visibility(SettingsActivity settings, int id) {
		return settings.findViewById(id).getVisibility();
	}

	@Test
	public void theWeatherChoiceIsStoredAndFetched() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner spinner = (Spinner) settings.findViewById(R.id.setting_weather_spinner);
		// 31 entries: the current-position choice at 0, then 30 places, the last at index 30.
		assertEquals(31, spinner.getAdapter().getCount());
		assertEquals("Nåværende posisjon", spinner.getAdapter().getItem(0).toString());
		assertEquals("Ålesund", spinner.getAdapter().getItem(30).toString());

		spinner.setSelection(28);
		// Idling lets the spinner's selection listener run, which stores the position and fetches
		// the weather.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(28, Settings.getInt("weather_data_position", 0));
		assertEquals("Trondheim", App.getInstance().getWeather().name.toString());
		assertEquals("-7", App.getInstance().getWeather().temperature.toString());

		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(60.4);
		last.setLongitude(5.3);
		last.setTime(System.currentTimeMillis());
		// A fresh GPS fix on the location manager is what position 0 uses, so the weather fetched
		// for it has no place name.
		shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(last);
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The default is -1 here so that a missing key could not pass as 0.
		assertEquals(0, Settings.getInt("weather_data_position", -1));
		assertNull(App.getInstance().getWeather().name);
		assertEquals("5", App.getInstance().getWeather().temperature.toString());
	}

	@Test
	public void loggedOutOffersLogInAndLoggedInOffersLogOutAndTheAccount() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, visibility(settings, R.id.setting_account_login_btn));
		assertEquals(View.GONE, visibility(settings, R.id.setting_account_logout_btn));
		// While logged out, the login button opens LoginActivity.
		settings.findViewById(R.id.setting_account_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

		App.getInstance().getLogin().setUsername("ola");
		App.getInstance().getLogin().setAuthToken("session-1");
		// The first screen was built while logged out, so a new one is built to see the buttons
		// for a stored user and token.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, visibility(settings, R.id.setting_account_login_btn));
		assertEquals(View.VISIBLE, visibility(settings, R.id.setting_account_btn));
		settings.findViewById(R.id.setting_account_btn).performClick();
		Intent account = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals("http://mob.newsportal.example/mobile-login/user.action?ref=3", account.getStringExtra("no.tv2.android.LINK"));

		// Logging out clears the user and token and swaps the buttons on this same screen without
		// rebuilding it.
		settings.findViewById(R.id.setting_account_logout_btn).performClick();
		assertNull(App.getInstance().getLogin().getUsername());
		assertNull(App.getInstance().getLogin().getAuthtoken());
		assertEquals(View.VISIBLE, visibility(settings, R.id.setting_account_login_btn));
		assertEquals(View.GONE, visibility(settings, R.id.setting_account_btn));
	}
}
