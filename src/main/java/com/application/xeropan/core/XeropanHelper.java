/*
 * Holds a static helper that sets a view's background drawable through View.setBackground.
 */
package com.application.xeropan.core;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public class XeropanHelper {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
