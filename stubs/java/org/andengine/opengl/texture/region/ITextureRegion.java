/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.region.ITextureRegion (AndEngine is not
 * served). A rectangle of a texture; sprites take their size from it.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {

    float getTextureX();

    float getTextureY();

    float getWidth();

    float getHeight();

    ITexture getTexture();
}
