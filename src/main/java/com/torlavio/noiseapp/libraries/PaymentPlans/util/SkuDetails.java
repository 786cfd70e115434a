/*
 * Parses one entry of the store's details list into product id, price, title and description, all
 * kept as strings. Fields are read with optString, so a missing one does not throw; only text that
 * is not a JSON object raises JSONException. Inventory keys these entries by getSku.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mTitle;
    String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }

    public String getPrice() { return mPrice; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }
}
