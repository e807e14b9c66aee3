package com.application.xeropan.billing.tools;

/**
 * The callbacks of InAppBilling's operations.
 */
public class Callbacks {

    /**
     * Setup and purchase: success with the result and what it produced, or failure.
     */
    public interface BillingCallback<T> {
        void success(IabResult result, T object);

        void failure(IabResult result);
    }

    /**
     * Product details: the details by sku, or failure.
     */
    public interface PricesCallback<T> {
        void success(T result);

        void failure();
    }

    public interface SimpleCallback<T> {
        void success(T result);

        void failure();
    }

    public interface ConsumeCallbac<T> {
        void success();

        void failure(T factor);
    }
}
