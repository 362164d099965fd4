/*
 * Wraps the Chartboost SDK for interstitials and rewarded videos and reports their outcomes to
 * native code. InitChartboost starts the SDK once on the UI thread, installs a delegate and caches
 * the first interstitial and video; until then the show, query and lifecycle methods do nothing or
 * report false. A completion flag set when a video is watched is sent to native code on dismissal,
 * while m_update_in_progress tracks an outstanding video cache request that a callback or a 10
 * second timeout clears.
 */
package com.melviria;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Timer;
import java.util.TimerTask;

public class RBChartboostActivity extends RBActivity {
    private boolean initialized = false;
    /**
     * Holds this activity for the runnable and delegate, where `this` means the anonymous object.
     */
    private RBChartboostActivity activity = null;
    private boolean m_video_complete_view = false;
    /**
     * Written from the Timer's own thread and from delegate callbacks; volatile makes those writes
     * visible to callers of UpdateVideoInProgressChartboost.
     */
    private volatile boolean m_update_in_progress = false;
    private Timer m_timer = new Timer();
    private TimerTask m_update_timeout = null;

    private native void VideoComplete(boolean complete);
    private native void InterstitialFinished(boolean shown);
    private native void PlatformInitChartboost(final Class activity);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        PlatformInitChartboost(this.getClass());
    }

    // Chartboost setup runs on the UI thread.
    public void InitChartboost(final String appId, final String appSig) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable, so calls queued on the UI thread one
                // after another still start the SDK only once.
                if (initialized) return;
                Chartboost.startWithAppId(activity, appId, appSig);
                Chartboost.setShouldHideSystemUI(false);
                Chartboost.setDelegate(new ChartboostDelegate() {
                    @Override
                    public void	didCompleteRewardedVideo(String location, int reward){
                        m_video_complete_view = true;
                    }
                    @Override
                    public void didDismissRewardedVideo(String location) {
                        // Reports whether the completion callback came before dismissal, then
                        // clears the flag for the next video.
                        VideoComplete(m_video_complete_view);
                        m_video_complete_view = false;
                    }
                    @Override
                    public void didCacheRewardedVideo(String location){
                        m_update_in_progress = false;
                    }
                    @Override
                    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error){
                        Log.i("rb-app", "didFailToLoadRewardedVideo: " + error.name());
                        m_update_in_progress = false;
                    }
                    @Override
                    public void didDismissInterstitial(String location){
                        InterstitialFinished(true);
                    }
                });
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                // Must be set before UpdateVideoChartboost, which does nothing while this is
                // false.
                initialized = true;
                Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
                UpdateVideoChartboost();
            }
        });
    }

    public void ShowBannerChartboost(){
        if (initialized) {
            Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
            // Requests the next interstitial at once so one can be ready for the following show.
            Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
        }
    }

    public boolean CanShowBannerChartboost(){
        return initialized && Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
    }

    public void PlayVideoChartboost(){
        if (CanPlayVideoChartboost()) {
            m_video_complete_view = false;
            Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
            // Starts caching the next video as soon as this one is shown.
            UpdateVideoChartboost();
        }
    }

    public boolean CanPlayVideoChartboost(){
        return initialized && Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT);
    }

    public void UpdateVideoChartboost(){
        if (initialized) {
            Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
            m_update_in_progress = true;
            // Only the latest request's timeout may run; an earlier pending one is cancelled so it
            // cannot clear the flag during a newer request.
            if (m_update_timeout != null) m_update_timeout.cancel();
            m_update_timeout = new TimerTask() {
                @Override
                public void run() {
                    m_update_in_progress = false;
                }
            };
            // After 10000 ms the flag is cleared even if no cache callback arrived.
            m_timer.schedule(m_update_timeout, 10000);
        }
    }

    public boolean UpdateVideoInProgressChartboost(){
        return m_update_in_progress;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (initialized) {
            Chartboost.onStart(this);
            Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
            UpdateVideoChartboost();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (initialized) {
            Chartboost.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending timeouts; after this, schedule on this Timer throws IllegalStateException,
        // so UpdateVideoChartboost must not run once the activity is destroyed.
        m_timer.cancel();
        if (initialized) Chartboost.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initialized) Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) Chartboost.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (!initialized || !Chartboost.onBackPressed())
            super.onBackPressed();
    }
}
