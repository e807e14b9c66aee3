package com.application.xeropan.interfaces;

import retrofit.Callback;

/**
 * Result of a purchase with coins: success with the server's answer, paymentFailure when the
 * server refused the purchase (the notice is shown already), failure when the request failed.
 */
public interface PaymentCallback<T> extends Callback<T> {
    void paymentFailure(T data);
}
