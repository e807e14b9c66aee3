/*
 * Stand-in for AndEngine's org.andengine.opengl.font.FontFactory (AndEngine is not served).
 * No font manager or texture: fonts are only measured.
 */
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontFactory {

    private static String sAssetBasePath = "";

    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Font create(final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
        return new Font(pTypeface, pSize, pAntiAlias, pColor);
    }

    public static Font createFromAsset(final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
        return new Font(pAssetManager, sAssetBasePath + pAssetPath, null, pSize, pAntiAlias, pColor);
    }
}
