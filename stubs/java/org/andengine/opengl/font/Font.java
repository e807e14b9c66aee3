/*
 * Stand-in for AndEngine's org.andengine.opengl.font.Font (AndEngine is not served).
 * Measures text with an android.graphics.Paint of its typeface and size; glyphs are not rendered.
 * A font made from an asset loads its typeface lazily; a missing asset falls back to the default
 * typeface.
 */
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

public class Font implements IFont {

    private final AssetManager mAssetManager;
    private final String mAssetPath;
    private Typeface mTypeface;
    private final float mSize;
    private final int mColor;
    private final boolean mAntiAlias;
    private Paint mPaint;
    private boolean mLoaded;

    public Font(final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        this(null, null, pTypeface, pSize, pAntiAlias, pColor);
    }

    Font(final AssetManager pAssetManager, final String pAssetPath, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        mAssetManager = pAssetManager;
        mAssetPath = pAssetPath;
        mTypeface = pTypeface;
        mSize = pSize;
        mAntiAlias = pAntiAlias;
        mColor = pColor;
    }

    public float getSize() {
        return mSize;
    }

    public int getColor() {
        return mColor;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public synchronized void load() {
        getPaint();
        mLoaded = true;
    }

    @Override
    public synchronized void unload() {
        mLoaded = false;
    }

    @Override
    public float getLineHeight() {
        final Paint.FontMetrics metrics = getPaint().getFontMetrics();
        final float height = metrics.descent - metrics.ascent;
        // When the metrics give no height, the point size is used instead; AndEngine takes descent
        // minus ascent as it is.
        return height > 0 ? height : mSize;
    }

    @Override
    public float measureText(final CharSequence pText) {
        if (pText == null || pText.length() == 0) {
            return 0;
        }
        return getPaint().measureText(pText, 0, pText.length());
    }

    private synchronized Paint getPaint() {
        if (mPaint == null) {
            if (mTypeface == null && mAssetManager != null && mAssetPath != null) {
                try {
                    mTypeface = Typeface.createFromAsset(mAssetManager, mAssetPath);
                } catch (RuntimeException e) {
                    Log.w("AndEngine", "Font asset not loaded: " + mAssetPath);
                }
            }
            mPaint = new Paint();
            mPaint.setTypeface(mTypeface != null ? mTypeface : Typeface.DEFAULT);
            mPaint.setTextSize(mSize);
            mPaint.setAntiAlias(mAntiAlias);
            mPaint.setColor(mColor);
        }
        return mPaint;
    }
}
