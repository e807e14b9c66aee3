/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.SingleValueSpanEntityModifier (AndEngine
 * is not served). Moves one value linearly from a start value to an end value.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Unlike AndEngine's span modifiers, which accept an ease function and default to linear, this
 * stub takes no ease function.
 */
public abstract class SingleValueSpanEntityModifier extends EntityModifier {

    private final float mFromValue;
    private final float mToValue;

    public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pEntityModifierListener);
        mFromValue = pFromValue;
        mToValue = pToValue;
    }

    public float getFromValue() {
        return mFromValue;
    }

    public float getToValue() {
        return mToValue;
    }

    @Override
    protected void onManagedInitialize(final IEntity pItem) {
        onSetValue(pItem, mFromValue);
    }

    @Override
    protected void onManagedUpdate(final float pPercentageDone, final IEntity pItem) {
        onSetValue(pItem, mFromValue + (mToValue - mFromValue) * pPercentageDone);
    }

    protected abstract void onSetValue(IEntity pItem, float pValue);
}
