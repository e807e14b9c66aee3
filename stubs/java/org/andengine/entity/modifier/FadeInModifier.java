/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.FadeInModifier (AndEngine is not served).
 * Alpha from 0 to 1.
 */
package org.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {

    public FadeInModifier(final float pDuration) {
        super(pDuration, 0, 1);
    }

    public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, 0, 1, pEntityModifierListener);
    }
}
