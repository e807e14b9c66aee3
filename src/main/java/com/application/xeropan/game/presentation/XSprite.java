package com.application.xeropan.game.presentation;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite that can be tapped: when it is registered as a touch area, a touch released on a
 * visible sprite goes to its click handler. Down and move touches are not used, so they reach the
 * scene's own touch listener (dragging the island).
 */
public class XSprite extends Sprite {

    private SpriteClickHandler clickHandler;

    public XSprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
    }

    public void setClickHandler(SpriteClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionUp() && clickHandler != null && isVisible()) {
            return clickHandler.onSpriteClick();
        }
        return false;
    }
}
