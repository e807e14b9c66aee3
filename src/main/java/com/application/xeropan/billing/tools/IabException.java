/*
 * A checked exception that carries the IabResult of a failed billing call, with the result's
 * message as the exception's message.
 */
package com.application.xeropan.billing.tools;

/**
 * A billing operation that failed, with its result.
 */
public class IabException extends Exception {

    /**
     * Kept so that callers such as queryInventoryAsync can turn the exception back into a result
     * with getResult.
     */
    private IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        // Builds the IabResult from the code and text. For example, (-1007, "…") gives a result
        // whose code getResponseDesc describes as "Missing token".
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return result;
    }
}
