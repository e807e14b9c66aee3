package com.application.xeropan.game;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.RectangularShape;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity holding shapes that follow the camera at their own parallax factor: on each update a
 * shape is shifted by the camera's x offset times its factor (0 keeps it in place). A scrollable
 * layer stops following at the level width.
 */
public class ParallaxLayer extends Entity {

    private final Camera camera;
    private final boolean isScrollable;
    private final int levelWidth;
    private final List<ParallaxEntity> parallaxEntities = new ArrayList<>();

    public ParallaxLayer(Camera camera, boolean isScrollable, int levelWidth) {
        this.camera = camera;
        this.isScrollable = isScrollable;
        this.levelWidth = levelWidth;
    }

    public void attachParallaxEntity(ParallaxEntity parallaxEntity) {
        parallaxEntities.add(parallaxEntity);
        parallaxEntity.baseX = parallaxEntity.shape.getX();
        attachChild(parallaxEntity.shape);
    }

    public boolean detachParallaxEntity(ParallaxEntity parallaxEntity) {
        parallaxEntity.shape.detachSelf();
        return parallaxEntities.remove(parallaxEntity);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        float cameraOffset = camera.getXMin();
        if (isScrollable) {
            cameraOffset = Math.max(0, Math.min(cameraOffset, levelWidth - camera.getWidth()));
        }
        for (ParallaxEntity parallaxEntity : parallaxEntities) {
            parallaxEntity.shape.setX(parallaxEntity.baseX - cameraOffset * parallaxEntity.parallaxFactor);
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    public static class ParallaxEntity {
        final float parallaxFactor;
        final RectangularShape shape;
        final boolean isBackground;
        float baseX;

        public ParallaxEntity(float parallaxFactor, RectangularShape shape, boolean isBackground) {
            this.parallaxFactor = parallaxFactor;
            this.shape = shape;
            this.isBackground = isBackground;
        }
    }
}
