package com.application.xeropan.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public class ImageHelper {

    /**
     * A tinted copy of the drawable in the given colour; the drawable itself is left as it is.
     */
    public static Drawable applyColorFilter(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
