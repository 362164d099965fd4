// Stand-in for the AdColony SDK: it keeps the configured activity and zone, and every zone has an ad.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

public class AdColony {
	private static final String TAG = "AdColony";

	static Activity activity;
	static String zone;
	static AdColonyVideoAd current;

	public static void configure(Activity a, String clientOptions, String appId, String... zoneIds) {
		activity = a;
		// Zones after the first are dropped, unlike AdColony.
		zone = zoneIds[0];
		Log.i(TAG, "configure " + clientOptions + " " + appId + " " + zone);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		listener.onAdColonyAdAvailabilityChange(true, zone);
	}

	public static void pause() {
		Log.i(TAG, "pause");
	}

	public static void resume(Activity a) {
		activity = a;
		Log.i(TAG, "resume");
	}
}
