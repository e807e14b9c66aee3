/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.MoveXModifier (AndEngine is not served).
 * Changes the x position of the entity over the duration.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends SingleValueSpanEntityModifier {

    public MoveXModifier(final float pDuration, final float pFrom, final float pTo) {
        this(pDuration, pFrom, pTo, null);
    }

    public MoveXModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pFrom, pTo, pEntityModifierListener);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pValue) {
        pItem.setX(pValue);
    }
}
