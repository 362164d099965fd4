// Stand-in for AdColony's video screen: it plays the current ad to its end and finishes, and when the
// screen finishes it reports the ad as shown.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ADCVideo extends Activity {
	private AdColonyVideoAd ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ad = AdColony.current;
		ad.listener.onAdColonyAdStarted(ad);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		if (ad != null) {
			ad.shown = true;
			ad.listener.onAdColonyAdAttemptFinished(ad);
			ad = null;
		}
	}
}
