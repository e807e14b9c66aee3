/*
 * Single-method callback with no arguments and no result, signalling success.
 */
package com.application.xeropan.presentation;

public interface SimpleSuccessCallback {
    void success();
}
