// Stand-in for AppLovin's interstitial dialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Only three of the real dialog's methods are declared here.
 */
public interface AppLovinInterstitialAdDialog {
	void setAdDisplayListener(AppLovinAdDisplayListener listener);

	boolean isAdReadyToDisplay();

	void show();
}
