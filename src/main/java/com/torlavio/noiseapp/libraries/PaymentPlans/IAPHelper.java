/*
 * Runs an in-app billing purchase for one product id. The constructor starts billing setup
 * asynchronously. On success the inventory is queried: an owned purchase whose payload verifies is
 * consumed, and otherwise the product's details are kept for showProductDetails. Purchases carry a
 * payload built from the signed-in user id and the SKU, checked again on completion, and a
 * verified purchase is reported to the server as a new or renewed payment transaction. Calling
 * showProductDetails before the inventory query returns gives a dialog without title or price.
 */
package com.torlavio.noiseapp.libraries.PaymentPlans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.libraries.Api.ApiCallback;
import com.torlavio.noiseapp.libraries.Api.ApiErrorResponse;
import com.torlavio.noiseapp.libraries.Api.ApiFactory;
import com.torlavio.noiseapp.libraries.Api.ApiResponse;
import com.torlavio.noiseapp.libraries.Api.ApiSuccessResponse;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.PaymentPlans.util.IabHelper;
import com.torlavio.noiseapp.libraries.PaymentPlans.util.IabResult;
import com.torlavio.noiseapp.libraries.PaymentPlans.util.Inventory;
import com.torlavio.noiseapp.libraries.PaymentPlans.util.Purchase;
import com.torlavio.noiseapp.libraries.PaymentPlans.util.SkuDetails;
import com.torlavio.noiseapp.libraries.Utils;
import com.torlavio.noiseapp.models.PaymentTransaction;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class IAPHelper {

	private final static String TAG = "IAPHelper";
	/**
	 * Passed to launchPurchaseFlow to tag the result of the purchase screen.
	 */
	private static final int RC_REQUEST = 10001; // request code for the purchase flow

	private List<String> products;
	/**
	 * Stays null until the inventory query finishes without finding a verified owned purchase.
	 */
	private SkuDetails productDetails;

	private IabHelper mHelper;
	private Activity activity;
	private String productId;

	/**
	 * Only ever set to true, after a successful purchase; nothing in this class resets it.
	 */
	private boolean isSavingPaymentTransaction = false;

	public IAPHelper(Activity activity, String productId) {
		this.activity = activity;
		this.productId = productId;

		setupIab();
	}

	private void setupIab() {

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				if (mHelper == null) return;

				products = new ArrayList<>();
				products.add(getProductId());

				// mGotInventoryListener receives the result for this single-product list.
				mHelper.queryInventoryAsync(true, products, mGotInventoryListener);
			}
		});
	}


	public void purchaseProduct() {
		// Without subscription support nothing happens and no message is shown.
		if (mHelper.subscriptionsSupported()) {
			mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
					mPurchaseFinishedListener, generatePurchasePayload(getProductId()));
		}
	}

	/**
	 * The payload is the decimal hashCode of the user id followed by the SKU; for example, user 42
	 * buying personaldiary hashes the string 42personaldiary.
	 */
	private String generatePurchasePayload(String sku) {
		String s = Integer.toString(Auth.getCurrentUser(activity).getId()) + sku;
		return Integer.toString(s.hashCode());
	}


	private boolean verifyPurchasePayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		// Recomputed from the user signed in now, so a purchase made under another user's id does
		// not verify.
		return generatePurchasePayload(purchase.getSku()).equals(payload);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Log.d(TAG, "Problem querying inventory: " + result);
				return;
			}

			Purchase purchase = inventory.getPurchase(getProductId());

			// Consuming a verified owned purchase makes the product buyable again; the early
			// return leaves productDetails null.
			if (purchase != null && verifyPurchasePayload(purchase)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				return;
			}

			productDetails = inventory.getSkuDetails(getProductId());
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null) {
				return;
			}

			// The failure test comes first, so verification only runs on a successful result.
			if (result.isFailure() || !verifyPurchasePayload(purchase)) {
				// Handle error
				productPurchaseFailure();
				return;
			}

			productPurchaseSuccess();
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			}
		}
	};

	public void showProductDetails() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		SkuDetails details = getProductDetails();

		if (details != null) {
			// Drops the app-name suffix from the store title.
			builder.setTitle(details.getTitle().replace("(The Noise App)", ""));
			builder.setMessage(details.getPrice() + "\n\n" + details.getDescription());
		}

		if (mHelper.subscriptionsSupported()) {
			builder.setPositiveButton(R.string.PURCHASE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					purchaseProduct();
				}
			});

			builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		} else {
			// Replaces any price and description message set above.
			builder.setMessage("No Purchase Privileges");

			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}

		builder.show();
	}

	private String getProductId() {
		return productId;
	}

	private SkuDetails getProductDetails() {
		return productDetails;
	}

	private void savePaymentTransaction() {
		Realm realm = Realm.getDefaultInstance();
		// The current user's stored transaction decides the call: none means a create request, and
		// an existing one means an update with its id.
		PaymentTransaction paymentTransaction = realm.where(PaymentTransaction.class)
				.equalTo("userId", Auth.getCurrentUser(activity).getId())
				.findFirst();

		if (paymentTransaction == null) {
			// This is the first payment transaction
			ApiFactory.INSTANCE.paymentTransactionApi(activity).postCreatePaymentTransaction()
					.enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
						@Override
						public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
							showPurchaseSuccessDialog();
						}

						@Override
						public void failure(ApiErrorResponse response) { }
					});
		} else {
			// Renew payment
			ApiFactory.INSTANCE.paymentTransactionApi(activity).putUpdatePaymentTransaction(paymentTransaction.getId())
					.enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
						@Override
						public void success(ApiSuccessResponse<ApiResponse<JsonObject>> response) {
							showPurchaseSuccessDialog();
						}

						@Override
						public void failure(ApiErrorResponse response) { }
					});
		}

		realm.close();
	}

	private void showPurchaseSuccessDialog() {
		Utils.showDialog(activity, R.string.PURCHASE_SUCCEEDED, R.string.PURCHASE_SUCCEEDED_MESSAGE);
	}

	private void productPurchaseSuccess() {
		savePaymentTransaction();
		// The flag is set as soon as the request is queued, not when the server answers.
		setIsSavingPaymentTransaction();
	}

	private void productPurchaseFailure() {
		Utils.showDialog(activity, R.string.PURCHASE_FAILED, R.string.PURCHASE_FAILED_MESSAGE);
	}

	public IabHelper getIabHelper() {
		return mHelper;
	}

	private void setIsSavingPaymentTransaction() {
		isSavingPaymentTransaction = true;
	}

	public boolean isSavingPaymentTransaction() {
		return isSavingPaymentTransaction;
	}
}
