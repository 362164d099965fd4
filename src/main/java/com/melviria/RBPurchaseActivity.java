/*
 * Connects the activity to the store's in-app billing service (API version 3) and passes
 * purchases, restores, consumption and product details between that service and native code
 * through the native methods declared below. Setup waits until the service binding arrives and
 * billing is reported as supported, then resumes pending consumptions and calls PurchaseInit. A
 * purchase starts a buy intent under a random request code, and onActivityResult maps that code
 * back to the SKU, keeps the purchase by signature and reports it. FinishPurchase later looks up
 * the signature and, for consumable items, keeps the token in the "gpb" preferences until a
 * background thread has consumed it.
 */
package com.melviria;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.chartboost.sdk.Tracking.CBAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Extends the ad activity, so one activity instance carries both the ad and the billing code.
 */
public class RBPurchaseActivity extends RBSupersonicActivity
{
    static private final String TAG = "rb-app";

    /**
     * Bundle keys and values of the billing service protocol; they must match the strings the
     * store service reads and writes, so they are not free to rename.
     */
    static public final String RESPONSE_CODE = "RESPONSE_CODE";

    static public final String GET_SKU_DETAILS_ITEM_TYPE_LIST   = "ITEM_TYPE_LIST";
    static public final String GET_SKU_DETAILS_ITEM_LIST        = "ITEM_ID_LIST";
    static public final String RESPONSE_GET_SKU_DETAILS_LIST    = "DETAILS_LIST";

    static public final String ITEM_TYPE_INAPP = "inapp";
    static public final String ITEM_TYPE_SUBS  = "subs";

    /**
     * Codes read from RESPONSE_CODE; of these, only OK and ITEM_ALREADY_OWNED get their own branch
     * below, and every other code is handled as a plain failure.
     */
    static public final int BILLING_RESPONSE_RESULT_OK = 0;
    static public final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static public final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static public final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static public final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    static public final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static public final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static public final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    static public final String INAPP_CONTINUATION_TOKEN                = "INAPP_CONTINUATION_TOKEN";
    static public final String RESPONSE_INAPP_ITEM_LIST                = "INAPP_PURCHASE_ITEM_LIST";
    static public final String RESPONSE_INAPP_PURCHASE_DATA_LIST       = "INAPP_PURCHASE_DATA_LIST";
    static public final String RESPONSE_INAPP_SIGNATURE_LIST           = "INAPP_DATA_SIGNATURE_LIST";

    static public final String RESPONSE_BUY_INTENT                     = "BUY_INTENT";
    static public final String RESPONSE_INAPP_PURCHASE_DATA            = "INAPP_PURCHASE_DATA";
    static public final String RESPONSE_INAPP_SIGNATURE                = "INAPP_DATA_SIGNATURE";

    /**
     * Set by mServiceConn when the binding arrives and cleared on disconnect; the public entry
     * points test it for null before starting billing work.
     */
    private IInAppBillingService mService;
    /**
     * Request code to decorated SKU for every buy intent still open, so onActivityResult can tell
     * its own results apart and recover which item was bought.
     */
    private Map <Integer,String> mRequestIds;
    private Random mIdGen;
    /**
     * Purchases already reported to native code but not yet finished, keyed by signature;
     * synchronized because the restore thread writes it while the UI thread reads and removes
     * entries in FinishPurchase.
     */
    private Map <String,PurchaseData> mSignatureToData;
    /**
     * Product details keyed by undecorated SKU, filled by the GetProductsInfo thread and read by
     * ReportChartboostInApp; both sides lock on the map itself.
     */
    private Map <String,ProductInfo> mProductsInfo;
    /**
     * Purchase tokens whose consumption is not yet confirmed, mirrored to "to_consume" in the
     * "gpb" preferences so they survive a restart; every access synchronizes on the set itself.
     */
    private Set <String> mConsumingPurchases;
    /**
     * Volatile because background restore threads clear it while the UI thread reads it;
     * StartPurchase and PowerfulRestorePurchases refuse to start while it is set.
     */
    private volatile boolean mOperationInProgress = false;
    /**
     * Makes Initialize do its setup once, and only after billing has been confirmed as supported;
     * a failed attempt leaves it false so the next lifecycle call retries.
     */
    private boolean mInitialized = false;

