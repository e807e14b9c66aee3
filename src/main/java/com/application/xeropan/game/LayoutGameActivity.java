/*
 * Ties an AndEngine engine to the Android activity lifecycle. The first render surface creation
 * starts an asynchronous chain of callbacks, and four flags make that chain agree with resume and
 * pause. The engine is started only when the game has been created and the activity is in front,
 * and it is stopped on pause. Subclasses supply the layout and surface view ids as well as the
 * IGameInterface creation steps.
 */
package com.application.xeropan.game;

import android.os.Bundle;
import android.util.Log;

import com.application.xeropan.core.XActivity;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;
import org.androidannotations.annotations.EActivity;

import java.io.IOException;

/**
 * An XActivity that hosts the engine in a layout, the way AndEngine's LayoutGameActivity does:
 * onCreate builds the engine from onCreateEngineOptions / onCreateEngine and sets the content view
 * with the render surface. When the surface is created, the game is created in AndEngine's order:
 * onCreateResources, onCreateScene (the scene becomes the engine's), onPopulateScene; after that
 * isGameLoaded() is true and the engine runs. The engine stops while the activity is paused.
 */
@EActivity
public abstract class LayoutGameActivity extends XActivity implements IGameInterface, IRendererListener {

    /**
     * Built in onCreate before the content view is set, and destroyed in onDestroy.
     */
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;

    /**
     * True whenever the engine is not running; onResume and onSurfaceCreated look at it before
     * starting, and onPause looks at it before stopping.
     */
    private boolean mGamePaused;
    private boolean mGameCreated;
    /**
     * Set once the creation chain has begun, so that a second surface creation during a slow load
     * does not start another chain.
     */
    private boolean mCreateGameCalled;
    private boolean mActivityResumed;

    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts the game as stopped from the outset, so the first onResumeGame is reached through
        // the mGamePaused checks and onPause does not stop an engine that never ran.
        mGamePaused = true;
        // The engine must exist before onSetContentView, because the render surface is given
        // mEngine as its renderer.
        mEngine = onCreateEngine(onCreateEngineOptions());
        onSetContentView();
    }

    protected void onSetContentView() {
        super.setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
        mRenderSurfaceView.setRenderer(mEngine, this);
    }

    @Override
    public Engine onCreateEngine(EngineOptions pEngineOptions) {
        return new Engine(pEngineOptions);
    }

    @Override
    public synchronized void onSurfaceCreated() {
        // A surface created again after the game exists, for example after returning to the app,
        // only restarts the engine if it is stopped and the activity is resumed.
        if (mGameCreated) {
            if (mGamePaused && mActivityResumed) {
                onResumeGame();
            }
        } else if (!mCreateGameCalled) {
            mCreateGameCalled = true;
            onCreateGame();
        }
    }

    @Override
    public void onSurfaceChanged(int pWidth, int pHeight) {
    }

    protected void onCreateGame() {
        // The callbacks are declared from last to first so that each one can refer to the next;
        // they run as resources, then scene, then populate.
        final OnPopulateSceneCallback onPopulateSceneCallback = new OnPopulateSceneCallback() {
            @Override
            public void onPopulateSceneFinished() {
                onGameCreated();
                // If the activity was paused during loading, the engine stays stopped; onResume
                // starts it later because mGameCreated is now true.
                if (mActivityResumed) {
                    onResumeGame();
                }
            }
        };
        final OnCreateSceneCallback onCreateSceneCallback = new OnCreateSceneCallback() {
            @Override
            public void onCreateSceneFinished(Scene pScene) {
                // The scene becomes the engine's scene before onPopulateScene fills it.
                mEngine.setScene(pScene);
                try {
                    onPopulateScene(pScene, onPopulateSceneCallback);
                } catch (IOException e) {
                    // A failed step is only logged and the chain ends there, so mGameCreated stays
                    // false and the engine is never started.
                    Log.e("LayoutGameActivity", "onPopulateScene failed", e);
                }
            }
        };
        final OnCreateResourcesCallback onCreateResourcesCallback = new OnCreateResourcesCallback() {
            @Override
            public void onCreateResourcesFinished() {
                try {
                    onCreateScene(onCreateSceneCallback);
                } catch (IOException e) {
                    Log.e("LayoutGameActivity", "onCreateScene failed", e);
                }
            }
        };
        try {
            onCreateResources(onCreateResourcesCallback);
        } catch (IOException e) {
            Log.e("LayoutGameActivity", "onCreateResources failed", e);
        }
    }

    @Override
    public synchronized void onGameCreated() {
        mGameCreated = true;
    }

    @Override
    public synchronized void onResumeGame() {
        mEngine.start();
        mGamePaused = false;
    }

    @Override
    public synchronized void onPauseGame() {
        mGamePaused = true;
        mEngine.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityResumed = true;
        // Both checks are needed: before creation there is nothing to run, and an engine that is
        // already running is not started twice.
        if (mGameCreated && mGamePaused) {
            onResumeGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityResumed = false;
        // Skipped when the engine is already stopped, for example when the activity is paused
        // before the game finished loading.
        if (!mGamePaused) {
            onPauseGame();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEngine.onDestroy();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public RenderSurfaceView getRenderSurfaceView() {
        return mRenderSurfaceView;
    }

    /**
     * Turns true only after onPopulateScene has reported that it finished.
     */
    public boolean isGameLoaded() {
        return mGameCreated;
    }

    /**
     * Runs the runnable on the engine's next update.
     */
    public void runOnUpdateThread(Runnable pRunnable) {
        mEngine.runOnUpdateThread(pRunnable);
    }
}
