/*
 * Runs in-app billing calls against InAppBillingService and reports each outcome as an IabResult,
 * with the service's code or one of the helper's own negative codes. Setup checks support, and the
 * purchase flow records one pending request code and listener and then feeds the answer to
 * handleActivityResult. Inventory queries and consumption block, and their async forms run them on
 * a new thread. Every async result is posted through the main-looper handler, and a bundle or
 * intent that carries no response code counts as OK.
 */
package com.application.xeropan.billing.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, product details, purchases,
 * owned purchases and consumption. Queries and consumption run off the main thread; every
 * listener is called on the main thread. The purchase JSON is not checked here: the server checks
 * each purchase before it credits it.
 */
public class IabHelper {

    /**
     * The service's success code. Service codes are 0 or more, while the helper's own codes below
     * are negative, so the two never collide.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Codes made by the helper itself, for failures the service does not report: bad or unparsable
     * data, a cancelled screen, an unexpected result code and a missing purchase token.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Only one-time in-app products are handled; every service call here passes this type.
     */
    public static final String ITEM_TYPE_INAPP = InAppBillingService.ITEM_TYPE_INAPP;

    /**
     * Sent with each service call as the billing API version.
     */
    private static final int API_VERSION = 3;

    /**
     * Splitting on "/" gives 9 entries, where index n describes service code n; getResponseDesc
     * relies on that order.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = (
            "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                    + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context context;
    private InAppBillingService service;
    /**
     * Bound to the main looper, so every listener posted through it runs on the main thread,
     * whichever thread made the call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The state of the one pending purchase. A new launchPurchaseFlow replaces both values, so
     * only the latest purchase can be answered.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The app's public key is taken as the store's helpers take it; the purchases are checked by
     * the server, not against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, and only its package name is used, in every service
        // call.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = InAppBillingService.getInstance();
        // The support check runs on the calling thread; only the listener call is deferred.
        final int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        // Posting means the listener never runs inside startSetup, even when startSetup is called
        // on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } else {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
            }
        });
    }

    public void dispose() {
        // After this, handleActivityResult returns false, because there is no pending listener
        // left.
        service = null;
        purchaseListener = null;
    }

    /**
     * Buys the sku. The result reaches the listener through handleActivityResult with this
     * request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        final Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = getResponseCodeFromBundle(buyIntentBundle);
        // A refused buy request calls the listener at once, on the calling thread and not posted,
        // and nothing is left pending.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // Stored before posting, so the posted handleActivityResult finds a matching code and a
        // pending listener.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        // The stand-in store shows no purchase screen: the screen's answer comes in the bundle and
        // is handled as the screen's activity result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, buyIntentBundle.getInt(InAppBillingService.BUY_RESULT_CODE),
                        (Intent) buyIntentBundle.getParcelable(InAppBillingService.BUY_RESULT));
            }
        });
    }

    /**
     * Handles the purchase screen's result. False when it is not the result of the purchase
     * started last.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code, or when there is no pending purchase, so the
        // caller can handle the result itself.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a repeated result with the same code returns false.
        // It also keeps from wiping out a new purchase that the listener may start.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        // Only this branch yields a purchase. For example, RESULT_OK with response 0 and purchase
        // JSON present gives "Success" with the parsed Purchase.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                // JSON that Purchase cannot parse is reported as IABHELPER_BAD_RESPONSE, not
                // thrown.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen finished, but the service reported an error. Its own code is passed on;
            // for example, 7 is described as "Item Already Owned".
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen is reported with the helper's -1005, not with a service code.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // Any other result code from the screen ends up here.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The owned purchases and, with querySkuDetails, the details of the skus given.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws IabException {
        Inventory inventory = new Inventory();
        // The null continuation token asks for the first set of owned purchases, and this method
        // makes only this one call.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCodeFromBundle(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> purchaseDataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        // The data and signature lists match by index, so entry i of each describes the same
        // purchase. Any entry that cannot be parsed aborts the whole query.
        for (int i = 0; i < purchaseDataList.size(); i++) {
            try {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
            }
        }
        // Details are asked for only when requested and when there is at least one sku; otherwise
        // the inventory holds owned purchases only.
        if (querySkuDetails && skus != null && !skus.isEmpty()) {
            Bundle query = new Bundle();
            // Copied because the Bundle takes an ArrayList, while callers may pass any List.
            query.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<>(skus));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            response = getResponseCodeFromBundle(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                try {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing sku details.");
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so two queries can run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, skus);
                } catch (IabException e) {
                    // On failure, the listener gets the exception's result with a null inventory.
                    // Otherwise it gets the success result that was set above.
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                // The outcome is computed on the worker thread, but the listener runs on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned purchase, so it can be bought again.
     */
    public void consume(Purchase purchase) throws IabException {
        String token = purchase.getToken();
        // An empty or missing token fails with IABHELPER_MISSING_TOKEN before the service is
        // called.
        if (token == null || token.equals("")) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        // Consuming frees the sku to be bought again. Any code other than 0 is thrown with that
        // code.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public static String getResponseDesc(int code) {
        // Service codes index the table directly. For example, 3 gives "3:Billing Unavailable".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return RESPONSE_DESCRIPTIONS[code];
        }
        // Helper codes get fixed texts prefixed with the code. For example, -1005 gives
        // "-1005:User cancelled".
        if (code == IABHELPER_BAD_RESPONSE) {
            return code + ":Bad response received";
        } else if (code == IABHELPER_USER_CANCELLED) {
            return code + ":User cancelled";
        } else if (code == IABHELPER_UNKNOWN_PURCHASE_RESPONSE) {
            return code + ":Unknown purchase response";
        } else if (code == IABHELPER_MISSING_TOKEN) {
            return code + ":Missing token";
        }
        // Any other code, such as 42 or -1, gives "<code>:Unknown".
        return code + ":Unknown";
    }

    private int getResponseCodeFromBundle(Bundle bundle) {
        // A bundle without a response code is read as OK, so the call is treated as a success.
        return bundle.getInt(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }

    private int getResponseCodeFromIntent(Intent intent) {
        return intent.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }
}
