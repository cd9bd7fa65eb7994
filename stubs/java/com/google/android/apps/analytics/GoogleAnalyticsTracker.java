// Stand-in for Google's analytics tracker, which is outside code and can't be had here. It sends
// nothing: each hit is written to the log (tag GoogleAnalyticsTracker), so that a run shows it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start " + accountId + " every " + dispatchPeriod + " s");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "pageview " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
