/*
 * Stand-in for AndEngine's org.andengine.entity.IEntity (AndEngine is not served).
 * A node of the scene tree with position, scale, rotation, colour, visibility, z-index, children,
 * entity modifiers and update handlers. Nothing is drawn.
 */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/**
 * Narrower than AndEngine's IEntity: it has no onAttached or onDetached callbacks and no skew.
 */
public interface IEntity extends IUpdateHandler {

    boolean isDisposed();

    void dispose();

    boolean isVisible();

    void setVisible(boolean pVisible);

    boolean isIgnoreUpdate();

    void setIgnoreUpdate(boolean pIgnoreUpdate);

    int getZIndex();

    void setZIndex(int pZIndex);

    float getX();

    float getY();

    void setX(float pX);

    void setY(float pY);

    void setPosition(float pX, float pY);

    float getRotation();

    void setRotation(float pRotation);

    float getRotationCenterX();

    float getRotationCenterY();

    void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

    float getScaleX();

    float getScaleY();

    void setScale(float pScale);

    void setScale(float pScaleX, float pScaleY);

    float getScaleCenterX();

    float getScaleCenterY();

    void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

    float getAlpha();

    void setAlpha(float pAlpha);

    Color getColor();

    void setColor(Color pColor);

    void setColor(float pRed, float pGreen, float pBlue);

    boolean hasParent();

    IEntity getParent();

    void setParent(IEntity pEntity);

    int getChildCount();

    IEntity getChildByIndex(int pIndex);

    IEntity getFirstChild();

    IEntity getLastChild();

    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    void detachChildren();

    boolean detachSelf();

    void sortChildren();

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);

    boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

    void clearUpdateHandlers();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

    void clearEntityModifiers();

    int getEntityModifierCount();

    float[] getSceneCenterCoordinates();

    float[] getSceneCenterCoordinates(float[] pReuse);

    float[] convertLocalToSceneCoordinates(float pX, float pY);

    float[] convertLocalToSceneCoordinates(float[] pCoordinates);

    float[] convertSceneToLocalCoordinates(float pX, float pY);

    float[] convertSceneToLocalCoordinates(float[] pCoordinates);

    /**
     * Applies this entity's own scale, rotation and position to a point of its local space.
     */
    void applyLocalToParent(float[] pCoordinates);

    /**
     * The inverse of applyLocalToParent.
     */
    void applyParentToLocal(float[] pCoordinates);
}
