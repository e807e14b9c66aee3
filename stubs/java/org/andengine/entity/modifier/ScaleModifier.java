/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.ScaleModifier (AndEngine is not served).
 * Changes the scale (both axes) of the entity over the duration.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends SingleValueSpanEntityModifier {

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo) {
        this(pDuration, pFrom, pTo, null);
    }

    public ScaleModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pFrom, pTo, pEntityModifierListener);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pValue) {
        pItem.setScale(pValue);
    }
}
