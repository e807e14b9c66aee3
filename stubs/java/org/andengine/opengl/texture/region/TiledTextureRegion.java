/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.region.TiledTextureRegion (AndEngine is
 * not served). Tiles of the given size, laid out in a row.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {

    private final int mTileCount;

    public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTileWidth, final float pTileHeight, final int pTileCount) {
        super(pTexture, pTextureX, pTextureY, pTileWidth, pTileHeight);
        mTileCount = pTileCount;
    }

    @Override
    public int getTileCount() {
        return mTileCount;
    }
}
