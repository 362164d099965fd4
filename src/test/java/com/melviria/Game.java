/*
 * Shared helpers for the Robolectric tests: launching GameActivity, registering a BillingStore as
 * the Play billing service, reading ShadowLog lines by tag, and polling a condition while draining
 * the main looper. Tests call register before launch so that the activity's billing bind reaches
 * the store.
 */
package com.melviria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.zalvaza.kingdomchronicles.hd.free.google.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches GameActivity as Android does and reads what the engine stand-in received. */
public final class Game {
	public static final String PACKAGE = "com.zalvaza.kingdomchronicles.hd.free.google";
	public static final String GAME = PACKAGE + ".GameActivity";

	/**
	 * Registers a new store with no products, for tests that need billing to bind but sell
	 * nothing.
	 */
	public static BillingStore registerStore() {
		return register(new BillingStore(RuntimeEnvironment.getApplication()));
	}

	public static BillingStore register(BillingStore store) {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric returns store as the binder only for an intent with this exact action and
		// package.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	public static ActivityController<GameActivity> launch() {
		// setup drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	public static List<String> log(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static List<String> engine() {
		return log("game");
	}

	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// Checks up to 500 times, idling the main looper and sleeping 10 ms between checks, about
		// five seconds in all. The final assertTrue fails with what as its message.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	public static void await(String tag, String line) throws InterruptedException {
		// The failure message holds the log as it stood when await was called, not when it gave
		// up.
		until(line + " not in " + log(tag), () -> log(tag).contains(line));
	}

	public static void await(String line) throws InterruptedException {
		await("game", line);
	}
}
