package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.CouponDTO;
import com.application.xeropan.models.dto.DTO;
import com.application.xeropan.models.dto.UserDTO;

/**
 * The answer to redeeming a coupon: the coupon and the user afterwards.
 */
public class RedeemCouponRestResponse extends DTO {
    private UserDTO user;
    private CouponDTO coupon;

    public UserDTO getUser() {
        return user;
    }

    public CouponDTO getCoupon() {
        return coupon;
    }
}
