// Stand-in for Google's C2DM client library, which is outside code. register() asks Google's push
// service for an id with the REGISTER intent; that service is not rebuilt here, so nothing
// answers. The id that C2DMBaseReceiver is handed is kept in the shared preferences "c2dm".
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DMessaging {
	static final String PREFERENCES = "c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	public static void register(Context context, String senderId) {
		try {
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			intent.setPackage("com.google.android.gsf");
			intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			intent.putExtra("sender", senderId);
			context.startService(intent);
		} catch (RuntimeException e) {
			Log.w("C2DMessaging", "register failed", e);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
	}
}
