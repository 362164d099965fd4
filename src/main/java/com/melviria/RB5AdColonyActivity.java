/*
 * Adds video ads to the Upsight-based activity. Setup runs once on the UI thread and registers for
 * availability changes. The availability flag it keeps gates PlayAdColony, and each finished
 * attempt is reported to native code as played or not. The SDK is paused and resumed only after it
 * has been set up.
 */
package com.melviria;

import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

public class RB5AdColonyActivity extends RB5UpsightActivity implements AdColonyAdAvailabilityListener, AdColonyAdListener {
	private native void PlatformInitStatistics(Class native_class);
	
	private boolean m_initialized= false;
	private boolean m_ads_available= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformInitStatistics(getClass());
	}
	
	private void InitializeOnUIThread(String _config, String _app_id, String _zone) {
		// Repeated calls do nothing once configured.
		if (!m_initialized) {
			AdColony.configure(this, _config, _app_id, _zone);
			AdColony.addAdAvailabilityListener(this);
			m_initialized= true;
		}
	}

	public void InitializeAdColony(String _config, String _app_id, String _zone) {
		final String config= _config;
		final String app_id= _app_id;
		final String zone= _zone;
		runOnUiThread(new Runnable() {
			public void run() {
				InitializeOnUIThread(config, app_id, zone);
			}
		});
	}

	public boolean PlayAdColony(boolean _motivated) {
		if (CanPlayAdColony()) {
			// A motivated request shows the V4VC ad and any other shows a plain video; either way
			// false comes back when ads are unavailable or the ad is not ready.
			if (_motivated) {
				AdColonyV4VCAd ad= new AdColonyV4VCAd();
				if (ad.isReady()) {
					ad.withListener(this);
					ad.show();
					return true;
				}
			} else {
				AdColonyVideoAd ad= new AdColonyVideoAd();
				if (ad.isReady()) {
					ad.withListener(this);
					ad.show();
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean CanPlayAdColony() {
		return m_ads_available;
	}
	
	private native void PlayEnds(boolean played);
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		// Ad started
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Reports true only when the ad was shown and neither canceled nor skipped.
		PlayEnds(ad.shown() && !ad.canceled() && !ad.skipped());
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		// The zone is ignored, so the last change from any zone decides.
		m_ads_available= available;
	}
	
	@Override
	protected void onPause() {
		if (m_initialized)
			AdColony.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (m_initialized)
			AdColony.resume(this);
		super.onResume();
	}
}
