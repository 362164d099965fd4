// Stand-in for the Supersonic mediation SDK: an initialized ad is available, and showing it plays it
// to its end and closes it.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
	private static final String TAG = "Supersonic";

	private InterstitialListener interstitialListener;
	private RewardedVideoListener rewardedVideoListener;
	private boolean interstitialReady = false;
	private boolean rewardedVideoReady = false;

	public void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public void initInterstitial(Activity activity, String appKey, String userId) {
		Log.i(TAG, "initInterstitial " + appKey + " " + userId);
		// Ready and reported at once, inside this call, where the real SDK reports init and
		// availability later, once its loading is done.
		interstitialReady = true;
		interstitialListener.onInterstitialInitSuccess();
		interstitialListener.onInterstitialAvailability(true);
	}

	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		Log.i(TAG, "initRewardedVideo " + appKey + " " + userId);
		rewardedVideoReady = true;
		rewardedVideoListener.onRewardedVideoInitSuccess();
		rewardedVideoListener.onVideoAvailabilityChanged(true);
	}

	public boolean isInterstitialAdAvailable() {
		return interstitialReady;
	}

	public boolean isRewardedVideoAvailable() {
		return rewardedVideoReady;
	}

	public void showInterstitial() {
		interstitialListener.onInterstitialShowSuccess();
		interstitialListener.onInterstitialAdClosed();
	}

	public void showRewardedVideo() {
		rewardedVideoListener.onRewardedVideoAdOpened();
		rewardedVideoListener.onVideoStart();
		rewardedVideoListener.onVideoEnd();
		// An empty Placement, where the real one carries the reward name and amount.
		rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
		rewardedVideoListener.onRewardedVideoAdClosed();
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}
}
