/*
 * Stand-in for AndEngine's org.andengine.entity.modifier.IEntityModifier (AndEngine is not served).
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {

    interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
    }
}
