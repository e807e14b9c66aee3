package com.application.xeropan.models.enums;

/**
 * Whether content can be opened: AVAILABLE (free or bought), PURCHASABLE (can be bought with
 * coins) or LOCKED (not reachable yet).
 */
public enum PaymentStatus {
    AVAILABLE,
    PURCHASABLE,
    LOCKED
}
