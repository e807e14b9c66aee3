package com.application.xeropan.game.scenes;

import com.application.xeropan.game.BaseIslandActivity;
import com.application.xeropan.game.ResourcesManager;
import com.application.xeropan.game.SceneManager;
import com.application.xeropan.game.models.MapObject;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Base of the game's scenes. The engine, the hosting activity, the camera and the vertex buffer
 * manager come from the ResourcesManager, which GameManager prepares before the first scene is
 * made. createScene() is not called here: each scene is built by whoever creates it.
 */
public abstract class BaseScene extends Scene {

    /**
     * Milliseconds each frame of an animated map object is shown.
     */
    private static final long ANIMATION_FRAME_DURATION = 100;

    protected Engine engine;
    protected BaseIslandActivity activity;
    protected ResourcesManager resourcesManager;
    protected VertexBufferObjectManager vbom;
    protected Camera camera;

    public BaseScene() {
        this.resourcesManager = ResourcesManager.getInstance();
        this.engine = resourcesManager.getEngine();
        this.activity = resourcesManager.getActivity();
        this.vbom = resourcesManager.getVbom();
        this.camera = resourcesManager.getCamera();
    }

    public abstract void createScene();

    public abstract void onBackKeyPressed();

    public abstract SceneManager.SceneType getSceneType();

    public abstract void disposeScene();

    public abstract void disposeSounds();

    public abstract void resumeSounds();

    public void onPause() {
    }

    public void onResume() {
    }

    public void setDisposed(boolean disposed) {
        mDisposed = disposed;
    }

    public BaseIslandActivity getGameActivity() {
        return activity;
    }

    /**
     * Loops the animated sprite of the map object through its frames. The listener hears when the
     * middle frame is reached and when each loop ends.
     */
    public void animateSprite(MapObject mapObject, final OnMiddleAnimationListener listener) {
        final AnimatedSprite sprite = mapObject.getAnimatedSprite();
        final int middleFrame = sprite.getTileCount() / 2;
        sprite.animate(ANIMATION_FRAME_DURATION, true, new AnimatedSprite.IAnimationListener() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                if (pNewFrameIndex == middleFrame) {
                    listener.onMiddle();
                }
            }

            @Override
            public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
                listener.onLoopFinished();
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
            }
        });
    }

    public interface OnMiddleAnimationListener {
        void onMiddle();

        void onLoopFinished();
    }
}
