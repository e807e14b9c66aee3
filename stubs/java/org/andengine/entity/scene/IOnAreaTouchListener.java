/*
 * Stand-in for AndEngine's org.andengine.entity.scene.IOnAreaTouchListener (AndEngine is not served).
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnAreaTouchListener {

    boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
