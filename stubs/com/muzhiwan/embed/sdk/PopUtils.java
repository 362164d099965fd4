// Stand-in for muzhiwan's floating window over an activity: showing and hiding it are logged.
package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

public class PopUtils {
	private static final String TAG = "muzhiwan";

	public static void showWindow(Activity activity) {
		Log.i(TAG, "showWindow " + activity.getClass().getName());
	}

	public static void hideWindow(Activity activity) {
		Log.i(TAG, "hideWindow " + activity.getClass().getName());
	}
}
