/*
 * Stand-in for AndEngine's org.andengine.engine.handler.IUpdateHandler (AndEngine is not served).
 * Called on every engine update with the seconds since the previous one.
 */
package org.andengine.engine.handler;

public interface IUpdateHandler {

    void onUpdate(float pSecondsElapsed);

    void reset();
}
