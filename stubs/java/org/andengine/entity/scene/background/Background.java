/*
 * Stand-in for AndEngine's org.andengine.entity.scene.background.Background (AndEngine is not
 * served). A scene's clear colour; it is kept, not drawn.
 */
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {

    private final Color mColor = new Color(0, 0, 0, 1);
    private boolean mColorEnabled = true;

    public Background() {
    }

    public Background(final float pRed, final float pGreen, final float pBlue) {
        mColor.set(pRed, pGreen, pBlue, 1);
    }

    public Background(final Color pColor) {
        setColor(pColor);
    }

    public Color getColor() {
        return mColor;
    }

    public void setColor(final Color pColor) {
        mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
    }

    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
    }

    public boolean isColorEnabled() {
        return mColorEnabled;
    }

    /**
     * The flag is only stored: nothing here clears the screen with the colour, unlike AndEngine's
     * Background, which does so while the flag is set.
     */
    public void setColorEnabled(final boolean pColorEnabled) {
        mColorEnabled = pColorEnabled;
    }
}
