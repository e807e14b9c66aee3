package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The coin price of a piece of tradable content and the id it is bought by.
 */
public class PricingDTO implements Serializable {
    private int price;
    private int tradableContentId;

    public PricingDTO() {
    }

    public PricingDTO(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public int getTradableContentId() {
        return tradableContentId;
    }
}
