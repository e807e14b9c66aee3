/*
 * Switches an AndEngine Engine between main, game, map and login scenes and remembers the current
 * scene and its type. createMainScene must run first, because it stores the engine that every
 * later setScene call uses. A game load waits 0.2 s on the engine's update thread, shows a loading
 * screen, disposes the current scene, then waits for both the island data and the island's
 * resources before showing the game scene or its error state. The isLoading flag drops new game
 * loads while one is in progress.
 */
package com.application.xeropan.game;

import android.util.Log;

import com.application.xeropan.game.models.MapResources;
import com.application.xeropan.game.scenes.BaseScene;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.game.scenes.LoginScene;
import com.application.xeropan.game.scenes.MainScene;
import com.application.xeropan.game.scenes.MapScene;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.ui.IGameInterface;
import org.androidannotations.annotations.EBean;

@EBean
public class SceneManager {
    /**
     * SCENE_LOADING has no stored scene; setScene(SceneType) leaves the scene unchanged for it.
     */
    public enum SceneType {
        SCENE_MAIN,
        SCENE_GAME,
        SCENE_LOADING,
        SCENE_MAP,
        SCENE_LOGIN
    }

    /**
     * Eagerly built shared instance; the public constructor still lets other instances exist with
     * their own state.
     */
    private final static SceneManager INSTANCE = new SceneManager();
    private SceneType currentSceneType = SceneType.SCENE_MAIN;

    private Engine engine;
    private BaseScene currentScene;
    private MainScene mainScene;
    private GameScene gameScene;
    private MapScene mapScene;
    private BaseScene loginScene;

    /**
     * Set when a game load starts and cleared when its combined promise finishes or fails.
     */
    private boolean isLoading = false;

    public SceneManager() {
    }

    public static SceneManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs a non-null scene and an engine already stored by createMainScene.
     */
    public void setScene(final BaseScene scene) {
        engine.setScene(scene);
        currentScene = scene;
        currentSceneType = scene.getSceneType();
    }

    /**
     * The matching scene must already exist; one not created yet reaches setScene(BaseScene) as
     * null. SCENE_LOGIN continues into default, which only breaks, so the result is the same.
     */
    public void setScene(final SceneType sceneType) {
        switch (sceneType) {
            case SCENE_GAME:
                setScene(gameScene);
                break;
            case SCENE_MAIN:
                setScene(mainScene);
                break;
            case SCENE_MAP:
                setScene(mapScene);
                break;
            case SCENE_LOGIN:
                setScene(loginScene);
            default:
                break;
        }
    }

    public SceneType getCurrentSceneType() {
        return currentSceneType;
    }

    public BaseScene getCurrentScene() {
        return currentScene;
    }

    /**
     * The engine is stored and the main scene set before the callback reports it, and goNextScene
     * runs only after the engine has the scene.
     */
    public void createMainScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback, boolean tutorialActive,  Engine engine1) {
        this.engine = engine1;
        mainScene = new MainScene();
        setScene(mainScene);
        pOnCreateSceneCallback.onCreateSceneFinished(mainScene);
        mainScene.goNextScene(tutorialActive);
    }

    public void loadGameScene(Engine engine, int islandId, final Promise islandDTOPromise, boolean longTimeLoading) {

        Log.d("LOAD ISLAND", "try "+islandId);
        // A request made while loading is only logged and dropped, not queued.
        if(!isLoading()){
            setLoading(true);
            Log.d("LOAD ISLAND", String.valueOf(islandId));

            // Fires once after 0.2 s on the passed engine; the handler unregisters itself so the
            // timer does not repeat.
            engine.registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    engine.unregisterUpdateHandler(pTimerHandler);
                    gameScene = new GameScene(islandId, longTimeLoading);
                    gameScene.showLoading(new SimpleSuccessCallback() {
                        @Override
                        public void success() {
                            // Waits for both the island data and the game resources before building the scene
                            DeferredManager all = new org.jdeferred.impl.DefaultDeferredManager();
                            // gameScene is not current yet, so this disposes the scene that was
                            // showing before, along with its sounds and game textures.
                            unloadResources();

                            // Results follow argument order: index 0 is the island, index 1 the
                            // map resources.
                            all.when(islandDTOPromise, loadGameResources(islandId))
                                    .done(new DoneCallback<org.jdeferred.multiple.MultipleResults>() {
                                        @Override
                                        public void onDone(org.jdeferred.multiple.MultipleResults result) {
                                            Log.d("onDone", result.toString());

                                            IslandDTO island = (IslandDTO) result.get(0).getResult();
                                            MapResources res = (MapResources) result.get(1).getResult();
                                            // A null or invalid island still shows the game scene,
                                            // but in its error state instead of built from data.
                                            if(island !=null && island.isValid()) {
                                                setScene(gameScene);
                                                gameScene.createScene(island, res);
                                            }
                                            else{
                                                setScene(gameScene);
                                                gameScene.handleError();
                                            }
                                            setLoading(false);
                                        }
                                    }).fail(new FailCallback<org.jdeferred.multiple.OneReject>() {
                                @Override
                                public void onFail(org.jdeferred.multiple.OneReject result) {
                                    // On failure no scene is set, and only the flag is cleared so
                                    // that the next load is accepted.
                                    Log.d("onFail", result.toString());

                                    setLoading(false);
                                }
                            });
                        }

                    });
                }
            }));
        }
        else{
            Log.d("LOAD ISLAND", "isloading true "+islandId);
        }
    }

    public void loadLoginScene(Engine engine, boolean skipTutorial) {
        engine.registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                engine.unregisterUpdateHandler(pTimerHandler);
                loginScene = new LoginScene(skipTutorial);
                unloadResources();
                loginScene.createScene();
                setScene(loginScene);
            }
        }));
    }

    /**
     * The runnable runs at once on the calling thread, so the returned promise is already resolved
     * and the resource load blocks the caller.
     */
    private Promise loadGameResources(final int islandId) {
        final Deferred deferred = new org.jdeferred.impl.DeferredObject<>();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                deferred.resolve(ResourcesManager.getInstance().loadGameResources(islandId));
            }
        };
        r.run();

        return deferred.promise();
    }

    /**
     * Same pattern for map resources: loading is synchronous and the promise is resolved before it
     * is returned.
     */
    private Promise loadMapResources() {
        final Deferred deferred = new org.jdeferred.impl.DeferredObject<>();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                deferred.resolve(ResourcesManager.getInstance().loadMapResources());
            }
        };
        r.run();

        return deferred.promise();
    }

    public void unloadResources() {
        // Does nothing when no scene is current or it is already disposed; clearing currentScene
        // makes repeat calls no-ops until the next setScene, while currentSceneType keeps its last
        // value.
        if(getCurrentScene() != null && !getCurrentScene().isDisposed()) {
            getCurrentScene().disposeSounds();
            getCurrentScene().disposeScene();
            currentScene = null;
            ResourcesManager.getInstance().unloadGameTextures();
        }
    }

    /**
     * Drops only the game and map scene references; the main and login scenes are kept.
     */
    public void clean() {
        gameScene = null;
            mapScene = null;
    }

    public void pauseSounds() {
        if(getCurrentScene() != null) {
            getCurrentScene().disposeSounds();
        }
    }

    public void resumeSounds() {
        if(getCurrentScene() != null) {
            getCurrentScene().resumeSounds();
        }
    }

    protected boolean isLoading() {
        return isLoading;
    }

    protected void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
