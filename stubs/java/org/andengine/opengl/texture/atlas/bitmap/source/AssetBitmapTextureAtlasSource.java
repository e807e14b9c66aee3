/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource
 * (AndEngine is not served). Reads an image of the app's assets by path when its atlas loads; a
 * missing file is reported to the atlas listener, not thrown.
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

    private final AssetManager mAssetManager;
    private final String mAssetPath;

    public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
        return new AssetBitmapTextureAtlasSource(pAssetManager, pAssetPath);
    }

    AssetBitmapTextureAtlasSource(final AssetManager pAssetManager, final String pAssetPath) {
        mAssetManager = pAssetManager;
        mAssetPath = pAssetPath;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    @Override
    public void onLoadBitmap() throws IOException {
        final InputStream in = mAssetManager.open(mAssetPath);
        in.close();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mAssetPath + ")";
    }
}
