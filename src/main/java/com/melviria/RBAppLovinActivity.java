/*
 * Adds AppLovin interstitial and rewarded video ads. InitAppLovin sets up the SDK on the UI
 * thread, preloads a video and creates the interstitial. The show and play methods do nothing
 * until initialized is set. Results reach native code through InterstitialFinished and
 * VideoComplete when an ad is hidden, and after each video closes the next one is preloaded.
 */
package com.melviria;

import android.os.Bundle;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class RBAppLovinActivity extends RBUnityAdsActivity {
	private boolean initialized = false;
	private RBAppLovinActivity activity = null;

	private boolean m_video_complete_view = false;
	private AppLovinIncentivizedInterstitial m_video = null;
	private AppLovinInterstitialAdDialog m_interstitial = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate. The runnables and listeners below use this field to refer to
		// the activity.
		this.activity = this;
		super.onCreate(savedInstanceState);
		PlatformInitAppLovin(getClass());
	}
	
	private native   void VideoComplete(boolean complete);
	private native   void InterstitialFinished(boolean is_finished);
	private native   void PlatformInitAppLovin(Class cls);
	
	public void InitAppLovin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					AppLovinSdk.initializeSdk(activity);
					DownloadVideo();

					m_interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
					m_interstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
						@Override
						public void adDisplayed(AppLovinAd appLovinAd) {
							// Ad was displayed
						}

						@Override
						public void adHidden(AppLovinAd appLovinAd) {
							InterstitialFinished(true);
						}
					});
					initialized = true;
				}
			}
		});
	}

	public void ShowBannerAppLovin() {
		if (initialized) {
			m_interstitial.show();
		}
	}
	
	public boolean CanShowBannerAppLovin() {
		return (initialized && m_interstitial.isAdReadyToDisplay());
	}
	
	public void PlayVideoAppLovin() {
		if (CanPlayVideoAppLovin()) {
			// Reset before each play, so VideoComplete reports true only when videoPlaybackEnded
			// said the video was fully watched. Closing early reports false.
			m_video_complete_view = false;
			m_video.show(activity, null, new AppLovinAdVideoPlaybackListener() {
				@Override
				public void videoPlaybackBegan(AppLovinAd ad) {
					m_video_complete_view = false;
				}

				@Override
				public void videoPlaybackEnded(AppLovinAd ad, double completion_rate, boolean fullyWatched) {
					m_video_complete_view = fullyWatched;
				}
			}, new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd appLovinAd) {
				}

				@Override
				public void adHidden(AppLovinAd appLovinAd) {
					// The next video is preloaded before the result is reported, so
					// CanPlayVideoAppLovin can become true again.
					DownloadVideo();
					VideoComplete(m_video_complete_view);
				}
			}, null);
		}
	}

	public boolean CanPlayVideoAppLovin() {
		return (initialized && m_video.isAdReadyToDisplay());
	}
	
	private void DownloadVideo() {
		// The rewarded ad object is created once and reused, and each call only starts another
		// preload.
		if (m_video == null) m_video = AppLovinIncentivizedInterstitial.create(activity);
		m_video.preload(null);
	}
}
