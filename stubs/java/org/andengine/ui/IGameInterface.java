/*
 * Stand-in for AndEngine's org.andengine.ui.IGameInterface (AndEngine is not served).
 * The steps a game activity goes through: engine options, engine, resources, scene, populate.
 */
package org.andengine.ui;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

import java.io.IOException;

public interface IGameInterface {

    EngineOptions onCreateEngineOptions();

    Engine onCreateEngine(EngineOptions pEngineOptions);

    void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws IOException;

    void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws IOException;

    void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws IOException;

    void onGameCreated();

    void onResumeGame();

    void onPauseGame();

    interface OnCreateResourcesCallback {
        void onCreateResourcesFinished();
    }

    interface OnCreateSceneCallback {
        void onCreateSceneFinished(Scene pScene);
    }

    interface OnPopulateSceneCallback {
        void onPopulateSceneFinished();
    }
}
