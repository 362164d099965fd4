/*
 * Robolectric tests checking that Android events on GameActivity reach the engine, observed as
 * ShadowLog lines under tag game through Game.engine. They also check that device queries return
 * values derived from the Robolectric environment. Lifecycle callbacks are traced together with
 * the worker thread's priority and whether connectivity broadcasts get through. Text typed into
 * the EditText is passed on one character at a time and then cleared, while keys and touches are
 * forwarded as their toString forms. The remaining tests cover the soft keyboard, the GL view,
 * launch extras, device identity, tablet detection, network classification and opening URLs.
 */
package com.melviria;

import static com.melviria.Game.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalvaza.kingdomchronicles.hd.free.google.GameActivity;
import com.zalvaza.kingdomchronicles.hd.free.google.R;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
	/**
	 * The activity's receiver reacts to this action only while resumed.
	 */
	private static final Intent CONNECTIVITY = new Intent("android.net.conn.CONNECTIVITY_CHANGE");

	private static void broadcastConnectivity(GameActivity game) {
		// Clears the log first so any NetworkChanged line can only come from this broadcast, then
		// idles the looper to deliver it.
		ShadowLog.clear();
		game.sendBroadcast(CONNECTIVITY);
		shadowOf(game.getMainLooper()).idle();
	}

	@Test
	public void lifecycleReachesTheEngineAndSteersTheWorker() throws Exception {
		ActivityController<GameActivity> controller = Game.launch();
		GameActivity game = controller.get();
		// A sleeping thread is installed as the worker so its priority can be read. It is
		// interrupted at the end so it does not outlive the test.
		Thread loop = new Thread(() -> {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
		});
		loop.start();
		game.worker = loop;

		// Pausing sends PauseEvent and drops the worker to MIN_PRIORITY, and resuming brings it
		// back to NORM_PRIORITY.
		controller.pause();
		assertTrue(engine().contains("PauseEvent"));
		assertEquals(Thread.MIN_PRIORITY, loop.getPriority());
		// While the activity is paused, connectivity changes are not passed on.
		broadcastConnectivity(game);
		assertFalse(engine().contains("NetworkChanged"));

		controller.resume();
		assertTrue(engine().contains("ResumeEvent"));
		assertEquals(Thread.NORM_PRIORITY, loop.getPriority());
		broadcastConnectivity(game);
		assertTrue(engine().contains("NetworkChanged"));

		game.onLowMemory();
		game.onWindowFocusChanged(false);
		// destroy sends DestroyEvent, and the two direct calls above send LowMemoryEvent and
		// FocusEvent false.
		controller.pause().stop().destroy();
		loop.interrupt();
		assertTrue(engine().contains("LowMemoryEvent"));
		assertTrue(engine().contains("FocusEvent false"));
		assertTrue(engine().contains("DestroyEvent"));
	}

	@Test
	public void textKeysAndTouchReachTheEngine() {
		GameActivity game = Game.launch().get();
		EditText field = game.findViewById(R.id.edittext);
		// Each appended character goes to PutChar and the field is then emptied, so ok yields two
		// calls in order. Counting makes sure q was sent exactly once among any startup lines.
		field.append("q");
		assertEquals(1, engine().stream().filter("PutChar q"::equals).count());
		assertEquals("", field.getText().toString());
		ShadowLog.clear();
		field.append("ok");
		assertEquals(Arrays.asList("PutChar o", "PutChar k"), engine());

		ShadowLog.clear();
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		KeyEvent del = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
		// ENTER and DEL on the field are consumed and forwarded. A letter key returns false from
		// onKey and reaches no engine call.
		assertTrue(field.dispatchKeyEvent(enter));
		assertTrue(field.dispatchKeyEvent(del));
		assertFalse(game.onKey(field, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		game.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		game.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		// A MENU press flagged FLAG_WOKE_HERE is dropped, while back down and back up each pass
		// through.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, 0,
				0, 0, KeyEvent.FLAG_WOKE_HERE));
		game.onTouchEvent(touch);
		// Keys and touches are logged by their toString, so the expected strings are built from
		// the same objects.
		assertEquals(Arrays.asList("Key " + enter, "Key " + del, "Key " + down, "Key " + up, "Touch " + touch), engine());
	}

	@Test
	public void softKeyboardAsksTheInputMethodAndItsAnswerReachesTheEngine() {
		GameActivity game = Game.launch().get();
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard calls go to the InputMethodManager, and hiding also reports KeyboardChanged
		// false to the engine.
		game.showKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		game.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(engine().contains("KeyboardChanged false"));
	}

	@Test
	public void showGlAddsOneGameViewThatTouchesSetUp() {
		GameActivity game = Game.launch().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		// After two showGL calls, content holds the layout plus only one RBView.
		game.showGL();
		game.showGL();
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(1) instanceof RBView);
		// Across two showGL calls and one touch, the engine sees SetupViewParams for RBView
		// exactly twice.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(2, engine().stream().filter("SetupViewParams com.melviria.RBView"::equals).count());
	}

	@Test
	public void deviceAnswers() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("level", "3");
		GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		// A string extra becomes key=value in getCmd. A non-string extra gives only its key, as
		// the count case shows.
		assertEquals("level=3", game.getCmd());
		assertEquals(Build.VERSION.RELEASE, game.getOSVer());
		// Must equal the SDK level the test runs on.
		assertEquals(35, game.getSDKVer());
		// The id is a name-based UUID of model, serial and manufacturer, so every launch on one
		// device gets the same value.
		assertEquals(UUID.nameUUIDFromBytes((Build.MODEL + Build.SERIAL + Build.MANUFACTURER).getBytes()).toString(),
				game.getUUID());
		assertEquals(game.getUUID(), Game.launch().get().getUUID());
		// The default qualifiers give 160 dpi and a phone.
		assertEquals(160f, game.getDpi(), 0.01f);
		assertEquals("1.0.3", game.getAppVersion());
		assertFalse(game.isTablet());

		launch.removeExtra("level");
		launch.putExtra("count", 3);
		assertEquals("count", Robolectric.buildActivity(GameActivity.class, launch).setup().get().getCmd());
	}

	@Test
	public void tabletIsAboveGameActivitysDiagonal() {
		// 600x960 dp must count as a phone and 800x1280 dp as a tablet.
		RuntimeEnvironment.setQualifiers("w600dp-h960dp");
		assertFalse(Game.launch().get().isTablet());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		assertTrue(Game.launch().get().isTablet());
	}

	@Test
	public void internetConnectionStateFollowsTheNetworkType() {
		GameActivity game = Game.launch().get();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each pair is a network type and its expected state: 2 for wifi, ethernet, wimax and
		// bluetooth, 1 for mobile, 0 for VPN.
		int[][] cases = { { ConnectivityManager.TYPE_WIFI, 2 }, { ConnectivityManager.TYPE_ETHERNET, 2 },
				{ ConnectivityManager.TYPE_WIMAX, 2 }, { ConnectivityManager.TYPE_BLUETOOTH, 2 },
				{ ConnectivityManager.TYPE_MOBILE, 1 }, { ConnectivityManager.TYPE_VPN, 0 } };
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0,
					true, NetworkInfo.State.CONNECTED));
			assertEquals("type " + c[0], c[1], game.getInternetConnectionState());
		}
		// A disconnected network and no active network both give 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, game.getInternetConnectionState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, game.getInternetConnectionState());
	}

	@Test
	public void openUrlStartsAViewOfTheUrl() {
		GameActivity game = Game.launch().get();
		// openUrl starts an ACTION_VIEW intent that carries the URL as its data.
		game.openUrl("https://example.com/kingdom");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/kingdom", view.getDataString());
	}
}
