/*
 * An AnimatedSprite that passes taps on to a SpriteClickHandler. The engine calls onAreaTouched
 * for touches inside its bounds once it is registered as a touch area. Only a released touch on a
 * visible sprite that has a handler goes on, and the handler's answer becomes the result. Every
 * other touch returns false, so the scene can still handle it.
 */
package com.application.xeropan.game.presentation;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The animated counterpart of XSprite: a released touch on the visible sprite goes to its click
 * handler.
 */
public class XAnimatedSprite extends AnimatedSprite {

    /**
     * Null until setClickHandler runs, and while it is null every touch is ignored.
     */
    private SpriteClickHandler clickHandler;

    public XAnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public void setClickHandler(SpriteClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // A down or move event returns false here, so a drag that starts on the sprite is not
        // taken away from the scene.
        if (pSceneTouchEvent.isActionUp() && clickHandler != null && isVisible()) {
            return clickHandler.onSpriteClick();
        }
        return false;
    }
}
