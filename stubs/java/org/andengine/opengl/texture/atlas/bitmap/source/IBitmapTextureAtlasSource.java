/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource
 * (AndEngine is not served). A source of bitmap data; loading only checks that it can be read.
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

import java.io.IOException;

public interface IBitmapTextureAtlasSource {

    /**
     * Opens the source and closes it again; throws when it cannot be read.
     */
    void onLoadBitmap() throws IOException;
}
