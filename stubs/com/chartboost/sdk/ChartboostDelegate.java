// Stand-in for Chartboost's delegate: the calls that the ads stand-in makes back.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didCompleteRewardedVideo(String location, int reward) {
	}

	public void didDismissRewardedVideo(String location) {
	}

	public void didCacheRewardedVideo(String location) {
	}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
	}

	public void didDismissInterstitial(String location) {
	}
}
