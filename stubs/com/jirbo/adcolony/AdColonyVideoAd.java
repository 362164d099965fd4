// Stand-in for an AdColony video ad: show() opens the ad screen AdColonyFullscreen.
package com.jirbo.adcolony;

import android.content.Intent;

public class AdColonyVideoAd extends AdColonyAd {
	AdColonyAdListener listener;

	public boolean isReady() {
		return AdColony.activity != null;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener l) {
		listener = l;
		return this;
	}

	public void show() {
		AdColony.current = this;
		AdColony.activity.startActivity(
				new Intent().setClassName(AdColony.activity, "com.jirbo.adcolony.AdColonyFullscreen"));
	}
}
