/*
 * Declares a single callback that tells a host a down animation has finished.
 */
package com.application.xeropan.presentation;

public interface OnDownAnimFinishListener {
    void onDownAnimFinish();
}
