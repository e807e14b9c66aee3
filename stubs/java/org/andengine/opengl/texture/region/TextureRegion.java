/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.region.TextureRegion (AndEngine is not
 * served).
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {

    /**
     * These are final here, but AndEngine's region can be moved and resized after creation.
     */
    protected final ITexture mTexture;
    protected final float mTextureX;
    protected final float mTextureY;
    protected final float mTextureWidth;
    protected final float mTextureHeight;

    public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight) {
        mTexture = pTexture;
        mTextureX = pTextureX;
        mTextureY = pTextureY;
        mTextureWidth = pTextureWidth;
        mTextureHeight = pTextureHeight;
    }

    @Override
    public float getTextureX() {
        return mTextureX;
    }

    @Override
    public float getTextureY() {
        return mTextureY;
    }

    @Override
    public float getWidth() {
        return mTextureWidth;
    }

    @Override
    public float getHeight() {
        return mTextureHeight;
    }

    @Override
    public ITexture getTexture() {
        return mTexture;
    }
}
