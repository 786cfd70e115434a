/*
 * Wraps static BillingService calls behind listener callbacks. startSetup, queryInventoryAsync and
 * consumeAsync post their work to a main-looper Handler, so the store call and the listener both
 * run on the main thread after the caller returns. launchPurchaseFlow stores one request code and
 * listener, and handleActivityResult answers and clears them. Inventory queries cover in-app items
 * only. Each builds an Inventory from the owned purchases and, on request, the product details.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store's in-app billing service: setup, inventory (owned purchases and product
 * details), the purchase flow and consumption. Results reach the listeners on the main thread.
 *
 * The purchase flow starts the store's purchase screen for a result; the activity that launched it
 * must pass its onActivityResult on to handleActivityResult.
 */
public class IabHelper {
    /**
     * 0 is the store's success code. The negative codes are produced by this class: -1002 when a
     * purchase or details string will not parse as JSON, and -1005 when the purchase screen
     * returns anything but RESULT_OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Only ITEM_TYPE_INAPP is used for queries, purchases and consumption. ITEM_TYPE_SUBS is used
     * only for the support check during setup.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Messages reach Log.d under mDebugTag only after enableDebugLogging(true).
     */
    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    Context mContext;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread made the
     * call.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    boolean mSetupDone = false;
    /**
     * Stays false until setup succeeds and the subscription check also returns 0.
     */
    boolean mSubscriptionsSupported = false;

    // The purchase in flight, answered through handleActivityResult
    int mRequestCode;
    /**
     * Only one purchase can be pending: a second launchPurchaseFlow overwrites the first one's
     * request code and listener.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key would verify the store's purchase signatures; the store service here does not
     * sign purchases, so it is not used.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than the caller's, so the helper holds no
        // activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = mContext.getPackageName();
                // If this check returns a non-zero code, say 3, the listener receives a failed
                // IabResult carrying 3, and the subscription flag stays false.
                int response = BillingService.isBillingSupported(packageName, ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing support."));
                    return;
                }
                // A failed subscription check does not fail setup. It only leaves
                // subscriptionsSupported() returning false.
                mSubscriptionsSupported = BillingService.isBillingSupported(packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                mSetupDone = true;
                logDebug("Setup successful. Subscriptions supported: " + mSubscriptionsSupported);
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // inv stays null when the query throws, so listeners must check the result before
                // reading the inventory.
                Inventory inv = null;
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // queryInventory blocks. It is called inside the posted Runnable, which is why
                    // the listener is called on the main thread.
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Throws IabException with the store's code when a bundle is not OK, or with
     * IABHELPER_BAD_RESPONSE when a purchase or details string will not parse as JSON.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        String packageName = mContext.getPackageName();
        Inventory inv = new Inventory();
        try {
            Bundle owned = BillingService.getPurchases(packageName, ITEM_TYPE_INAPP);
            checkResponse(owned, "Error refreshing inventory (querying owned items).");
            for (String purchaseData : owned.getStringArrayList(BillingService.PURCHASE_DATA_LIST)) {
                // Purchases are keyed by product id, so a later purchase of the same product
                // replaces an earlier one.
                inv.addPurchase(new Purchase(purchaseData));
            }

            if (querySkuDetails) {
                // moreSkus names the products whose details are requested.
                Bundle details = BillingService.getSkuDetails(packageName, ITEM_TYPE_INAPP, moreSkus);
                checkResponse(details, "Error refreshing inventory (querying prices of items).");
                for (String skuDetails : details.getStringArrayList(BillingService.DETAILS_LIST)) {
                    inv.addSkuDetails(new SkuDetails(skuDetails));
                }
            }
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        logDebug("Inventory refreshed.");
        return inv;
    }

    private void checkResponse(Bundle bundle, String message) throws IabException {
        // Bundle.getInt returns 0 for an absent key, so a bundle without a response code passes as
        // OK.
        int response = bundle.getInt(BillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, message);
        }
    }

    /**
     * Starts the store's purchase screen for a result with requestCode; extraData comes back as
     * the purchase's developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buyIntentBundle = BillingService.getBuyIntent(act, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(BillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }

        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        // These are stored only once the buy intent is ready. The failure path above answers the
        // listener directly and leaves any pending purchase untouched.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable(BillingService.BUY_INTENT), requestCode);
    }

    /**
     * Returns false when the result is not the purchase flow's, so the activity handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means nothing is pending, for example because this result was already
        // handled.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so a repeated result with the same code returns false.
        mPurchaseListener = null;

        logDebug("Purchase result: " + resultCode);
        // Any result other than RESULT_OK is reported as IABHELPER_USER_CANCELLED, including a
        // back press, which yields RESULT_CANCELED.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }

        // A missing response-code extra defaults to 0, so only an explicit non-zero code counts as
        // a store error here.
        int responseCode = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
            return true;
        }

        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(data.getStringExtra(BillingService.PURCHASE_DATA)));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Consumes by purchase token. The listener gets the same Purchase back together
                // with the outcome.
                int response = BillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
                IabResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(response, "Error consuming sku " + purchase.getSku());
                logDebug(result.getMessage());
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
