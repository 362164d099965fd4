/*
 * Robolectric tests that drive GameActivity's ad entry points for Chartboost, AdColony, AppLovin,
 * Supersonic and Flurry, and check the engine callbacks they produce. Each test launches a fresh
 * activity through Game.launch, calls the platform's Init method, then checks its Can, Show and
 * Play methods. engine() returns ShadowLog lines under tag game, so calling ShadowLog.clear()
 * before an action limits the next assertion to that action's callbacks. Posted work finishes only
 * when the main looper is idled, so idle() or Game.until sits between starting work and checking
 * its result. Static switches on library classes are reset in finally blocks so later tests see
 * the default behaviour.
 */
package com.melviria;

import static com.melviria.Game.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jirbo.adcolony.AdColonyFullscreen;
import com.zalvaza.kingdomchronicles.hd.free.google.GameActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Runs the tasks queued on the activity's main looper, so posted work such as Chartboost
	 * loading finishes before the next assertion.
	 */
	private static void idle(GameActivity game) {
		shadowOf(game.getMainLooper()).idle();
	}

	@Test
	public void chartboostShowsBannersAndPlaysVideos() {
		GameActivity game = Game.launch().get();
		assertFalse(game.CanShowBannerChartboost());
		assertFalse(game.CanPlayVideoChartboost());
		game.InitChartboost("app", "signature");
		assertFalse(game.CanShowBannerChartboost());
		assertFalse(game.CanPlayVideoChartboost());
		// Right after init the ads are still loading, so UpdateVideoInProgressChartboost reports
		// true until the looper has been idled.
		assertTrue(game.UpdateVideoInProgressChartboost());
		idle(game);
		assertFalse(game.UpdateVideoInProgressChartboost());

		ShadowLog.clear();
		assertTrue(game.CanShowBannerChartboost());
		game.ShowBannerChartboost();
		assertTrue(game.CanPlayVideoChartboost());
		game.PlayVideoChartboost();
		// A banner reports InterstitialFinished true and a video reports VideoComplete true, in
		// call order.
		assertEquals(Arrays.asList("InterstitialFinished true", "VideoComplete true"), engine());
		// Playing uses up the loaded video: CanPlay turns false and only turns true again after
		// the next idle.
		assertFalse(game.CanPlayVideoChartboost());
		assertTrue(game.UpdateVideoInProgressChartboost());
		idle(game);
		assertTrue(game.CanPlayVideoChartboost());

		// Once Chartboost is up, a back press still finishes the activity.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void adsDoNothingBeforeTheirInit() {
		GameActivity game = Game.launch().get();
		ShadowLog.clear();
		game.ShowBannerChartboost();
		game.PlayVideoChartboost();
		game.PlayAdColony();
		game.ShowBannerAppLovin();
		game.PlayVideoAppLovin();
		game.ShowBannerSupersonic();
		game.PlayVideoSupersonic();
		// Nothing was initialised, so every call above must do nothing: no engine callback and no
		// started activity.
		assertFalse(game.CanPlayAdColony() || game.CanShowBannerAppLovin() || game.CanPlayVideoAppLovin()
				|| game.CanShowBannerSupersonic() || game.CanPlayVideoSupersonic());
		assertEquals(Collections.emptyList(), engine());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void flurryLogsSessionsAndEvents() {
		ActivityController<GameActivity> controller = Game.launch();
		GameActivity game = controller.get();
		controller.pause().resume();
		game.StartSession("key");
		game.StartEvent("level", null, true);
		// Parameters alternate key and value, separated by ;;, and are logged as a map. A null
		// string logs the event without a map, and a key left without a value, as in the EndEvent
		// call, gives an empty map {}.
		game.StartEvent("level", "k1;;v1;;k2;;v2", false);
		game.EndEvent("level", null);
		game.EndEvent("level", "k1;;v1;;k2");
		controller.pause().resume().pause().stop();
		// The pause and resume before StartSession log nothing. After it, pause and stop each log
		// onEndSession and resume logs onStartSession, which gives the last four entries.
		assertEquals(Arrays.asList("init key", "logEvent level true", "logEvent level {k1=v1, k2=v2} false",
				"logEvent level", "logEvent level {}", "onEndSession", "onStartSession", "onEndSession", "onEndSession"),
				Game.log("FlurryAgent"));
		// Flurry offers no banner even after a session has started.
		assertFalse(game.CanShowBannerFlurry());
	}

	/**
	 * Shared AdColony setup: configures with a version string, app and zone, plays an ad, and
	 * returns the intent that opened AdColonyFullscreen so the caller can build that screen.
	 */
	private static Intent playAdColony(ActivityController<GameActivity> controller) {
		GameActivity game = controller.get();
		game.InitializeAdColony("version:1.0", "app", "zone");
		assertTrue(game.CanPlayAdColony());
		game.PlayAdColony();
		Intent ad = shadowOf(game).getNextStartedActivity();
		assertEquals(AdColonyFullscreen.class.getName(), ad.getComponent().getClassName());
		return ad;
	}

	@Test
	public void adColonyPlaysThroughItsAdScreen() {
		ActivityController<GameActivity> controller = Game.launch();
		Intent ad = playAdColony(controller);
		// Robolectric only records the started intent, so the test builds the ad screen from it
		// and idles that screen's looper until it finishes.
		AdColonyFullscreen screen = Robolectric.buildActivity(AdColonyFullscreen.class, ad).setup().get();
		shadowOf(screen.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(engine().contains("PlayEnds true"));
		controller.pause().resume();
		// configure logs its three arguments, and the host's later pause and resume are forwarded
		// to AdColony in order.
		assertEquals(Arrays.asList("configure version:1.0 app zone", "pause", "resume"), Game.log("AdColony"));
	}

	@Test
	public void adColonyScreenTogglesMuzhiwanAndUsesItsBaseResources() {
		Intent ad = playAdColony(Game.launch());
		ActivityController<AdColonyFullscreen> screen = Robolectric.buildActivity(AdColonyFullscreen.class, ad).setup();
		screen.pause().resume();
		String name = AdColonyFullscreen.class.getName();
		// The ad screen shows the muzhiwan window on resume and hides it on pause, so setup's
		// resume, then pause, then resume give show, hide, show.
		assertEquals(Arrays.asList("showWindow " + name, "hideWindow " + name, "showWindow " + name),
				Game.log("muzhiwan"));
		// The screen's getResources must return the very object held by its base context.
		assertSame(screen.get().getBaseContext().getResources(), screen.get().getResources());
	}

	@Test
	public void appLovinShowsBannersAndPlaysVideos() {
		GameActivity game = Game.launch().get();
		game.InitAppLovin();
		ShadowLog.clear();
		assertTrue(game.CanShowBannerAppLovin());
		game.ShowBannerAppLovin();
		assertTrue(game.CanPlayVideoAppLovin());
		game.PlayVideoAppLovin();
		assertEquals(Arrays.asList("InterstitialFinished true", "VideoComplete true"), engine());
		// AppLovin videos stay playable straight after one has been shown.
		assertTrue(game.CanPlayVideoAppLovin());

		ShadowLog.clear();
		// userSkips makes the next video count as skipped, giving only VideoComplete false. The
		// flag is static, so finally restores it for other tests.
		AppLovinIncentivizedInterstitial.userSkips = true;
		try {
			game.PlayVideoAppLovin();
		} finally {
			AppLovinIncentivizedInterstitial.userSkips = false;
		}
		assertEquals(Collections.singletonList("VideoComplete false"), engine());
	}

	@Test
	public void supersonicSetsUpWithTheAdvertisingIdAndShowsAds() throws Exception {
		GameActivity game = Game.launch().get();
		game.InitSupersonic("key");
		// Supersonic setup finishes asynchronously. Game.until polls CanShowBannerSupersonic while
		// idling the looper and fails after about five seconds.
		Game.until("Supersonic set up", game::CanShowBannerSupersonic);
		String id = AdvertisingIdClient.getAdvertisingIdInfo(game).getId();
		// Both ad types are initialised with the key and the device's advertising id, separated by
		// a space.
		assertTrue(Game.log("Supersonic").containsAll(Arrays.asList("initInterstitial key " + id,
				"initRewardedVideo key " + id)));
		ShadowLog.clear();
		game.ShowBannerSupersonic();
		assertTrue(game.CanPlayVideoSupersonic());
		game.PlayVideoSupersonic();
		assertEquals(Arrays.asList("InterstitialFinished true", "VideoComplete true"), engine());
	}

	@Test
	public void supersonicLeavesOutTheAdvertisingIdWhenTrackingIsLimited() throws Exception {
		GameActivity game = Game.launch().get();
		// With ad tracking limited the id is left out, and the log shows it as the word null.
		AdvertisingIdClient.limitAdTracking = true;
		try {
			game.InitSupersonic("key");
			Game.until("Supersonic set up", game::CanShowBannerSupersonic);
		} finally {
			AdvertisingIdClient.limitAdTracking = false;
		}
		assertTrue(Game.log("Supersonic").containsAll(Arrays.asList("initInterstitial key null",
				"initRewardedVideo key null")));
	}
}
