/*
 * Stand-in for AndEngine's org.andengine.entity.scene.Scene (AndEngine is not served).
 * The root entity the engine updates. A touch goes first to the registered touch areas that
 * contain it, in the order they were registered; if none of them handles it, it goes to the
 * scene's touch listener.
 */
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does less than AndEngine's Scene: there are no child scenes and no binding of a touch area on a
 * down event. Each touch is tested against the areas afresh, and the order in which areas are
 * tried cannot be changed.
 */
public class Scene extends Entity {

    private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<>();
    private IOnSceneTouchListener mOnSceneTouchListener;
    private IOnAreaTouchListener mOnAreaTouchListener;
    private Background mBackground = new Background();
    private boolean mBackgroundEnabled = true;

    public Scene() {
    }

    public Background getBackground() {
        return mBackground;
    }

    public void setBackground(final Background pBackground) {
        mBackground = pBackground;
    }

    public boolean isBackgroundEnabled() {
        return mBackgroundEnabled;
    }

    public void setBackgroundEnabled(final boolean pEnabled) {
        mBackgroundEnabled = pEnabled;
    }

    public IOnSceneTouchListener getOnSceneTouchListener() {
        return mOnSceneTouchListener;
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public boolean hasOnSceneTouchListener() {
        return mOnSceneTouchListener != null;
    }

    public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
        mOnAreaTouchListener = pOnAreaTouchListener;
    }

    public void registerTouchArea(final ITouchArea pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
    }

    public java.util.List<ITouchArea> getTouchAreas() {
        return mTouchAreas;
    }

    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX();
        final float y = pSceneTouchEvent.getY();
        for (final ITouchArea touchArea : mTouchAreas) {
            if (touchArea.contains(x, y)) {
                final float[] local = touchArea.convertSceneToLocalCoordinates(x, y);
                if (touchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    return true;
                }
                if (mOnAreaTouchListener != null
                        && mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, touchArea, local[0], local[1])) {
                    return true;
                }
            }
        }
        if (mOnSceneTouchListener != null) {
            return mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
        }
        return false;
    }
}
