/* Stand-in for Google Play's in-app billing service (the Play Store app's IInAppBillingService,
 * version 3, which is not rebuilt here). It keeps the version 3 calls and answers: it lists the
 * details (prices) of the products below, and it answers every purchase as the store's purchase
 * screen does when the user does not pay (USER_CANCELED), so nothing is ever owned or consumed.
 * Nothing here answers paid: install() is the one seam through which test code puts a service of
 * its own in this one's place. The store has no screen here: getBuyIntent hands the purchase
 * screen's answer back in its bundle, under BUY_RESULT_CODE (the activity result) and BUY_RESULT
 * (the result intent). */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_RESULT = "BUY_RESULT";
    public static final String BUY_RESULT_CODE = "BUY_RESULT_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final InAppBillingService store = new InAppBillingService();
    private static InAppBillingService instance = store;

    private final Map<String, Product> products = new LinkedHashMap<>();

    private static class Product {
        final String title;
        final long priceMicros;
        final String price;

        Product(String title, long priceMicros, String price) {
            this.title = title;
            this.priceMicros = priceMicros;
            this.price = price;
        }
    }

    protected InAppBillingService() {
        products.put("xc_s_package", new Product("Small coin package", 990000L, "$0.99"));
        products.put("xc_m_package", new Product("Medium coin package", 4990000L, "$4.99"));
        products.put("xc_l_package", new Product("Large coin package", 9990000L, "$9.99"));
        products.put("xc_xl_package", new Product("Extra large coin package", 19990000L, "$19.99"));
        products.put("ad_free", new Product("No ads", 2990000L, "$2.99"));
    }

    public static synchronized InAppBillingService getInstance() {
        return instance;
    }

    /**
     * The seam for test code: the service that answers in this one's place (null: this one again).
     */
    public static synchronized void install(InAppBillingService service) {
        instance = service != null ? service : store;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3) {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
        return ITEM_TYPE_INAPP.equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * DETAILS_LIST holds the details JSON of each sku of ITEM_ID_LIST the store sells.
     */
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (skus == null) {
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            Product product = products.get(sku);
            if (product == null) {
                continue;
            }
            try {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", ITEM_TYPE_INAPP);
                o.put("price", product.price);
                o.put("price_amount_micros", product.priceMicros);
                o.put("price_currency_code", "USD");
                o.put("title", product.title);
                o.put("description", product.title);
                details.add(o.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * Starts a purchase. RESPONSE_CODE tells whether it could start (ITEM_UNAVAILABLE for an
     * unknown sku); BUY_RESULT_CODE and BUY_RESULT are what the purchase screen answers: the user
     * did not pay.
     */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!products.containsKey(sku) || !ITEM_TYPE_INAPP.equals(type)) {
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        answer.putInt(BUY_RESULT_CODE, Activity.RESULT_CANCELED);
        answer.putParcelable(BUY_RESULT, result);
        return answer;
    }

    /**
     * The owned (bought, not consumed) purchases: skus, purchase JSONs and signatures. None here.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>());
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return answer;
    }

    /**
     * Consumes the owned purchase with that token; none is owned here.
     */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
