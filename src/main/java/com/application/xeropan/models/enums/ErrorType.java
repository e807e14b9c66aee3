package com.application.xeropan.models.enums;

/**
 * Error codes the server answers for failed purchases (602, an in-app purchase the server already
 * credited, is not one of them).
 */
public enum ErrorType {
    PAYMENT_ERROR(600),
    NOT_ENOUGH_CASH(601),
    NOT_PURCHASABLE(603);

    private final int value;

    ErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
