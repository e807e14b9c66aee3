package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.CouponType;

import java.io.Serializable;

/**
 * A redeemed coupon: what it gives and how much.
 */
public class CouponDTO implements Serializable {
    private CouponType couponType;
    private int value;

    public CouponType getCouponType() {
        return couponType;
    }

    public int getValue() {
        return value;
    }
}
