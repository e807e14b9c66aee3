/*
 * Stand-in for AndEngine's org.andengine.entity.Entity (AndEngine is not served).
 * Keeps the state AndEngine keeps (position with a top-left origin, scale and rotation around their
 * centres, colour and alpha, visibility, z-index, parent and children) and runs its entity
 * modifiers, update handlers and children on every update. Nothing is drawn. The lists are
 * copy-on-write, so handlers and modifiers may be added or removed while an update runs.
 */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In AndEngine, convertLocalToSceneCoordinates and convertSceneToLocalCoordinates with two floats
 * return one shared temporary array that the next call overwrites; here each such call returns a
 * new array. attachChild and detachChild here only set or clear the parent, whereas AndEngine also
 * calls the entity's onAttached or onDetached callback. There is no skew, so applyLocalToParent
 * and applyParentToLocal only scale, rotate and move a point.
 */
public class Entity implements IEntity {

    private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
        @Override
        public int compare(final IEntity pA, final IEntity pB) {
            return Integer.compare(pA.getZIndex(), pB.getZIndex());
        }
    };

    protected boolean mDisposed;
    protected boolean mVisible = true;
    protected boolean mIgnoreUpdate;
    protected int mZIndex = 0;

    protected IEntity mParent;
    protected final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<>();

    protected float mX;
    protected float mY;
    protected float mRotation = 0;
    protected float mRotationCenterX = 0;
    protected float mRotationCenterY = 0;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    protected float mScaleCenterX = 0;
    protected float mScaleCenterY = 0;
    protected final Color mColor = new Color(1, 1, 1, 1);

    public Entity() {
        this(0, 0);
    }

    public Entity(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public boolean isDisposed() {
        return mDisposed;
    }

    /**
     * Like AndEngine, an entity can be disposed only once.
     */
    @Override
    public void dispose() {
        if (mDisposed) {
            throw new IllegalStateException("Entity already disposed: " + this);
        }
        mDisposed = true;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(final boolean pVisible) {
        mVisible = pVisible;
    }

    @Override
    public boolean isIgnoreUpdate() {
        return mIgnoreUpdate;
    }

    @Override
    public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
        mIgnoreUpdate = pIgnoreUpdate;
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    @Override
    public void setZIndex(final int pZIndex) {
        mZIndex = pZIndex;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public void setX(final float pX) {
        mX = pX;
    }

    @Override
    public void setY(final float pY) {
        mY = pY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public void setRotation(final float pRotation) {
        mRotation = pRotation;
    }

    @Override
    public float getRotationCenterX() {
        return mRotationCenterX;
    }

    @Override
    public float getRotationCenterY() {
        return mRotationCenterY;
    }

    @Override
    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        mRotationCenterX = pRotationCenterX;
        mRotationCenterY = pRotationCenterY;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public void setScale(final float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
        mScaleX = pScaleX;
        mScaleY = pScaleY;
    }

    @Override
    public float getScaleCenterX() {
        return mScaleCenterX;
    }

    @Override
    public float getScaleCenterY() {
        return mScaleCenterY;
    }

    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    @Override
    public float getAlpha() {
        return mColor.getAlpha();
    }

    @Override
    public void setAlpha(final float pAlpha) {
        mColor.setAlpha(pAlpha);
    }

    @Override
    public Color getColor() {
        return mColor;
    }

    @Override
    public void setColor(final Color pColor) {
        mColor.set(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
    }

    @Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
        mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
    }

    @Override
    public boolean hasParent() {
        return mParent != null;
    }

    @Override
    public IEntity getParent() {
        return mParent;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        mParent = pEntity;
    }

    @Override
    public int getChildCount() {
        return mChildren.size();
    }

    @Override
    public IEntity getChildByIndex(final int pIndex) {
        return mChildren.get(pIndex);
    }

    @Override
    public IEntity getFirstChild() {
        return mChildren.isEmpty() ? null : mChildren.get(0);
    }

    @Override
    public IEntity getLastChild() {
        return mChildren.isEmpty() ? null : mChildren.get(mChildren.size() - 1);
    }

    /**
     * Like AndEngine, an entity that already has a parent cannot be attached again.
     */
    @Override
    public void attachChild(final IEntity pEntity) {
        if (pEntity.hasParent()) {
            throw new IllegalStateException("pEntity '" + pEntity + "' already has a parent: '"
                    + pEntity.getParent() + "'. New parent: '" + this + "'!");
        }
        mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        final boolean removed = mChildren.remove(pEntity);
        if (removed) {
            pEntity.setParent(null);
        }
        return removed;
    }

    @Override
    public void detachChildren() {
        for (final IEntity child : mChildren) {
            child.setParent(null);
        }
        mChildren.clear();
    }

    @Override
    public boolean detachSelf() {
        final IEntity parent = mParent;
        return parent != null && parent.detachChild(this);
    }

    @Override
    public void sortChildren() {
        final List<IEntity> sorted = new ArrayList<>(mChildren);
        Collections.sort(sorted, Z_INDEX_COMPARATOR);
        mChildren.clear();
        mChildren.addAll(sorted);
    }

    @Override
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    @Override
    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    @Override
    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
        return mEntityModifiers.remove(pEntityModifier);
    }

    @Override
    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    @Override
    public int getEntityModifierCount() {
        return mEntityModifiers.size();
    }

    /**
     * The order AndEngine uses: entity modifiers, update handlers, then the children. Finished
     * modifiers are removed.
     */
    @Override
    public final void onUpdate(final float pSecondsElapsed) {
        if (!mIgnoreUpdate) {
            onManagedUpdate(pSecondsElapsed);
        }
    }

    protected void onManagedUpdate(final float pSecondsElapsed) {
        for (final IEntityModifier modifier : mEntityModifiers) {
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished()) {
                mEntityModifiers.remove(modifier);
            }
        }
        for (final IUpdateHandler handler : mUpdateHandlers) {
            handler.onUpdate(pSecondsElapsed);
        }
        for (final IEntity child : mChildren) {
            child.onUpdate(pSecondsElapsed);
        }
    }

    @Override
    public void reset() {
        mVisible = true;
        mIgnoreUpdate = false;
        mRotation = 0;
        mScaleX = 1;
        mScaleY = 1;
        mColor.set(1, 1, 1, 1);
        for (final IEntityModifier modifier : mEntityModifiers) {
            modifier.reset();
        }
        for (final IEntity child : mChildren) {
            child.reset();
        }
    }

    /**
     * The centre of a plain entity is its origin; shapes override this with the centre of their
     * size.
     */
    @Override
    public float[] getSceneCenterCoordinates() {
        return getSceneCenterCoordinates(new float[2]);
    }

    @Override
    public float[] getSceneCenterCoordinates(final float[] pReuse) {
        pReuse[0] = 0;
        pReuse[1] = 0;
        return convertLocalToSceneCoordinates(pReuse);
    }

    @Override
    public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
        return convertLocalToSceneCoordinates(new float[]{pX, pY});
    }

    @Override
    public float[] convertLocalToSceneCoordinates(final float[] pCoordinates) {
        IEntity entity = this;
        while (entity != null) {
            entity.applyLocalToParent(pCoordinates);
            entity = entity.getParent();
        }
        return pCoordinates;
    }

    @Override
    public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
        return convertSceneToLocalCoordinates(new float[]{pX, pY});
    }

    @Override
    public float[] convertSceneToLocalCoordinates(final float[] pCoordinates) {
        if (mParent != null) {
            mParent.convertSceneToLocalCoordinates(pCoordinates);
        }
        applyParentToLocal(pCoordinates);
        return pCoordinates;
    }

    @Override
    public void applyLocalToParent(final float[] pCoordinates) {
        float x = pCoordinates[0];
        float y = pCoordinates[1];
        // scale around the scale centre
        x = (x - mScaleCenterX) * mScaleX + mScaleCenterX;
        y = (y - mScaleCenterY) * mScaleY + mScaleCenterY;
        // rotate (degrees, clockwise on screen) around the rotation centre
        if (mRotation != 0) {
            final double rad = Math.toRadians(mRotation);
            final float dx = x - mRotationCenterX;
            final float dy = y - mRotationCenterY;
            x = (float) (mRotationCenterX + dx * Math.cos(rad) - dy * Math.sin(rad));
            y = (float) (mRotationCenterY + dx * Math.sin(rad) + dy * Math.cos(rad));
        }
        pCoordinates[0] = x + mX;
        pCoordinates[1] = y + mY;
    }

    @Override
    public void applyParentToLocal(final float[] pCoordinates) {
        float x = pCoordinates[0] - mX;
        float y = pCoordinates[1] - mY;
        if (mRotation != 0) {
            final double rad = Math.toRadians(-mRotation);
            final float dx = x - mRotationCenterX;
            final float dy = y - mRotationCenterY;
            x = (float) (mRotationCenterX + dx * Math.cos(rad) - dy * Math.sin(rad));
            y = (float) (mRotationCenterY + dx * Math.sin(rad) + dy * Math.cos(rad));
        }
        if (mScaleX != 0) {
            x = (x - mScaleCenterX) / mScaleX + mScaleCenterX;
        }
        if (mScaleY != 0) {
            y = (y - mScaleCenterY) / mScaleY + mScaleCenterY;
        }
        pCoordinates[0] = x;
        pCoordinates[1] = y;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[x=" + mX + ", y=" + mY + ", children=" + mChildren.size() + "]";
    }
}
