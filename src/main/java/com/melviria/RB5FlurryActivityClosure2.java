/*
 * Runnable that fetches a fullscreen ad for the given activity, using the ad space and layout that
 * static accessors return for the outer activity.
 */
package com.melviria;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

class RB5FlurryActivityClosure2 implements Runnable {
	final RB5FlurryActivity outer;
	final RB5FlurryActivity act;
	
	RB5FlurryActivityClosure2(RB5FlurryActivity outer, RB5FlurryActivity act) {
		this.outer= outer;
		this.act= act;
	}
	public void run() {
		FlurryAds.fetchAd(act,
			RB5FlurryActivity.getAdSpace(outer), RB5FlurryActivity.getAdLayout(outer),
			FlurryAdSize.FULLSCREEN);
	}
}
