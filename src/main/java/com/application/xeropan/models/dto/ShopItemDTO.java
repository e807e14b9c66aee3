/*
 * Describes one shop offer. Fields from the server say what the offer gives; setters let local
 * code overwrite price, currency, translatable and disabled, and attach store SkuDetails
 * afterwards. The nested enum ties each offer to the sku string used for billing.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.billing.tools.SkuDetails;

/**
 * An item of the shop. Coin packages and ad removal are bought through in-app billing by the
 * sku name of their ShopItem; the store price and details are set locally.
 */
public class ShopItemDTO extends DTO {

    public enum ShopItem {
        XC_S_PACKAGE("xc_s_package"),
        XC_M_PACKAGE("xc_m_package"),
        XC_L_PACKAGE("xc_l_package"),
        XC_XL_PACKAGE("xc_xl_package"),
        AD_FREE("ad_free"),
        FREE_XC("free_xc");

        /**
         * The field does not replace Enum.name(), which is final: name() returns the constant,
         * such as XC_M_PACKAGE, while getName() returns this string, xc_m_package.
         */
        private final String name;

        ShopItem(String name) {
            this.name = name;
        }

        /**
         * The sku name the item is sold under.
         */
        public String getName() {
            return name;
        }
    }

    private ShopItem id;
    /**
     * A decimal amount in the currency field's currency, unlike the whole-number coin counts below
     * it.
     */
    private double price;
    private String currency;
    private int virtualCash;
    private int bonusVirtualCash;
    private boolean activeCoupon;
    private int discount;
    private boolean translatable;
    private boolean disabled;
    /**
     * transient, so Java serialization skips it, and Gson skips it by default; it is lost whenever
     * the object is serialized and must be set again with setSkuDetails.
     */
    private transient SkuDetails skuDetails;

    public ShopItemDTO() {
    }

    /**
     * Builds an item locally; skuDetails stays null until setSkuDetails is called.
     */
    public ShopItemDTO(ShopItem id, double price, String currency, int virtualCash, int bonusVirtualCash, boolean activeCoupon, int discount, boolean translatable, boolean disabled) {
        this.id = id;
        this.price = price;
        this.currency = currency;
        this.virtualCash = virtualCash;
        this.bonusVirtualCash = bonusVirtualCash;
        this.activeCoupon = activeCoupon;
        this.discount = discount;
        this.translatable = translatable;
        this.disabled = disabled;
    }

    public ShopItem getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public int getBonusVirtualCash() {
        return bonusVirtualCash;
    }

    public boolean isActiveCoupon() {
        return activeCoupon;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public void setTranslatable(boolean translatable) {
        this.translatable = translatable;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
