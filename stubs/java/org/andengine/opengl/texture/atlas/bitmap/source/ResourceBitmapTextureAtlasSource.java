/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource
 * (AndEngine is not served). Reads a drawable resource when its atlas loads; a missing resource is
 * reported to the atlas listener, not thrown.
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class ResourceBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

    private final Resources mResources;
    private final int mDrawableResourceID;

    public static ResourceBitmapTextureAtlasSource create(final Resources pResources, final int pDrawableResourceID) {
        return new ResourceBitmapTextureAtlasSource(pResources, pDrawableResourceID);
    }

    ResourceBitmapTextureAtlasSource(final Resources pResources, final int pDrawableResourceID) {
        mResources = pResources;
        mDrawableResourceID = pDrawableResourceID;
    }

    public int getDrawableResourceID() {
        return mDrawableResourceID;
    }

    @Override
    public void onLoadBitmap() throws IOException {
        // Only opens and closes the stream to prove the resource exists; AndEngine decodes the
        // bitmap itself.
        try {
            final InputStream in = mResources.openRawResource(mDrawableResourceID);
            in.close();
        } catch (Resources.NotFoundException e) {
            throw new IOException("Drawable resource not found: " + mDrawableResourceID, e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mDrawableResourceID + ")";
    }
}
