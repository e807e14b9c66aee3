/*
 * Stand-in for AndEngine's org.andengine.util.color.Color (AndEngine is not served).
 * An RGBA colour with components from 0 to 1.
 */
package org.andengine.util.color;

public class Color {

    public static final Color WHITE = new Color(1, 1, 1, 1);
    public static final Color BLACK = new Color(0, 0, 0, 1);

    private float mRed;
    private float mGreen;
    private float mBlue;
    private float mAlpha;

    public Color(final float pRed, final float pGreen, final float pBlue) {
        this(pRed, pGreen, pBlue, 1);
    }

    public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        set(pRed, pGreen, pBlue, pAlpha);
    }

    public Color(final Color pColor) {
        this(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha);
    }

    public final void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
        mAlpha = pAlpha;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(final float pAlpha) {
        mAlpha = pAlpha;
    }

    @Override
    public boolean equals(final Object pOther) {
        if (!(pOther instanceof Color)) {
            return false;
        }
        final Color other = (Color) pOther;
        return mRed == other.mRed && mGreen == other.mGreen && mBlue == other.mBlue && mAlpha == other.mAlpha;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[]{mRed, mGreen, mBlue, mAlpha});
    }

    @Override
    public String toString() {
        return "[Red: " + mRed + ", Green: " + mGreen + ", Blue: " + mBlue + ", Alpha: " + mAlpha + "]";
    }
}
