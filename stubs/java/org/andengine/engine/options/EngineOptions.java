/*
 * Stand-in for AndEngine's org.andengine.engine.options.EngineOptions (AndEngine is not served).
 * Holds what the engine is created with; there is no resolution policy, since nothing is drawn.
 */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;

public class EngineOptions {

    private final boolean mFullscreen;
    private final ScreenOrientation mScreenOrientation;
    private final Camera mCamera;

    public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final Camera pCamera) {
        mFullscreen = pFullscreen;
        mScreenOrientation = pScreenOrientation;
        mCamera = pCamera;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public ScreenOrientation getScreenOrientation() {
        return mScreenOrientation;
    }

    public Camera getCamera() {
        return mCamera;
    }
}
