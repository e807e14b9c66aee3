package com.application.xeropan.billing.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a store query found: the details of the products asked for and the purchases the user
 * owns (bought and not consumed yet).
 */
public class Inventory {

    private Map<String, SkuDetails> skuMap = new HashMap<>();
    private Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Null when the store does not sell the sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Null when the user owns no purchase of the sku.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
