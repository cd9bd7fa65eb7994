package no.tv2.android.beans;

import android.content.Context;
import android.content.SharedPreferences;

import no.tv2.android.nyheter.App;
import no.tv2.android.util.Constants;

/**
 * The app's settings, kept in the shared preferences named Constants.PREFS_NAME. Setting a null
 * string removes the key, so it reads back as the default.
 */
public class Settings {

	private static SharedPreferences getPreferences() {
		return App.getInstance().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setString(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public static int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}
}
