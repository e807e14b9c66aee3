package com.application.xeropan.interfaces;

/**
 * A fragment that handles the back button itself.
 */
public interface FragmentOnBackClickInterface {
    /**
     * True when the fragment handled the back press.
     */
    boolean onBackClicked();
}
