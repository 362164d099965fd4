// Stand-in for the AppLovin SDK: one instance, ready once initialized.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
	private static final AppLovinSdk instance = new AppLovinSdk();
	private boolean initialized = false;

	public static void initializeSdk(Context context) {
		// Ready at once, where the real SDK initializes asynchronously.
		instance.initialized = true;
		Log.i("AppLovinSdk", "initializeSdk");
	}

	public static AppLovinSdk getInstance(Context context) {
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
