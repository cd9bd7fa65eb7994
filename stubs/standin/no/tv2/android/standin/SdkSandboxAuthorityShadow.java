// Host support for Robolectric: no intent here is meant for the SDK sandbox. Without this the
// hidden check fails with a null context when LocalActivityManager starts a tab activity.
package no.tv2.android.standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxAuthorityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
