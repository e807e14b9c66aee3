/*
 * Stand-in for AndEngine's org.andengine.opengl.view.IRendererListener (AndEngine is not served).
 * There is no GL state: the calls carry no GLState.
 */
package org.andengine.opengl.view;

public interface IRendererListener {

    void onSurfaceCreated();

    void onSurfaceChanged(int pWidth, int pHeight);
}
