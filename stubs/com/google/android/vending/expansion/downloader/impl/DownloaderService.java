// Stand-in for the download service of Google's APK expansion downloader library. It downloads only after
// Google Play's licence check, and the stand-in for the licence server always refuses: a started service
// logs the refusal, downloads nothing and stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	private static final String TAG = "LVLDL";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!licenseAllowed(getPublicKey(), getSALT())) {
			Log.w(TAG, "Licence check refused for " + getPackageName() + ": nothing is downloaded");
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private boolean licenseAllowed(String publicKey, byte[] salt) {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
