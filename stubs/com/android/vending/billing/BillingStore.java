// Stand-in for the Play Store's in-app billing service: it sells the products that its caller lists,
// and nothing is paid for until the caller itself calls pay().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike Google Play's billing service, this store ignores the apiVersion, packageName and type
 * arguments it is given, so a "subs" query gets the same in-app products and purchases.
 */
public class BillingStore extends IInAppBillingService.Stub {
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";

	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	private final Map<String, Purchase> owned = new LinkedHashMap<>();
	private boolean unavailable = false;

	private static class Purchase {
		final String token;
		final String data;
		final String signature;

		Purchase(String token, String data) {
			this.token = token;
			this.data = data;
			// Google Play returns a Base64 RSA signature made with the developer's key, but this
			// UUID of the data bytes will not verify against a real public key.
			this.signature = UUID.nameUUIDFromBytes(data.getBytes()).toString();
		}
	}

	public BillingStore(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String id, String title, String description, String price,
			long priceMicros, String currency) throws JSONException {
		products.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price).put("price_amount_micros", priceMicros)
				.put("price_currency_code", currency));
	}

	public synchronized void setUnavailable(boolean unavailable) {
		this.unavailable = unavailable;
	}

	public synchronized Intent pay(String sku) throws JSONException {
		Intent result = new Intent();
		int code = check(sku);
		result.putExtra("RESPONSE_CODE", code);
		if (code == OK) {
			String token = UUID.randomUUID().toString();
			// Google Play's purchase data also carries purchaseTime and developerPayload, and the
			// payload given to getBuyIntent is dropped here.
			String data = new JSONObject().put("orderId", "order." + token).put("packageName", context.getPackageName())
					.put("productId", sku).put("purchaseState", 0).put("purchaseToken", token).toString();
			Purchase purchase = new Purchase(token, data);
			owned.put(sku, purchase);
			result.putExtra("INAPP_PURCHASE_DATA", purchase.data);
			result.putExtra("INAPP_DATA_SIGNATURE", purchase.signature);
		}
		return result;
	}

	private int status() {
		return unavailable ? BILLING_UNAVAILABLE : OK;
	}

	private int check(String sku) {
		if (unavailable) {
			return BILLING_UNAVAILABLE;
		}
		if (!products.containsKey(sku)) {
			return ITEM_UNAVAILABLE;
		}
		return owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return status();
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", status());
		if (!unavailable) {
			ArrayList<String> details = new ArrayList<>();
			for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (products.containsKey(id)) {
					details.add(products.get(id).toString());
				}
			}
			answer.putStringArrayList("DETAILS_LIST", details);
		}
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		int code = check(sku);
		answer.putInt("RESPONSE_CODE", code);
		if (code == OK) {
			Intent buy = new Intent(ACTION_BUY).putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", status());
		if (!unavailable) {
			ArrayList<String> skus = new ArrayList<>();
			ArrayList<String> data = new ArrayList<>();
			ArrayList<String> signatures = new ArrayList<>();
			for (Map.Entry<String, Purchase> e : owned.entrySet()) {
				skus.add(e.getKey());
				data.add(e.getValue().data);
				signatures.add(e.getValue().signature);
			}
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		}
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (unavailable) {
			return BILLING_UNAVAILABLE;
		}
		for (Iterator<Purchase> i = owned.values().iterator(); i.hasNext();) {
			if (i.next().token.equals(purchaseToken)) {
				i.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}
}
