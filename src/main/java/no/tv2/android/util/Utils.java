/*
 * Static helpers shared across the app: a relative-age formatter for timestamps, a bitmap loader
 * that downloads by URL and keeps results in the application's soft-reference cache, a menu
 * dispatcher that turns a menu item into an activity or mail intent, tag-prefixed logging, a
 * device id lookup that falls back to a stored generated id, and a notification builder. Most
 * helpers reach the Android context through App.getInstance() rather than taking one as a
 * parameter, so they can only run once the application object exists. Failures in the bitmap
 * loader are reported through log, which filters on Constants.LOG_TAG.
 */
package no.tv2.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import no.tv2.android.beans.Settings;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.activity.BloggListActivity;
import no.tv2.android.nyheter.activity.PushActivity;
import no.tv2.android.nyheter.activity.SettingsActivity;
import no.tv2.android.nyheter.activity.VideoViewActivity;
import no.tv2.android.nyheter.activity.WebViewActivity;

public class Utils {

	/**
	 * Turns the time since startAt into a localized phrase, or returns null for a null date.
	 * Differences are truncated by integer division and checked from the largest unit down: 400
	 * days gives 400/365 = 1 plus date_years_ago; 30 hours gives diffDays 1, so date_yesterday; 90
	 * minutes gives diffHours 1, so date_hour_ago; 5 minutes or less, and any future date whose
	 * difference is negative, gives date_now.
	 */
	public static CharSequence getDateFormated(Date startAt) {
		CharSequence outputDate = null;
		if (startAt == null) {
			outputDate = null;
		} else {
			Calendar cal = Calendar.getInstance();
			long diffMillis = cal.getTimeInMillis() - startAt.getTime();
			// The divisor of 86,400,000 ms fits in an int, and the long difference is divided
			// before the cast.
			int diffDays = (int) (diffMillis / (1000 * 60 * 60 * 24));
			int diffHours = (int) (diffMillis / (1000 * 60 * 60));
			int diffMins = (int) (diffMillis / (1000 * 60));
			if (diffDays > 365) {
				outputDate = new StringBuilder(String.valueOf(diffDays / 365)).append(" ").append(App.getInstance().getText(R.string.date_years_ago)).toString();
			} else if (diffDays > 1) {
				outputDate = new StringBuilder(String.valueOf(diffDays)).append(" ").append(App.getInstance().getText(R.string.date_days_ago)).toString();
			} else if (diffDays == 1) {
				outputDate = App.getInstance().getText(R.string.date_yesterday);
			} else if (diffHours > 1) {
				outputDate = new StringBuilder(String.valueOf(diffHours)).append(" ").append(App.getInstance().getText(R.string.date_hours_ago)).toString();
			} else if (diffHours == 1) {
				outputDate = new StringBuilder(String.valueOf(diffHours)).append(" ").append(App.getInstance().getText(R.string.date_hour_ago)).toString();
			} else if (diffMins > 5) {
				outputDate = new StringBuilder(String.valueOf(diffMins)).append(" ").append(App.getInstance().getText(R.string.date_minutes_ago)).toString();
			} else {
				outputDate = App.getInstance().getText(R.string.date_now);
			}
		}

		return outputDate;
	}

