/*
 * Stand-in for AndEngine's org.andengine.entity.shape.RectangularShape (AndEngine is not served).
 * An entity with a width and a height; it is a touch area hit when a scene point falls inside its
 * (transformed) bounds. Nothing is drawn.
 */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class RectangularShape extends Entity implements ITouchArea {

    protected float mWidth;
    protected float mHeight;
    private final VertexBufferObjectManager mVertexBufferObjectManager;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
        mVertexBufferObjectManager = pVertexBufferObjectManager;
        mRotationCenterX = pWidth / 2;
        mRotationCenterY = pHeight / 2;
        mScaleCenterX = pWidth / 2;
        mScaleCenterY = pHeight / 2;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(final float pWidth) {
        mWidth = pWidth;
    }

    public void setHeight(final float pHeight) {
        mHeight = pHeight;
    }

    /**
     * Only the fields change here, as in setWidth and setHeight; in AndEngine a size change also
     * updates the shape's vertices.
     */
    public void setSize(final float pWidth, final float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidthScaled() {
        return mWidth * mScaleX;
    }

    public float getHeightScaled() {
        return mHeight * mScaleY;
    }

    @Override
    public float[] getSceneCenterCoordinates(final float[] pReuse) {
        pReuse[0] = mWidth / 2;
        pReuse[1] = mHeight / 2;
        return convertLocalToSceneCoordinates(pReuse);
    }

    @Override
    public boolean contains(final float pX, final float pY) {
        final float[] local = convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
    }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }
}