    /**
     * Lets inner classes such as PurchaseData reach the native IsConsumable; set in onCreate and
     * cleared in onDestroy.
     */
    public RBPurchaseActivity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;

        mRequestIds = new TreeMap<Integer,String>();
        mSignatureToData = Collections.synchronizedMap(new TreeMap<String,PurchaseData>());
        mProductsInfo = new TreeMap<String,ProductInfo>();
        mConsumingPurchases = new TreeSet<String>();
        mIdGen = new Random();

        // Tokens left unconsumed by an earlier run are copied into the activity's own set; they
        // are consumed once Initialize succeeds and calls StartConsumation.
        SharedPreferences prefs = getSharedPreferences("gpb", MODE_PRIVATE);
        if (prefs.contains("to_consume"))
        {
            mConsumingPurchases.addAll(prefs.getStringSet("to_consume", mConsumingPurchases));
        }

        // Binds explicitly to the store package; binding completes asynchronously, so the
        // Initialize call below normally finds no service yet and onServiceConnected calls it
        // again.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        Initialize();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mServiceConn != null)
            unbindService(mServiceConn);

        activity = null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart and onResume retry setup; once mInitialized is true these calls do nothing.
        Initialize();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Initialize();
    }

    /**
     * Implemented in native code; PurchaseComplete is the single result channel for purchases and
     * restores, and every failure passes null signature and data with success false.
     */
    native private void PurchaseInit(Class _this_activity, String _store_name);
    native private void PurchaseComplete(String _sku, String _signature, String _data, boolean _success, String _message);
    native private void GetInfoData(String _sku, String _title, String _description, String _price, double _fprice, String _currency);
    native private void GetInfoComplete();
    native public boolean IsConsumable(String _sku);
    native private String getNoItemsRestored();

    private void Initialize()
    {
        try
        {
            if (!mInitialized)
            {
                Log.i(TAG, "Try to init purchase");
                // Billing must exist and report in-app items as supported for API version 3;
                // otherwise only logs are written and mInitialized stays false.
                if (mService == null || mService.isBillingSupported(3, getPackageName(), ITEM_TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK)
                {
                    Log.i(TAG, "Failed init purchase.");
                    Log.i(TAG, "Service " + (mService == null ? "null" : "initialized"));
                    if (mService != null)
                        Log.i(TAG, "Billing response = " + mService.isBillingSupported(3, getPackageName(), ITEM_TYPE_INAPP));
                }
                else
                {
                    Log.i(TAG, "Init purchase");
                    // Pending consumptions restart before native code is told the store is ready.
                    StartConsumation();
                    PurchaseInit(getClass(), "google");
                    mInitialized = true;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the package name and the following dot without checking that prefix; with package
     * "com.example.game", "com.example.game.gems_10" becomes "gems_10", and an id shorter than the
     * package name makes substring throw.
     */
    private String Undecorate(String _sku)
    {
        String bundle = getPackageName();
        return _sku.substring(bundle.length() + 1);
    }

    /**
     * Inverse of Undecorate: "gems_10" becomes "com.example.game.gems_10" for the same package.
     */
    private String Decorate(String _sku)
    {
        return getPackageName() + "." + _sku;
    }

    /**
     * Re-reports owned consumable items that are not already being consumed, without any dialog,
     * so they can be finished.
     */
    public void CheckIncompletedPurchases()
    {
        PowerfulRestorePurchases(false, true, null);
    }

    public void StartPurchase(String _id)
    {
        String sku = Decorate(_id);
        // A second operation is refused at once with an empty message rather than queued.
        if (mOperationInProgress)
        {
            Log.w(TAG, "StartPurchase: Another operation in progress");
            PurchaseComplete(_id, null, null, false, "");
            return;
        }

        if (mService != null)
        {
            try
            {
                // Every buy intent carries the same fixed developer payload.
                Bundle buy_intent_bundle = mService.getBuyIntent(3, getPackageName(), sku, ITEM_TYPE_INAPP, "devpayload");
                if (buy_intent_bundle.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK)
                {
                    PendingIntent pending_intent = buy_intent_bundle.getParcelable(RESPONSE_BUY_INTENT);
                    int request_id;
                    do
                    {
                        // Picks a code from 17000 to 17999 that no open request uses, so results
                        // from this class are distinguishable in onActivityResult.
                        request_id = mIdGen.nextInt(1000) + 17000;
                    }while (mRequestIds.containsKey(request_id));

                    // The code is recorded and the flag set right after launching, before any
                    // result can arrive on the UI thread.
                    startIntentSenderForResult(pending_intent.getIntentSender(), request_id, new Intent(), 0, 0, 0);
                    mRequestIds.put(request_id, sku);
                    mOperationInProgress = true;
                }
                else if (buy_intent_bundle.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                {
                    // An item already owned is restored instead, which reports success if it is
                    // found among owned purchases or the failure "Can't restore already owned
                    // item" otherwise.
                    RestoreOnly(_id);
                }
                else
                    PurchaseComplete(_id, null, null, false, "Can't create buy intent");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                PurchaseComplete(_id, null, null, false, "Can't start buy intent");
            }
        }
        else
            PurchaseComplete(_id, null, null, false, "Billing service are unavailable");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only codes issued by StartPurchase are handled here; any other result goes to the
        // superclass.
        if (mRequestIds.containsKey(requestCode))
        {
            String sku = Undecorate(mRequestIds.get(requestCode));
            mRequestIds.remove(requestCode);
            if (resultCode == RESULT_OK)
            {
                // A missing response code defaults to 0, which counts as OK.
                int responseCode = data.getIntExtra(RESPONSE_CODE, 0);
                String purchase_data = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String purchase_sig = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

                // If the purchase JSON cannot be parsed the token stays null and is stored that
                // way.
                String purchase_token = null;
                try
                {
                    JSONObject o = new JSONObject(purchase_data);
                    purchase_token = o.optString("purchaseToken");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (responseCode == BILLING_RESPONSE_RESULT_OK)
                {
                    // Kept by signature so the matching FinishPurchase call can find the token and
                    // consumability.
                    mSignatureToData.put(purchase_sig, new PurchaseData(sku, purchase_token, purchase_sig, purchase_data));
                    ReportChartboostInApp(sku, purchase_data, purchase_sig);
                    PurchaseComplete(sku, purchase_sig, purchase_data, true, "OK");
                }
                else
                {
                    PurchaseComplete(sku, null, null, false, "Failed");
                }
            }
            else
            {
                PurchaseComplete(sku, null, null, false, "Billing intent error");
            }

            // Cleared for every outcome of a tracked request, so a new purchase or restore may
            // start.
            mOperationInProgress = false;
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores every owned item and shows a dialog when nothing was restored.
     */
    public void RestorePurchases()
    {
        PowerfulRestorePurchases(true, false, null);
    }

    private void RestoreOnly(String _id)
    {
        PowerfulRestorePurchases(false, false, _id);
    }

    /**
     * Three modes: all items with the "nothing restored" dialog, only consumable items, or only
     * the one SKU in _restore_only; the flag is set here and cleared by the thread when it ends.
     */
    private void PowerfulRestorePurchases(final boolean _show_no_restore, final boolean _restore_only_consumable, final String _restore_only)
    {
        if (mService == null)
        {
            Log.w(TAG, "PowerfulRestorePurchases: service unavailable");
        }
        else if (mOperationInProgress)
        {
            Log.w(TAG, "PowerfulRestorePurchases: operation in progress");
        }
        else
        {
            mOperationInProgress = true;
            Thread restorator = new Thread()
            {
                public void run()
                {
                    boolean restored = false;
                    try
                    {
                        String continuationToken = null;
                        boolean first_call = true;
                        do
                        {
                            // Owned purchases arrive in pages; a non-null continuation token asks
                            // for the next page.
                            Bundle ownedItems = mService.getPurchases(3, getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                            int response = ownedItems.getInt(RESPONSE_CODE);
                            if (response == 0)
                            {
                                continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
                                ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                                ArrayList<String>  signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

                                for (int i = 0; i < ownedSkus.size(); ++i)
                                {
                                    // A single-item restore stops at its first match.
                                    if (_restore_only != null && restored)
                                        break;

                                    String sku = Undecorate(ownedSkus.get(i));
                                    String purchase_sig = signatureList.get(i);
                                    String purchase_data = purchaseDataList.get(i);

                                    String purchase_token = null;
                                    try
                                    {
                                        JSONObject o = new JSONObject(purchase_data);
                                        purchase_token = o.optString("purchaseToken");
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    PurchaseData data = new PurchaseData(sku, purchase_token, purchase_sig, purchase_data);

                                    // Tokens already queued for consumption are skipped so they
                                    // are not reported a second time.
                                    boolean in_consuming = false;
                                    synchronized (mConsumingPurchases)
                                    {
                                        in_consuming = mConsumingPurchases.contains(purchase_token);
                                    }

                                    // Skips an item when it is not the requested SKU, when only
                                    // consumables are wanted and it is not one, or when its token
                                    // is being consumed.
                                    if (!(_restore_only == null || _restore_only.equals(sku)) || (_restore_only_consumable && !data.is_consumable) || in_consuming)
                                        continue;

                                    mSignatureToData.put(data.signature, data);
                                    PurchaseComplete(sku, data.signature, data.data, true, "OK. Restored");
                                    restored = true;
                                }
                            }
                            // The dialog appears only when the first page restored nothing and no
                            // further page exists; with several pages it is never shown.
                            if (first_call && _show_no_restore && !restored && continuationToken == null)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        showNoItemsRestored();
                                    }
                                });
                            }
                            first_call = false;
                        } while (continuationToken != null && (_restore_only == null || !restored));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // A single-item restore that found nothing, including after an exception,
                    // reports failure for that SKU.
                    if (!restored && _restore_only != null)
                        PurchaseComplete(_restore_only, null, null, false, "Can't restore already owned item");

                    mOperationInProgress = false;
                }
            };
            restorator.start();
        }
    }

    /**
     * Unknown signatures are ignored; non-consumable purchases are only forgotten.
     */
    public void FinishPurchase(String _purchase_signature)
    {
        if (mSignatureToData.containsKey(_purchase_signature))
        {
            PurchaseData data = mSignatureToData.get(_purchase_signature);
            if (data.is_consumable)
            {
                // The token is saved before consumption starts, so a run that stops before the
                // store confirms retries it at the next successful Initialize.
                synchronized (mConsumingPurchases)
                {
                    mConsumingPurchases.add(data.token);
                    SaveConsumingState();
                }
                ConsumePurchase(data.token);
            }
            mSignatureToData.remove(_purchase_signature);
        }
    }

    /**
     * Starts one consuming thread per pending token; the lock is held only while threads are
     * launched, and each thread takes it again when removing its token.
     */
    private void StartConsumation()
    {
        synchronized (mConsumingPurchases)
        {
            Iterator <String> i = mConsumingPurchases.iterator();
            while (i.hasNext())
            {
                String token = i.next();
                ConsumePurchase(token);
            }
        }
    }

    /**
     * An exception, such as a remote failure or mService being null, ends the thread with the
     * token still pending.
     */
    private void ConsumePurchase(final String _token)
    {
        Thread revoker = new Thread()
        {
            public void run()
            {
                try
                {
                    // Retry once a second until the store accepts the consumption
                    while (mService.consumePurchase(3, getPackageName(), _token) != BILLING_RESPONSE_RESULT_OK)
                        try
                        {
                            sleep(1000);
                        } catch (Exception ex1)
                        {}

                    // The token leaves the pending set and preferences only after the store
                    // returns OK.
                    synchronized (mConsumingPurchases)
                    {
                        mConsumingPurchases.remove(_token);
                        SaveConsumingState();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
        revoker.start();
    }

    private void SaveConsumingState()
    {
        // Locks the set so it cannot change while written; the lock is reentrant, so callers
        // already holding it are fine, and commit writes before returning.
        synchronized (mConsumingPurchases)
        {
            SharedPreferences prefs = getSharedPreferences("gpb", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("to_consume", mConsumingPurchases);
            editor.commit();
        }
    }

    /**
     * Reports the purchase to analytics only when its details were loaded earlier by
     * GetProductsInfo; otherwise no event is sent.
     */
    private void ReportChartboostInApp(String _sku, String _data, String _signature)
    {
        ProductInfo info;
        synchronized (mProductsInfo)
        {
            info = mProductsInfo.get(_sku);
        }

        if (info != null)
        {
            try
            {
                CBAnalytics.trackInAppGooglePlayPurchaseEvent(info.title, info.description,
                        info.price, info.currency, info.sku, _data, _signature);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Queries details on a background thread, stores each product and forwards it to native code;
     * GetInfoComplete is called exactly once at the end, also on failure or without a service.
     */
    public void GetProductsInfo(final String [] _skus)
    {
        if (mService != null)
        {
            Thread requester = new Thread()
            {
                public void run()
                {
                    try
                    {
                        ArrayList<String> request_str = new ArrayList<String>();
                        for (String prod : _skus)
                            request_str.add(Decorate(prod));

                        Bundle request = new Bundle();
                        request.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, request_str);

                        Bundle products = mService.getSkuDetails(3, getPackageName(), ITEM_TYPE_INAPP, request);
                        for (String prod : products.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
                        {
                            JSONObject o = new JSONObject(prod);
                            String full_sku = o.optString("productId");
                            String sku = Undecorate(full_sku);
                            String title = o.optString("title");
                            String description = o.optString("description");
                            String price = o.optString("price");
                            // Prices come in millionths, so "990000" gives 0.99; a missing field
                            // makes parseDouble throw, which skips the remaining products.
                            double fprice = Double.parseDouble(o.optString("price_amount_micros")) / 1000000.0;
                            String currency = o.optString("price_currency_code");

                            synchronized (mProductsInfo)
                            {
                                mProductsInfo.put(sku, new ProductInfo(full_sku, title, description, price, currency));
                            }

                            GetInfoData(sku, title, description, price, fprice, currency);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    GetInfoComplete();
                }
            };
            requester.start();
        }
        else
        {
            GetInfoComplete();
        }
    }

    /**
     * Runs on the UI thread; the message text comes from native code.
     */
    private void showNoItemsRestored()
    {
        String title = getNoItemsRestored();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A new connection triggers setup; a disconnect clears mService but leaves mInitialized true.
     */
    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mService = IInAppBillingService.Stub.asInterface(service);
            Initialize();
        }
    };

    /**
     * Purchase record kept between delivery and FinishPurchase; consumability is asked of native
     * code once, at construction, through activity.
     */
    private class PurchaseData
    {
        public String sku;
        public String token;
        public String signature;
        public String data;
        public boolean is_consumable;

        public PurchaseData(String _sku, String _token, String _signature, String _data)
        {
            sku = null;
            token = null;
            signature = null;
            data = null;
            is_consumable = false;

            sku = _sku;
            token = _token;
            signature = _signature;
            data = _data;
            is_consumable = activity.IsConsumable(_sku);
        }
    }

    /**
     * sku holds the full decorated id while the map key is the undecorated one.
     */
    private class ProductInfo
    {
        public String sku;
        public String title;
        public String description;
        public String price;
        public String currency;

        public ProductInfo(String _sku, String _title, String _description, String _price, String _currency)
        {
            sku = null;
            title = null;
            description = null;
            price = null;
            currency = null;

            sku = _sku;
            title = _title;
            description = _description;
            price = _price;
            currency = _currency;
        }
    }
}
