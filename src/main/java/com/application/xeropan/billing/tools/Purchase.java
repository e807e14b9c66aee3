/*
 * Parses the store's purchase JSON once, in the constructor, into read-only fields. It keeps the
 * raw JSON and the signature alongside, so they can be passed on exactly as received. Inventory
 * keys each purchase by getSku, which comes from the JSON's productId field.
 */
package com.application.xeropan.billing.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made in the store, as the store's purchase JSON describes it.
 */
public class Purchase {

    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;

    /**
     * Only the JSONObject constructor can throw here, so malformed JSON fails the whole purchase.
     * A missing field does not throw: optString gives the empty string, and optLong and optInt
     * give zero.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // The raw string is stored unparsed, so getOriginalJson and toString return the store's
        // text unchanged rather than a re-serialized copy.
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The token is read from "token". Only when that key is absent does it fall back to
        // "purchaseToken". With neither key present, the token is the empty string.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    /**
     * The purchase JSON exactly as the store gave it.
     */
    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
