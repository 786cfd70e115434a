// Stand-in for the Play Store's purchase screen (the Play Store is not on these machines): it
// finishes at once with the purchase's result, paid only when a test has called
// BillingService.completeNextPurchase(), else cancelled as when the user backs out.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String purchaseData = BillingService.purchase(
                request.getStringExtra(BillingService.EXTRA_PACKAGE_NAME),
                request.getStringExtra(BillingService.EXTRA_SKU),
                request.getStringExtra(BillingService.EXTRA_DEVELOPER_PAYLOAD));
        Intent result = new Intent();
        if (purchaseData != null) {
            result.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
            result.putExtra(BillingService.PURCHASE_DATA, purchaseData);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
