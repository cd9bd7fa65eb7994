// The start: runs the app in its host here, Robolectric, as a user starts it from the launcher,
// against the stand-in server, with a GPS fix in Oslo. Prints what the main screen shows.
// Run it with the README's start command.
package no.tv2.android.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.SplashActivity;
import no.tv2.android.nyheter.activity.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		App app = App.getInstance();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		System.out.println("Splash shown; waiting 1.5 s");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.91);
		fix.setLongitude(10.75);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final View weather = main.findViewById(R.id.weather);
		Host.waitFor(() -> weather.getVisibility() == View.VISIBLE);

		System.out.println("== " + main.getClass().getSimpleName());
		TabWidget tabs = main.getTabHost().getTabWidget();
		StringBuilder labels = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append("]");
		}
		System.out.println(labels);
		System.out.println("Weather: " + (weather.getVisibility() == View.VISIBLE
				? app.getWeather().symbol + " " + text(main, R.id.weather_temperature) + " " + app.getWeather().windarrow + " " + text(main, R.id.weather_wind)
				: "(hidden)"));
		WebView home = (WebView) main.getCurrentActivity().findViewById(R.id.webview);
		System.out.println("Home tab: header '" + text(main, R.id.title) + "', page " + shadowOf(home).getLastLoadedUrl());

		main.getTabHost().setCurrentTab(1);
		final NewsActivity news = (NewsActivity) main.getCurrentActivity();
		Host.waitFor(() -> news.getListAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("News tab: header '" + text(main, R.id.title) + "'");
		ListAdapter rows = news.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, (ViewGroup) news.getListView());
			TextView time = (TextView) row.findViewById(R.id.time);
			System.out.println("  " + ((TextView) row.findViewById(R.id.label)).getText() + (time != null ? "  (" + time.getText() + ")" : ""));
		}
	}

	private static CharSequence text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}
