package com.application.xeropan.billing.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the store sells: its sku, title and price.
 */
public class SkuDetails {

    private String itemType;
    private String sku;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String currency;
    private String title;
    private String description;
    private String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /**
     * The formatted price, for example "$0.99".
     */
    public String getPrice() {
        return price;
    }

    /**
     * The price as a number, for example 0.99.
     */
    public double getPriceAmount() {
        return priceAmountMicros / 1000000.0;
    }

    /**
     * The ISO 4217 code of the price's currency, for example "USD".
     */
    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
