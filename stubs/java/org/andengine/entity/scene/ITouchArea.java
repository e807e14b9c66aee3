/*
 * Stand-in for AndEngine's org.andengine.entity.scene.ITouchArea (AndEngine is not served).
 * Something in a scene that can be hit by a touch.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {

    boolean contains(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float pX, float pY);

    float[] convertLocalToSceneCoordinates(float pX, float pY);

    /**
     * @return true when the touch was handled and should not go any further.
     */
    boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
