/*
 * Extends the billing service so a test can switch it to paying: once `paid` is set, a buy that
 * the base accepts is completed with purchase JSON and a buy result, and it is recorded by product
 * id. getPurchases lists recorded purchases for in-app queries, and consumePurchase removes one
 * when its token matches. A second buy of the same product before it is consumed is refused as
 * already owned. All three methods lock the instance, so buys, listings and consumes made on
 * different threads see the same map.
 */
package com.application.xeropan.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Test code only: the Play store of a user who pays, once a test says so. Until then it answers
 * as the billing stand-in does (unpaid). A paid purchase answers the store's purchase JSON with a
 * token and is owned (getPurchases lists it) until consumePurchase consumes it by that token.
 */
class PayingStore extends InAppBillingService {
    /**
     * Volatile, so a flip made by the test thread without the lock is seen by the next billing
     * call on any thread.
     */
    volatile boolean paid;
    /**
     * Product id to purchase JSON, at most one per product; insertion order makes getPurchases
     * list purchases in the order they were bought.
     */
    private final Map<String, String> ownedPurchases = new LinkedHashMap<>();
    private int orderCount = 0;

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        // Unpaid or failed base answers pass through untouched, so this store only completes
        // purchases the base already accepted.
        if (!paid || answer.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
            return answer;
        }
        if (ownedPurchases.containsKey(sku)) {
            // Clearing drops everything the base answer carried, so the caller sees only the
            // already-owned code.
            answer.clear();
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
            return answer;
        }
        String purchaseData;
        try {
            JSONObject o = new JSONObject();
            // Pre-increment gives "GPA.0000-1" for the first purchase and "GPA.0000-2" for the
            // second.
            o.put("orderId", "GPA.0000-" + (++orderCount));
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            // A null payload is stored as "" so the JSON always carries the key.
            o.put("developerPayload", developerPayload != null ? developerPayload : "");
            // A random token per purchase is what consumePurchase matches on.
            o.put("purchaseToken", "token-" + UUID.randomUUID());
            purchaseData = o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Recorded before answering, so the purchase stays owned even if the caller never finishes
        // it.
        ownedPurchases.put(sku, purchaseData);
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putExtra(INAPP_PURCHASE_DATA, purchaseData);
        result.putExtra(INAPP_DATA_SIGNATURE, "");
        answer.putInt(BUY_RESULT_CODE, Activity.RESULT_OK);
        answer.putParcelable(BUY_RESULT, result);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
        // Appends to the base answer's lists in place, so it relies on that answer holding all
        // three lists; signatures get one empty entry per item to keep the three lists
        // index-aligned.
        if (ITEM_TYPE_INAPP.equals(type)) {
            for (Map.Entry<String, String> owned : ownedPurchases.entrySet()) {
                answer.getStringArrayList(INAPP_PURCHASE_ITEM_LIST).add(owned.getKey());
                answer.getStringArrayList(INAPP_PURCHASE_DATA_LIST).add(owned.getValue());
                answer.getStringArrayList(INAPP_DATA_SIGNATURE_LIST).add("");
            }
        }
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Parses each stored JSON to compare tokens; returning right after remove keeps the loop
        // from iterating a modified map.
        for (Map.Entry<String, String> owned : ownedPurchases.entrySet()) {
            try {
                if (new JSONObject(owned.getValue()).optString("purchaseToken").equals(purchaseToken)) {
                    ownedPurchases.remove(owned.getKey());
                    return BILLING_RESPONSE_RESULT_OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // A token matching no owned purchase gets the base answer.
        return super.consumePurchase(apiVersion, packageName, purchaseToken);
    }
}
