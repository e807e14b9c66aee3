/*
 * Wraps IabHelper for the shop and turns its listener results into the success and failure
 * callbacks of Callbacks. Setup starts in the constructor. Later calls reach the store through
 * mHelper, whose queries and consumption run on a background thread and answer on the main thread.
 * A purchase's outcome reaches buyItem's callback once mHelper.handleActivityResult is called with
 * the matching request code. closeConnection releases the helper at the end.
 */
package com.application.xeropan.billing;

import android.app.Activity;

import com.application.xeropan.billing.tools.Callbacks.BillingCallback;
import com.application.xeropan.billing.tools.Callbacks.ConsumeCallbac;
import com.application.xeropan.billing.tools.Callbacks.PricesCallback;
import com.application.xeropan.billing.tools.Callbacks.SimpleCallback;
import com.application.xeropan.billing.tools.IabException;
import com.application.xeropan.billing.tools.IabHelper;
import com.application.xeropan.billing.tools.IabResult;
import com.application.xeropan.billing.tools.Inventory;
import com.application.xeropan.billing.tools.Purchase;
import com.application.xeropan.billing.tools.SkuDetails;

import java.util.HashMap;
import java.util.List;

/**
 * The shop's in-app billing: sets up the connection to the store, reads prices, buys and consumes
 * coin packages and lists the purchases not consumed yet. The hosting activity hands the purchase
 * request's results (PURCHASE_REQUEST_CODE) to mHelper.handleActivityResult.
 */
public class InAppBilling {

    /**
     * The request code that buyItem hands to the purchase flow and that handleActivityResult
     * compares with the incoming request code.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;

    public IabHelper mHelper;
    private Activity activity;

    /**
     * The callback hears whether the store can be used.
     */
    public InAppBilling(Activity activity, String base64PublicKey, final BillingCallback<IabResult> callback) {
        this.activity = activity;
        mHelper = new IabHelper(activity, base64PublicKey);
        // IabHelper posts the setup answer to the main thread, so the callback runs after this
        // constructor has returned and mHelper is already assigned.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // On success, the same IabResult is passed both as the result and as the
                    // produced object.
                    callback.success(result, result);
                } else {
                    callback.failure(result);
                }
            }
        });
    }

    /**
     * The store's details of each sku, by sku; a sku the store does not sell maps to null.
     */
    public void getProductDetails(final List<String> skus, final PricesCallback<HashMap<String, SkuDetails>> callback) {
        mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // On failure the callback gets no details at all, not even a partial map.
                if (result.isFailure()) {
                    callback.failure();
                    return;
                }
                HashMap<String, SkuDetails> details = new HashMap<>();
                // The map holds one entry for each sku asked for, in the order of the given list.
                for (String sku : skus) {
                    details.put(sku, inventory.getSkuDetails(sku));
                }
                callback.success(details);
            }
        });
    }

    public void buyItem(String sku, final BillingCallback<Purchase> callback) {
        // The empty string is passed as the purchase's extra data.
        mHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    callback.success(result, purchase);
                } else {
                    callback.failure(result);
                }
            }
        }, "");
    }

    public void consumeItem(Purchase purchase, final ConsumeCallbac<IabException> callback) {
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    callback.success();
                } else {
                    // The failed IabResult is wrapped in an IabException, whose getResult gives
                    // back the code.
                    callback.failure(new IabException(result));
                }
            }
        });
    }

    /**
     * The purchases bought and not consumed yet.
     */
    public void getPurchasedItems(final SimpleCallback<Inventory> callback) {
        // false skips the details query, and with no sku list only the owned purchases are
        // returned.
        mHelper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isSuccess()) {
                    callback.success(inventory);
                } else {
                    callback.failure();
                }
            }
        });
    }

    public void closeConnection() {
        // Clears the helper's service and the pending purchase listener.
        mHelper.dispose();
    }
}
