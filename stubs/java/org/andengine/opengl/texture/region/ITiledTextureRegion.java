/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.region.ITiledTextureRegion (AndEngine is
 * not served). A region cut into equal tiles (animation frames); the size is one tile's.
 */
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {

    int getTileCount();
}
