/*
 * Parses the store's purchase JSON into product id, developer payload and purchase token. Fields
 * are read with optString, so a missing field does not throw; only text that is not a JSON object
 * raises JSONException.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String getToken() { return mToken; }
}
