// Stand-in for the Play Store's in-app billing service (com.android.vending.billing, the service
// the app's IabHelper talks to; the Play Store is not on these machines). It holds the product
// catalogue, the purchases owned and their consumption, in memory, answering with the store's JSON.
// It answers unpaid: a purchase attempt ends cancelled unless a test has called
// completeNextPurchase().
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String BUY_INTENT = "BUY_INTENT";

    static final String EXTRA_PACKAGE_NAME = "packageName";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    /** The store's products by id (title with the app's name, as the store shows it). */
    private static final Map<String, Map<String, Object>> CATALOGUE = new HashMap<>();

    static {
        Map<String, Object> personalDiary = new HashMap<>();
        personalDiary.put("productId", "personaldiary");
        personalDiary.put("type", "inapp");
        personalDiary.put("title", "Personal diary reports (The Noise App)");
        personalDiary.put("price", "£4.99");
        personalDiary.put("description", "More reports for your personal noise diary.");
        CATALOGUE.put("personaldiary", personalDiary);
    }

    /** Purchases owned and not yet consumed. */
    private static final List<Map<String, Object>> owned = new ArrayList<>();

    private static boolean completeNextPurchase = false;

    private BillingService() {
    }

    /** For tests only: the next purchase attempt is paid instead of ending cancelled. */
    public static void completeNextPurchase() {
        completeNextPurchase = true;
    }

    /** For tests only: forgets the purchases owned and a pending completeNextPurchase(). */
    public static void reset() {
        owned.clear();
        completeNextPurchase = false;
    }

    public static int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    public static Bundle getSkuDetails(String packageName, String type, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            Map<String, Object> product = CATALOGUE.get(sku);
            if (product != null && product.get("type").equals(type)) {
                details.add(new JSONObject(product).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(DETAILS_LIST, details);
        return response;
    }

    public static Bundle getPurchases(String packageName, String type) {
        ArrayList<String> purchases = new ArrayList<>();
        for (Map<String, Object> purchase : owned) {
            if (purchase.get("packageName").equals(packageName)
                    && CATALOGUE.get(purchase.get("productId")).get("type").equals(type)) {
                purchases.add(new JSONObject(purchase).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(PURCHASE_DATA_LIST, purchases);
        return response;
    }

    /** Holds under BUY_INTENT the intent of the store's purchase screen, which ends with the purchase's result. */
    public static Bundle getBuyIntent(Context context, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        Map<String, Object> product = CATALOGUE.get(sku);
        if (product == null || !product.get("type").equals(type)) {
            response.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        } else if (findOwned(packageName, "productId", sku) != null) {
            response.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        } else {
            response.putInt(RESPONSE_CODE, RESULT_OK);
            response.putParcelable(BUY_INTENT, new Intent(context, PurchaseActivity.class)
                    .putExtra(EXTRA_PACKAGE_NAME, packageName)
                    .putExtra(EXTRA_SKU, sku)
                    .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload));
        }
        return response;
    }

    /** The purchase's data when it is paid, null when it ends unpaid. */
    static String purchase(String packageName, String sku, String developerPayload) {
        if (!completeNextPurchase) {
            return null;
        }
        completeNextPurchase = false;
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("orderId", "GPA." + UUID.randomUUID());
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        owned.add(purchase);
        return new JSONObject(purchase).toString();
    }

    public static int consumePurchase(String packageName, String purchaseToken) {
        Map<String, Object> purchase = findOwned(packageName, "purchaseToken", purchaseToken);
        if (purchase == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(purchase);
        return RESULT_OK;
    }

    private static Map<String, Object> findOwned(String packageName, String key, String value) {
        for (Map<String, Object> purchase : owned) {
            if (purchase.get("packageName").equals(packageName) && purchase.get(key).equals(value)) {
                return purchase;
            }
        }
        return null;
    }
}
