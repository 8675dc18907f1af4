/*
 * Shadows that hand TabHost, its TabSpec and the SDK sandbox check back to the platform's own
 * code, so tab activities open as they do on a device.
 */
package com.qq.org;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes TabHost and its TabSpec (no tab views, no content): these empty shadows let the real ones
 * run, as on a device. Set for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** The platform asks the package manager, which Robolectric lacks, whether a tab's activity is an SDK sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every tab intent counts as an ordinary activity, so the lookup that needs the
			// package manager never runs.
			return false;
		}
	}
}
