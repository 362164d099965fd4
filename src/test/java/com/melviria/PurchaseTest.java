/*
 * Robolectric tests for in-app billing through GameActivity, against a BillingStore registered as
 * the Play billing service. Each test sets the game.consumable property, stocks the store with
 * coins and castle, then launches and waits for PurchaseInit. Results are read from the engine's
 * PurchaseComplete lines, the store's owned list and the gpb preferences, whose to_consume set
 * holds purchase tokens waiting to be consumed. Product ids reach the engine without the package
 * prefix and the store with it. Outcomes are awaited by polling, and an absence is checked after a
 * fixed 200 ms sleep.
 */
package com.melviria;

import static com.melviria.Game.GAME;
import static com.melviria.Game.PACKAGE;
import static com.melviria.Game.await;
import static com.melviria.Game.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.BillingStore;
import com.zalvaza.kingdomchronicles.hd.free.google.GameActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String COINS = PACKAGE + ".coins";
	private static final String CASTLE = PACKAGE + ".castle";

	private BillingStore store;

	@Before
	public void openStore() throws Exception {
		// Consumable ids are read from this comma list, which makes coins consumable and castle
		// not.
		System.setProperty("game.consumable", "gems,coins");
		store = new BillingStore(RuntimeEnvironment.getApplication());
		// Prices are in micros: 990000 is 0.99, as the GetInfoData line shows.
		store.addProduct(COINS, "Coins", "A bag of coins", "$0.99", 990000, "USD");
		store.addProduct(CASTLE, "Castle", "A second castle", "$4.99", 4990000, "USD");
	}

	private GameActivity launch() throws Exception {
		Game.register(store);
		GameActivity game = Game.launch().get();
		await("PurchaseInit " + GAME + " google");
		return game;
	}

	private List<String> owned() {
		// Asks the store directly, at API version 3, for owned inapp items, so ownership is
		// checked without going through the activity.
		return store.getPurchases(3, PACKAGE, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private SharedPreferences gpb() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gpb", Context.MODE_PRIVATE);
	}

	private static String restored(Intent paid, String id) {
		// The engine line expected for an owned purchase reported back: id, signature, data, true,
		// then OK. Restored.
		return "PurchaseComplete " + id + " " + paid.getStringExtra("INAPP_DATA_SIGNATURE") + " "
				+ paid.getStringExtra("INAPP_PURCHASE_DATA") + " true OK. Restored";
	}

	private ShadowActivity.IntentSenderRequest startPurchase(GameActivity game, String id) {
		game.StartPurchase(id);
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		// StartPurchase sends the full sku with the package prefix. The returned request keeps the
		// request code so the test can answer through onActivityResult.
		assertEquals(PACKAGE + "." + id, shadowOf(game).getNextStartedActivity().getStringExtra("sku"));
		return request;
	}

	@Test
	public void billingStartsAndResendsPendingConsumptions() throws Exception {
		Intent paid = store.pay(COINS);
		String token = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
		// A token left in to_consume before launch must be consumed once billing starts, which
		// empties both the store and the set.
		gpb().edit().putStringSet("to_consume", new HashSet<>(Collections.singleton(token))).commit();
		launch();
		Game.until("consumed", () -> owned().isEmpty() && gpb().getStringSet("to_consume", null).isEmpty());
	}

	@Test
	public void withoutAStoreBillingIsUnavailable() throws Exception {
		ShadowLog.clear();
		GameActivity game = Game.launch().get();
		// Without a bound store, init logs a failure under rb-app, and a purchase fails at once
		// with the unavailable message.
		assertTrue(Game.log("rb-app").contains("Failed init purchase."));
		game.StartPurchase("coins");
		assertTrue(engine().contains("PurchaseComplete coins null null false Billing service are unavailable"));
	}

	@Test
	public void productInfoReachesTheEngineForListedProducts() throws Exception {
		GameActivity game = launch();
		game.GetProductsInfo(new String[] { "coins", "dragon" });
		await("GetInfoComplete");
		List<String> engine = engine();
		assertTrue(engine.indexOf("GetInfoData coins Coins A bag of coins $0.99 0.99 USD") >= 0);
		// Ids the store doesn't sell, such as dragon, are simply absent from the results.
		assertFalse(String.join("\n", engine).contains("GetInfoData dragon"));
	}

	@Test
	public void paidPurchaseCompletesAndIsReported() throws Exception {
		GameActivity game = launch();
		game.GetProductsInfo(new String[] { "castle" });
		await("GetInfoComplete");
		ShadowActivity.IntentSenderRequest request = startPurchase(game, "castle");
		// A second purchase started while one is pending fails at once with an empty message.
		game.StartPurchase("coins");
		assertTrue(engine().contains("PurchaseComplete coins null null false "));

		Intent paid = store.pay(CASTLE);
		// Answering the pending request reports success and a Chartboost purchase event built from
		// the product info fetched earlier.
		game.onActivityResult(request.requestCode, Activity.RESULT_OK, paid);
		String sig = paid.getStringExtra("INAPP_DATA_SIGNATURE");
		String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
		assertTrue(engine().contains("PurchaseComplete castle " + sig + " " + data + " true OK"));
		assertTrue(Game.log("Chartboost").contains("trackInAppGooglePlayPurchaseEvent Castle A second castle $4.99 USD "
				+ CASTLE + " " + data + " " + sig));
	}

	@Test
	public void unpaidCanceledOwnedAndUnknownPurchases() throws Exception {
		GameActivity game = launch();
		// RESULT_OK with RESPONSE_CODE 6 reports Failed, and RESULT_CANCELED with no data reports
		// Billing intent error.
		game.onActivityResult(startPurchase(game, "coins").requestCode, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 6));
		assertTrue(engine().contains("PurchaseComplete coins null null false Failed"));
		game.onActivityResult(startPurchase(game, "coins").requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(engine().contains("PurchaseComplete coins null null false Billing intent error"));

		// An id the store doesn't sell fails before any intent is started. Buying a product
		// already owned reports it as restored instead.
		game.StartPurchase("dragon");
		assertTrue(engine().contains("PurchaseComplete dragon null null false Can't create buy intent"));
		Intent paid = store.pay(CASTLE);
		game.StartPurchase("castle");
		await(restored(paid, "castle"));
	}

	@Test
	public void restoreGivesEveryOwnedPurchase() throws Exception {
		Intent coins = store.pay(COINS);
		Intent castle = store.pay(CASTLE);
		GameActivity game = launch();
		game.RestorePurchases();
		await(restored(coins, "coins"));
		await(restored(castle, "castle"));
	}

	@Test
	public void checkIncompletedPurchasesRestoresOnlyConsumables() throws Exception {
		Intent coins = store.pay(COINS);
		Intent castle = store.pay(CASTLE);
		GameActivity game = launch();
		// Unlike RestorePurchases, this reports only owned consumables, so castle must not appear.
		game.CheckIncompletedPurchases();
		await(restored(coins, "coins"));
		// The 200 ms wait gives a castle line time to be logged if one were coming.
		Thread.sleep(200);
		assertFalse(engine().contains(restored(castle, "castle")));
	}

	@Test
	public void storeErrorOnRestoreShowsTheNoItemsDialog() throws Exception {
		GameActivity game = launch();
		// A store failure during restore shows the same dialog as having nothing to restore.
		store.setUnavailable(true);
		game.RestorePurchases();
		Game.until("no-items dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No purchases to restore.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void restoreOfNoItemsShowsTheNoItemsDialog() throws Exception {
		GameActivity game = launch();
		game.RestorePurchases();
		Game.until("no-items dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void finishConsumesAConsumableOnceTheStoreAccepts() throws Exception {
		Intent paid = store.pay(COINS);
		GameActivity game = launch();
		game.RestorePurchases();
		await(restored(paid, "coins"));
		// With the store down, consumption fails and the token stays in to_consume. Once the store
		// is back, the token is consumed without another call.
		store.setUnavailable(true);
		game.FinishPurchase(paid.getStringExtra("INAPP_DATA_SIGNATURE"));
		Thread.sleep(200);
		assertEquals(1, gpb().getStringSet("to_consume", null).size());
		store.setUnavailable(false);
		Game.until("consumed", () -> owned().isEmpty() && gpb().getStringSet("to_consume", null).isEmpty());
	}

	@Test
	public void finishForgetsANonConsumable() throws Exception {
		Intent paid = store.pay(CASTLE);
		GameActivity game = launch();
		game.RestorePurchases();
		await(restored(paid, "castle"));
		// Finishing a non-consumable leaves it owned and never creates to_consume.
		game.FinishPurchase(paid.getStringExtra("INAPP_DATA_SIGNATURE"));
		Thread.sleep(200);
		assertEquals(Collections.singletonList(CASTLE), owned());
		assertFalse(gpb().contains("to_consume"));
	}
}
