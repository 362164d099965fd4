package com.melviria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Does the host's part of starting the game: Robolectric stands in for Android. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		// Prints log output so the game can be followed on the console.
		ShadowLog.stream = System.out;
		Game.registerStore();
		RBActivity game = Game.launch().get();
		// Blocks until the worker thread ends, then runs whatever it posted to the main looper.
		game.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
