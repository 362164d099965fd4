/*
 * Adds interstitial and rewarded-video ads at the "Default" location. InitChartboost starts the
 * SDK once on the UI thread, installs a delegate and begins caching both ad types. A rewarded
 * video's completion is recorded by the delegate and reported to native code when the video is
 * dismissed. A caching flag is set when caching starts and cleared by a cache result or by a
 * 10-second timer.
 */
package com.melviria;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Timer;
import java.util.TimerTask;

public class RB5ChartboostActivity extends RB5Activity {
	private native void PlatformInitChartboost(Class native_class);
	private native void VideoComplete(boolean watched);
	
	private boolean initialized= false;
	/**
	 * Captured before super.onCreate so the UI-thread runnable can hand the activity to the SDK.
	 */
	private RB5ChartboostActivity activity= null;
    private boolean m_video_complete_view= false;
    /**
     * Volatile because it is written from the delegate and the timer thread and read through
     * UpdateVideoInProgressChartboost.
     */
    private volatile boolean m_update_in_progress= false;
    private Timer m_timer= new Timer();
    private TimerTask m_update_timeout= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity= this;
		super.onCreate(savedInstanceState);
		PlatformInitChartboost(getClass());
	}
	
	public void InitChartboost(final String appId, final String appSig) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first onStart runs before this setup, so the SDK's onCreate and onStart are
				// called here directly.
				if (!initialized) {
			        Chartboost.startWithAppId(activity, appId, appSig);
					Chartboost.setDelegate(new ChartboostDelegate(){
						@Override
						public void didDismissRewardedVideo(String location) {
							// Reports whether completion was seen before dismissal, then resets
							// the flag for the next video.
							VideoComplete(m_video_complete_view);
							m_video_complete_view= false;
						}
						@Override
						public void didCacheRewardedVideo(String location) {
							m_update_in_progress= false;
						}
						@Override
						public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
							Log.i("rb5-app", "didFailToLoadRewardedVideo: "+error.name());
							m_update_in_progress= false;
						}
						@Override
						public void didCompleteRewardedVideo(String location, int reward) {
							m_video_complete_view= true;
						}
					});
			        Chartboost.onCreate(activity);
					Chartboost.onStart(activity);
					initialized= true;
					Chartboost.cacheInterstitial("Default");
					UpdateVideoChartboost();
				}
			}
        });
	}
	
    public void ShowBannerChartboost() {
        if (initialized) {
            Chartboost.showInterstitial("Default");
            // Starts caching the next interstitial right after showing one.
            Chartboost.cacheInterstitial("Default");
        }
    }
    
    public boolean CanShowBannerChartboost() {
        return initialized && Chartboost.hasInterstitial("Default");
    }
    
    public boolean PlayVideoChartboost() {
        boolean played= false;
        if (CanPlayVideoChartboost()) {
            // Cleared before showing so a dismissal without completion reports false.
            m_video_complete_view= false;
            Chartboost.showRewardedVideo("Default");
            UpdateVideoChartboost();
            played= true;
        }
        return played;
    }
    
    public boolean CanPlayVideoChartboost() {
        return initialized && Chartboost.hasRewardedVideo("Default");
    }
    
    public void UpdateVideoChartboost() {
        if (initialized) {
            Chartboost.cacheRewardedVideo("Default");
            m_update_in_progress= true;
            // Only the newest timeout stays scheduled, so 10000 ms after the last request the flag
            // is cleared if no cache result arrived.
            if (m_update_timeout!=null)
                m_update_timeout.cancel();
            m_update_timeout= new TimerTask() {
                public void run() {
                    m_update_in_progress= false;
                }
            };
            m_timer.schedule(m_update_timeout, 10000);
        }
    }
    
    public boolean UpdateVideoInProgressChartboost() {
        return m_update_in_progress;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes both caches on every later start.
		if (initialized) {
			Chartboost.onStart(this);
			Chartboost.cacheInterstitial("Default");
			UpdateVideoChartboost();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (initialized)
			Chartboost.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no pending timeout outlives the activity.
		m_timer.cancel();
		if (initialized)
			Chartboost.onDestroy(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (initialized)
			Chartboost.onPause(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (initialized)
			Chartboost.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		// The SDK gets the back press first, and normal back handling runs only when it does not
		// consume it or it is not set up.
		if (!initialized || !Chartboost.onBackPressed())
			super.onBackPressed();
	}
}
