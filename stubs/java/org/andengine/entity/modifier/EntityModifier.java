/*
 * Stand-in for AndEngine's duration-based entity modifier base (AndEngine is not served).
 * Runs for a duration of engine time: on its first update it sets the start value and tells its
 * listeners it started; when the duration is used up it sets the end value, is finished and tells
 * its listeners.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EntityModifier implements IEntityModifier {

    private final float mDuration;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;
    private final CopyOnWriteArrayList<IModifier.IModifierListener<IEntity>> mModifierListeners = new CopyOnWriteArrayList<>();

    protected EntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
        mDuration = pDuration;
        if (pEntityModifierListener != null) {
            mModifierListeners.add(pEntityModifierListener);
        }
    }

    @Override
    public void reset() {
        mSecondsElapsed = 0;
        mStarted = false;
        mFinished = false;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public float getSecondsElapsed() {
        return mSecondsElapsed;
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    public void addModifierListener(final IModifier.IModifierListener<IEntity> pModifierListener) {
        if (pModifierListener != null) {
            mModifierListeners.add(pModifierListener);
        }
    }

    @Override
    public boolean removeModifierListener(final IModifier.IModifierListener<IEntity> pModifierListener) {
        return mModifierListeners.remove(pModifierListener);
    }

    @Override
    public final float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (mFinished) {
            return 0;
        }
        if (!mStarted) {
            mStarted = true;
            onManagedInitialize(pItem);
            for (final IModifier.IModifierListener<IEntity> listener : mModifierListeners) {
                listener.onModifierStarted(this, pItem);
            }
        }
        final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        onManagedUpdate(mDuration <= 0 ? 1 : mSecondsElapsed / mDuration, pItem);
        if (mSecondsElapsed >= mDuration) {
            mSecondsElapsed = mDuration;
            mFinished = true;
            for (final IModifier.IModifierListener<IEntity> listener : mModifierListeners) {
                listener.onModifierFinished(this, pItem);
            }
        }
        return used;
    }

    protected abstract void onManagedInitialize(IEntity pItem);

    /**
     * @param pPercentageDone from 0 to 1 (linear)
     */
    protected abstract void onManagedUpdate(float pPercentageDone, IEntity pItem);
}
