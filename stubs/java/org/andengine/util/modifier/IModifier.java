/*
 * Stand-in for AndEngine's org.andengine.util.modifier.IModifier (AndEngine is not served).
 * Plain Java: a modifier changes an item over time; listeners hear its start and its end.
 */
package org.andengine.util.modifier;

public interface IModifier<T> {

    void reset();

    boolean isFinished();

    float getSecondsElapsed();

    float getDuration();

    float onUpdate(float pSecondsElapsed, T pItem);

    void addModifierListener(IModifierListener<T> pModifierListener);

    boolean removeModifierListener(IModifierListener<T> pModifierListener);

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
