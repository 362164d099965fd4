// Stand-in for the Chartboost SDK: ads load on the main thread after a cache call, and a shown ad plays
// to its end and closes at once, so no ad stays on screen for a back press.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Set<String> interstitials = new HashSet<>();
	private static final Set<String> videos = new HashSet<>();
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
		interstitials.clear();
		videos.clear();
	}

	public static void setShouldHideSystemUI(boolean hide) {
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Unlike the real SDK, no didCacheInterstitial callback is made when an
				// interstitial is cached.
				interstitials.add(location);
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				videos.add(location);
				delegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return videos.contains(location);
	}

	public static void showInterstitial(String location) {
		if (interstitials.remove(location)) {
			delegate.didDismissInterstitial(location);
		}
	}

	public static void showRewardedVideo(String location) {
		if (videos.remove(location)) {
			// The reward is always 1 here, where the real SDK passes the amount set for the
			// location's ad.
			delegate.didCompleteRewardedVideo(location, 1);
			delegate.didDismissRewardedVideo(location);
		}
	}

	public static boolean onBackPressed() {
		return false;
	}
}
