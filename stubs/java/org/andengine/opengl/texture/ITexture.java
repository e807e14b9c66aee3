/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.ITexture (AndEngine is not served).
 * Nothing is uploaded anywhere: "loaded to hardware" is a state that load() and unload() switch.
 */
package org.andengine.opengl.texture;

public interface ITexture {

    int getWidth();

    int getHeight();

    boolean isLoadedToHardware();

    void load();

    void unload();

    interface ITextureStateListener {
        void onLoadedToHardware(ITexture pTexture);

        void onUnloadedFromHardware(ITexture pTexture);
    }
}
