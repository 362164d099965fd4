/*
 * Sets up the Supersonic mediation SDK for interstitial and rewarded video ads and reports their
 * outcomes to native code. InitSupersonic reads the advertising id on a background thread, then on
 * the UI thread registers listeners, initializes both ad types and sets initialized. Show and
 * availability methods do nothing or return false until then, and pause and resume are forwarded
 * to the SDK once it exists. Rewarded videos report through VideoComplete whether the reward event
 * came before the ad closed, and interstitials report through InterstitialFinished.
 */
package com.melviria;

import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class RBSupersonicActivity extends RBAppLovinActivity
{
    /**
     * Set on the UI thread only after SDK setup; guards every use of m_supersonic.
     */
    private boolean initialized = false;
    /**
     * This activity, used as the context argument inside the anonymous classes below.
     */
    private RBSupersonicActivity activity = null;
    /**
     * Records whether the reward event fired for the current video; reported and reset when the ad
     * closes.
     */
    private boolean m_video_complete_view = false;
    private Supersonic m_supersonic = null;

    native private void PlatformInitSupersonic(Class _this_activity);
    native private void InterstitialFinished(boolean _shown);
    native private void VideoComplete(boolean _complete_view);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        activity = this;
        super.onCreate(savedInstanceState);

        // Passes the runtime class, which may be a subclass such as the purchase activity.
        PlatformInitSupersonic(getClass());
    }

    public void InitSupersonic(final String app_key)
    {
        // Does nothing once setup has finished.
        if (!initialized)
        {
            Thread initializer = new Thread()
            {
                public void run()
                {
                    try
                    {
                        // The advertising id lookup blocks, so it runs on this background thread.
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        // When the user limits ad tracking, no user id is passed to the SDK.
                        String user_id = info.isLimitAdTrackingEnabled() ? null : info.getId();

                        // SDK setup and listener registration run on the UI thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_supersonic = SupersonicFactory.getInstance();
                                m_supersonic.setRewardedVideoListener(new RewardedVideoListener()
                                {
                                    @Override
                                    public void onRewardedVideoInitSuccess()
                                    {
                                    }

                                    @Override
                                    public void onRewardedVideoInitFail(SupersonicError se)
                                    {
                                    }

                                    @Override
                                    public void onRewardedVideoAdOpened()
                                    {
                                    }

                                    @Override
                                    public void onRewardedVideoAdClosed()
                                    {
                                        // Rewarded then closed reports true; closed without a
                                        // reward reports false; the flag is then reset for the
                                        // next video.
                                        VideoComplete(m_video_complete_view);
                                        m_video_complete_view = false;
                                    }

                                    @Override
                                    public void onVideoStart()
                                    {
                                    }

                                    @Override
                                    public void onVideoEnd()
                                    {
                                    }

                                    @Override
                                    public void onRewardedVideoAdRewarded(Placement placement)
                                    {
                                        m_video_complete_view = true;
                                    }

                                    @Override
                                    public void onRewardedVideoShowFail(SupersonicError se)
                                    {
                                        // A failed show always reports an incomplete view.
                                        m_video_complete_view = false;
                                        VideoComplete(m_video_complete_view);
                                    }

                                    @Override
                                    public void onVideoAvailabilityChanged(boolean b)
                                    {
                                    }
                                });

                                m_supersonic.setInterstitialListener(new InterstitialListener()
                                {
                                    @Override
                                    public void onInterstitialInitSuccess()
                                    {
                                    }

                                    @Override
                                    public void onInterstitialInitFail(SupersonicError supersonicError)
                                    {
                                    }

                                    @Override
                                    public void onInterstitialAvailability(boolean b)
                                    {
                                    }

                                    @Override
                                    public void onInterstitialShowSuccess()
                                    {
                                    }

                                    @Override
                                    public void onInterstitialShowFail(SupersonicError supersonicError)
                                    {
                                        // A failed interstitial reports false, a closed one
                                        // reports true.
                                        InterstitialFinished(false);
                                    }

                                    @Override
                                    public void onInterstitialAdClicked()
                                    {
                                    }

                                    @Override
                                    public void onInterstitialAdClosed()
                                    {
                                        InterstitialFinished(true);
                                    }
                                });

                                m_supersonic.initInterstitial(activity, app_key, user_id);
                                m_supersonic.initRewardedVideo(activity, app_key, user_id);
                                // The activity is already resumed here and onResume skipped the
                                // SDK while initialized was false, so the resume is forwarded once
                                // by hand.
                                m_supersonic.onResume(activity);
                                initialized = true;
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                    }
                }
            };
            initializer.start();
        }
    }

    /**
     * Shows an interstitial; before setup the call does nothing.
     */
    public void ShowBannerSupersonic()
    {
        if (initialized)
            m_supersonic.showInterstitial();
    }

    public boolean CanShowBannerSupersonic()
    {
        return initialized && m_supersonic.isInterstitialAdAvailable();
    }

    public void PlayVideoSupersonic()
    {
        if (CanPlayVideoSupersonic())
        {
            // Cleared before showing so a reward from an earlier video cannot carry over.
            m_video_complete_view = false;
            m_supersonic.showRewardedVideo();
        }
    }

    public boolean CanPlayVideoSupersonic()
    {
        return initialized && m_supersonic.isRewardedVideoAvailable();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Lifecycle events reach the SDK only after setup has created it.
        if (initialized)
            m_supersonic.onPause(activity);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (initialized)
            m_supersonic.onResume(activity);
    }
}
