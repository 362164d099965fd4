// Stand-in for Google Play services' advertising id: one id for the process, ad tracking not limited
// unless a test limits it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String id = UUID.randomUUID().toString();
	public static boolean limitAdTracking = false;

	public static class Info {
		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	/**
	 * Callable on the main thread, unlike Play services.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}
}
