/*
 * Keeps each channel as a float from 0 to 1 as the engine expects, and converts Android colour
 * strings into that form.
 */
package com.application.xeropan.game.presentation;

import org.andengine.util.color.Color;

/**
 * Engine colours the game uses, and colours read from "#RRGGBB" / "#AARRGGBB" strings.
 */
public class XColor extends Color {

    public static final XColor RED = new XColor(1, 0, 0, 1);
    public static final XColor GREEN = new XColor(0, 1, 0, 1);

    public XColor(float red, float green, float blue, float alpha) {
        super(red, green, blue, alpha);
    }

    public static XColor colorFromHexString(String hex) {
        // Android's parseColor throws IllegalArgumentException when it cannot read the string. For
        // "#RRGGBB" it supplies alpha 255, so the result is opaque.
        int color = android.graphics.Color.parseColor(hex);
        // Each 0..255 channel is divided by 255f, so 255 becomes 1.0 and 128 becomes about 0.502.
        return new XColor(android.graphics.Color.red(color) / 255f,
                android.graphics.Color.green(color) / 255f,
                android.graphics.Color.blue(color) / 255f,
                android.graphics.Color.alpha(color) / 255f);
    }
}
