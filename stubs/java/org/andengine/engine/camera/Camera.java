/*
 * Stand-in for AndEngine's org.andengine.engine.camera.Camera (AndEngine is not served).
 * The visible part of the scene; converts surface touch positions into scene positions.
 */
package org.andengine.engine.camera;

public class Camera {

    private float mXMin;
    private float mYMin;
    private float mWidth;
    private float mHeight;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        set(pX, pY, pWidth, pHeight);
    }

    public void set(final float pX, final float pY, final float pWidth, final float pHeight) {
        mXMin = pX;
        mYMin = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getCenterX() {
        return mXMin + mWidth / 2;
    }

    public float getCenterY() {
        return mYMin + mHeight / 2;
    }

    /**
     * Maps a position on a surface of the given size onto the camera's part of the scene.
     */
    public float[] convertSurfaceToSceneCoordinates(final float pSurfaceX, final float pSurfaceY, final int pSurfaceWidth, final int pSurfaceHeight) {
        final float x = pSurfaceWidth > 0 ? mXMin + pSurfaceX / pSurfaceWidth * mWidth : mXMin + pSurfaceX;
        final float y = pSurfaceHeight > 0 ? mYMin + pSurfaceY / pSurfaceHeight * mHeight : mYMin + pSurfaceY;
        return new float[]{x, y};
    }
}
