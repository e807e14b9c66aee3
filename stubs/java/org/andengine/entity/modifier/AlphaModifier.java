/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.AlphaModifier (AndEngine is not served).
 * Changes the alpha of the entity over the duration.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends SingleValueSpanEntityModifier {

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo) {
        this(pDuration, pFrom, pTo, null);
    }

    public AlphaModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pFrom, pTo, pEntityModifierListener);
    }

    @Override
    protected void onSetValue(final IEntity pItem, final float pValue) {
        pItem.setAlpha(pValue);
    }
}
