// Stand-in for Google's C2DM client library, which is outside code: the service that the push
// service's REGISTRATION and RECEIVE intents reach. It keeps the id it is handed and passes each
// intent on to the app's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (intent.getStringExtra("unregistered") != null) {
				C2DMessaging.setRegistrationId(context, "");
				onUnregistered(context);
			} else if (error != null) {
				C2DMessaging.setRegistrationId(context, "");
				onError(context, error);
			} else if (registrationId != null) {
				C2DMessaging.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
