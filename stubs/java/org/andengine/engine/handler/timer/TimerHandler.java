/*
 * Stand-in for AndEngine's org.andengine.engine.handler.timer.TimerHandler (AndEngine is not served).
 * Counts engine time; calls its callback once the given seconds have passed, and again every
 * period when it auto-resets.
 */
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * Unlike AndEngine, whose TimerHandler lets auto-reset be changed later through a setter, this
 * stub fixes auto-reset when the handler is built and offers no way to read or change it.
 */
public class TimerHandler implements IUpdateHandler {

    private float mTimerSeconds;
    private float mTimerSecondsElapsed;
    private boolean mTimerCallbackTriggered;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
        if (pTimerSeconds <= 0) {
            throw new IllegalStateException("pTimerSeconds must be > 0!");
        }
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mTimerCallback = pTimerCallback;
    }

    public float getTimerSeconds() {
        return mTimerSeconds;
    }

    public void setTimerSeconds(final float pTimerSeconds) {
        mTimerSeconds = pTimerSeconds;
    }

    public float getTimerSecondsElapsed() {
        return mTimerSecondsElapsed;
    }

    public boolean isTimerCallbackTriggered() {
        return mTimerCallbackTriggered;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mAutoReset) {
            mTimerSecondsElapsed += pSecondsElapsed;
            while (mTimerSecondsElapsed >= mTimerSeconds) {
                mTimerSecondsElapsed -= mTimerSeconds;
                mTimerCallback.onTimePassed(this);
            }
        } else if (!mTimerCallbackTriggered) {
            mTimerSecondsElapsed += pSecondsElapsed;
            if (mTimerSecondsElapsed >= mTimerSeconds) {
                mTimerCallbackTriggered = true;
                mTimerCallback.onTimePassed(this);
            }
        }
    }

    @Override
    public void reset() {
        mTimerCallbackTriggered = false;
        mTimerSecondsElapsed = 0;
    }
}
