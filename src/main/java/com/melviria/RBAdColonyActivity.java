/*
 * Adds AdColony video ads to the activity chain. Native code calls InitializeAdColony, checks
 * CanPlayAdColony and then calls PlayAdColony, and the outcome of each attempt comes back through
 * PlayEnds. Availability is taken from the SDK's listener callback rather than polled.
 */
package com.melviria;

import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class RBAdColonyActivity extends RBUpsightActivity
	implements AdColonyAdAvailabilityListener, AdColonyAdListener {
	private boolean m_initialized = false;
	private boolean m_ads_available = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformInitStatistics(getClass());
	}
	
	private native   void PlayEnds(boolean completed);
	private native   void PlatformInitStatistics(Class cls);
	
	// Initializes Ad Colony
	public void InitializeAdColony(final String _config, final String _app_id, final String _zone ) {
		// Configuration runs on the UI thread. m_initialized makes repeat calls do nothing, and it
		// also gates the pause and resume forwarding below.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InitializeOnUIThread(_config, _app_id, _zone);
			}
		});
	}

	private void InitializeOnUIThread(String _config, String _app_id, String _zone ){
        if (!m_initialized) {
            AdColony.configure(this, _config, _app_id, _zone );
            AdColony.addAdAvailabilityListener(this);
            m_initialized = true;
        }
	}

	// Plays a video ad if one is available and ready
	public void PlayAdColony() {
		if (CanPlayAdColony()) {
			AdColonyVideoAd ad = new AdColonyVideoAd();
			// The new ad object is checked again, so an outdated availability flag plays nothing.
			if (ad.isReady()) {
		        ad.withListener(this);
		    	ad.show();
			}
		}
	}

	public boolean CanPlayAdColony(){
	    return m_ads_available;
	}


	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// An attempt counts as completed only when the ad was shown and was neither canceled nor
		// skipped.
		PlayEnds(ad.shown() && !ad.canceled() && !ad.skipped());
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		m_ads_available = available;
	}

	@Override
	protected void onPause() {
		if (m_initialized) AdColony.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (m_initialized) AdColony.resume(this);
		super.onResume();
	}
}
