package com.application.xeropan.models.enums;

/**
 * What a redeemed coupon gives: coins, an ad-free app or a shop discount.
 */
public enum CouponType {
    COIN,
    AD_FREE,
    DISCOUNT
}
