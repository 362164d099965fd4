// Stand-in for AppLovin's rewarded video: ready after preload; show() plays it to the end and hides it,
// or to its middle when a test has set userSkips, and the next one needs a new preload.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {
	public static boolean userSkips = false;

	private boolean loaded = false;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(Object loadListener) {
		loaded = true;
	}

	public boolean isAdReadyToDisplay() {
		return loaded;
	}

	/**
	 * The reward and click listeners are never called, unlike AppLovin's.
	 */
	public void show(Activity activity, Object rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
			AppLovinAdDisplayListener displayListener, Object clickListener) {
		AppLovinAd ad = new AppLovinAd();
		loaded = false;
		displayListener.adDisplayed(ad);
		playbackListener.videoPlaybackBegan(ad);
		playbackListener.videoPlaybackEnded(ad, userSkips ? 50.0 : 100.0, !userSkips);
		displayListener.adHidden(ad);
	}
}