	/**
	 * Returns the decoded bitmap for url, first from App.getImagecache() and otherwise by
	 * downloading it. It returns null on a null url or on any failure, which is logged at WARN.
	 * Because the cache holds SoftReferences, an entry whose bitmap the collector cleared counts
	 * as a miss and is fetched again.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		if (url == null) {
			return null;
		}

		SoftReference<Bitmap> wr = App.getImagecache().get(url);
		// get() is checked because a soft reference can be cleared at any time; a decode that
		// produced null is stored too, and later counts as a miss here.
		if (wr != null && wr.get() != null) {
			return wr.get();
		}

		FlushedInputStream in = null;

		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setUseCaches(true);
			in = new FlushedInputStream(conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(in);

			wr = new SoftReference<Bitmap>(bitmap);
			// Only reached when no exception was thrown; entries are keyed by the exact url
			// string, so two spellings of one address are cached separately.
			App.getImagecache().put(url, wr);

		} catch (Exception e) {
			Utils.log(Utils.class.getSimpleName(), Log.WARN, e);
		} finally {
			// Close errors are swallowed, and a bitmap that was already decoded is still returned.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * InputStream whose skip does not stop short while data remains in the wrapped stream.
	 */
	private static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the wrapped stream skips nothing, one byte is read to force progress. For
				// skip(10), where the wrapped skip returns 4 and then 0, the loop counts 4, reads
				// one byte to reach 5, and continues until 10 or EOF.
				if (bytesSkipped == 0L) {
					int singleByteReadValue = read();
					if (singleByteReadValue < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Starts the screen or external app for a menu item and returns true; returns false when the
	 * id matches no case and nothing is started.
	 */
	public static boolean selectMenu(MenuItem item) {
		Intent intent = null;

		switch (item.getItemId()) {
		case R.id.menu_push:
			intent = new Intent(App.getInstance(), PushActivity.class);
			break;
		case R.id.menu_livesound:
			intent = new Intent(App.getInstance(), VideoViewActivity.class);
			intent.putExtra(Constants.INTENT_EXTRA_PROGID, Constants.PROGID_NYHETSKANALEN + "s");
			break;
		case R.id.menu_blog:
			intent = new Intent(App.getInstance(), BloggListActivity.class);
			break;
		case R.id.menu_weather:
			intent = new Intent(App.getInstance(), WebViewActivity.class);
			if (App.getInstance().getWeather() != null) {
				intent.putExtra(Constants.INTENT_EXTRA_LINK, App.getInstance().getWeather().getLink());
			} else {
				// Fallback page, used when App has no weather object yet.
				intent.putExtra(Constants.INTENT_EXTRA_LINK, "http://wapb.newsportal.example/wap/vaeret/check?go=/simple.aspx?");
			}
			intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
			break;
		case R.id.menu_opentv2no:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobil.newsportal.example"));
			break;
		case R.id.menu_about:
			intent = new Intent(App.getInstance(), WebViewActivity.class);
			intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_ABOUT);

			// The title becomes title_about, then app_name, then " v" plus the installed
			// versionName; if the package lookup throws, no title extra is set.
			try {
				String title = App.getInstance().getText(R.string.title_about).toString();
				ComponentName comp = new ComponentName(App.getInstance(), App.class);
				title = title + " " + App.getInstance().getText(no.tv2.android.lib.R.string.app_name);
				title = title + " v" + App.getInstance().getPackageManager().getPackageInfo(comp.getPackageName(), 0).versionName;
				intent.putExtra(Constants.INTENT_EXTRA_TITLE, title);
			} catch (Exception e) {
			}
			intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_ABOUT);
			intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);

			break;
		case R.id.menu_tips:
			intent = new Intent(App.getInstance(), WebViewActivity.class);
			intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_TIPS);
			intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
			break;
		case R.id.menu_apps:
			intent = new Intent(App.getInstance(), WebViewActivity.class);
			intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_APPS);
			intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
			break;
		case R.id.menu_feedback:
			// The subject gets the version appended and the body carries the stored user agent.
			// Both happen inside the try, so a lookup failure leaves the subject without a version
			// and the mail without a body.
			intent = new Intent(Intent.ACTION_SEND);

			String[] recipients = { Constants.FEEDBACK_EMAIL };

			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			String title = Constants.FEEDBACK_SUBJECT;
			try {
				ComponentName comp = new ComponentName(App.getInstance(), App.class);
				title = title + " v" + App.getInstance().getPackageManager().getPackageInfo(comp.getPackageName(), 0).versionName;

				String body = "\n\n\n\nDebug informasjon:\nUser-Agent: " + Settings.getString("user-agent", Constants.DEFAULT_USER_AGENT);
				intent.putExtra(Intent.EXTRA_TEXT, body);
			} catch (Exception e) {
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.setType("text/plain");
			break;
		case R.id.menu_settings:
			intent = new Intent(App.getInstance(), SettingsActivity.class);
			break;
		default:
			break;
		}

		// FLAG_ACTIVITY_NEW_TASK is required because activities here are started from the
		// application context, not from an Activity.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getInstance().startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * Logs only when Log.isLoggable allows the level for Constants.LOG_TAG, so the tag argument
	 * never affects filtering; it only becomes a prefix, as in "Utils -> message".
	 */
	public static void log(String tag, int type, String msg) {
		if (Log.isLoggable(Constants.LOG_TAG, type)) {
			Log.println(type, Constants.LOG_TAG, tag + " -> " + msg);
		}
	}

	/**
	 * Renders the full stack trace into a string and logs it at the given level through the method
	 * above.
	 */
	public static void log(String tag, int type, Exception e) {
		StringWriter s = new StringWriter();
		e.printStackTrace(new PrintWriter(s));
		log(tag, type, s.toString());
	}

	/**
	 * Returns the device's Android ID. When the device reports the shared id
	 * {@value Constants#PUSH_EMULATOR_UDID}, a stored generated id is used instead.
	 */
	@SuppressWarnings("deprecation")
	public static String getUniqueId() {
		String uniqueid = android.provider.Settings.Secure.getString(App.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		if (Constants.PUSH_EMULATOR_UDID.equals(uniqueid)) {
			// The generated id is saved under "push-device-udid" and read back here, so later
			// calls return the same value.
			uniqueid = Settings.getString("push-device-udid", null);
			if (uniqueid == null) {
				// The fallback id is the current time in milliseconds, as a decimal string.
				uniqueid = "" + System.currentTimeMillis();
				Settings.setString("push-device-udid", uniqueid);
			}
		}

		return uniqueid;
	}

	/**
	 * Builds and posts a notification that opens pendingIntent when tapped; sTxt serves as the
	 * content text, the ticker and the expanded big text.
	 */
	public static void addNotification(String sTitle, String sTxt, PendingIntent pendingIntent) {
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = App.getInstance().getResources();
		Notification n = new NotificationCompat.Builder(App.getInstance())
					.setContentIntent(pendingIntent)
					.setContentTitle(sTitle)
					.setContentText(sTxt)
					.setTicker(sTxt)
					.setSmallIcon(no.tv2.android.lib.R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(res, no.tv2.android.lib.R.drawable.icon))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(sTxt))
					.build();
		
		// The assignment replaces any flags the builder set, and auto-cancel removes the
		// notification once the user taps it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, n);
	}
}
