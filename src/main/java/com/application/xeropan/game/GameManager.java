package com.application.xeropan.game;

import android.content.Context;
import android.util.DisplayMetrics;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.ui.IGameInterface;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Creates the game engine for GameActivity and keeps it, so every call made through
 * GameManager_.getInstance_ reaches the same engine. The camera covers the whole display, so scene
 * coordinates are screen pixels.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GameManager {

    @RootContext
    Context context;

    private Camera camera;
    private Engine gameEngine;

    public EngineOptions onCreateEngineOptions() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        camera = new Camera(0, 0, metrics.widthPixels, metrics.heightPixels);
        return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, camera);
    }

    public Engine onCreateEngine(EngineOptions engineOptions) {
        gameEngine = new Engine(engineOptions);
        return gameEngine;
    }

    /**
     * Hands the engine, the activity, the camera and the vertex buffer manager to the
     * ResourcesManager that scenes read them from.
     */
    public void onCreateResources(IGameInterface.OnCreateResourcesCallback callback, BaseIslandActivity activity) {
        ResourcesManager.prepareManager(gameEngine, activity, camera, gameEngine.getVertexBufferObjectManager());
        callback.onCreateResourcesFinished();
    }

    public Engine getGameEngine() {
        return gameEngine;
    }
}
