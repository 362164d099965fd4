// Stand-in for AppLovin's interstitial: ready once the SDK is initialized; show() displays and hides the ad.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(final AppLovinSdk sdk, Context context) {
		return new AppLovinInterstitialAdDialog() {
			private AppLovinAdDisplayListener listener;

			@Override
			public void setAdDisplayListener(AppLovinAdDisplayListener l) {
				listener = l;
			}

			@Override
			public boolean isAdReadyToDisplay() {
				// Ready without any ad being loaded, unlike AppLovin.
				return sdk.isInitialized();
			}

			@Override
			public void show() {
				AppLovinAd ad = new AppLovinAd();
				listener.adDisplayed(ad);
				listener.adHidden(ad);
			}
		};
	}
}
