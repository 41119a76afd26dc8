package cn.ixritia.mmi.facade608;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Completes Robolectric as the app's host: LocalActivityManager.startActivity (how MainActivity
 * embeds every page) asks the package manager for the SDK sandbox package, which Robolectric's
 * package manager does not emulate. No intent here is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Returning false makes every intent start as an ordinary activity, without asking the
		// package manager.
		return false;
	}
}
