/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.atlas.ITextureAtlas (AndEngine is not
 * served). A texture made of sources; its state listener hears each source load (or fail) and the
 * texture's load to and unload from "hardware".
 */
package org.andengine.opengl.texture.atlas;

import org.andengine.opengl.texture.ITexture;

public interface ITextureAtlas<T> extends ITexture {

    void addTextureAtlasSource(T pTextureAtlasSource, int pTextureX, int pTextureY);

    void clearTextureAtlasSources();

    ITextureAtlasStateListener<T> getTextureAtlasStateListener();

    void setTextureAtlasStateListener(ITextureAtlasStateListener<T> pTextureAtlasStateListener);

    interface ITextureAtlasStateListener<T> extends ITexture.ITextureStateListener {
        void onTextureAtlasSourceLoaded(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource);

        /**
         * (AndEngine's own spelling.)
         */
        void onTextureAtlasSourceLoadExeption(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource, Throwable pThrowable);
    }
}
