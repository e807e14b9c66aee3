/*
 * Stand-in for AndEngine's org.andengine.engine.Engine (AndEngine is not served).
 * While running, it ticks on the main looper (about 50 times a second of the looper's clock): it
 * runs what was queued with runOnUpdateThread, its update handlers, then the current scene's
 * update. Touches on the render surface (it is the surface's touch listener) are converted through
 * the camera into scene coordinates and go to the current scene. Nothing is drawn.
 */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine implements View.OnTouchListener {

    private static final long TICK_MILLIS = 20;

    private final EngineOptions mEngineOptions;
    private final Camera mCamera;
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile Scene mScene;
    private volatile boolean mRunning;
    private long mLastTickMillis;
    private float mSecondsElapsedTotal;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            final long now = SystemClock.uptimeMillis();
            final long elapsed = now - mLastTickMillis;
            mLastTickMillis = now;
            onUpdate(elapsed * 1000000L);
            scheduleTick();
        }
    };

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
        mCamera = pEngineOptions.getCamera();
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public float getSecondsElapsedTotal() {
        return mSecondsElapsedTotal;
    }

    public synchronized void start() {
        if (!mRunning) {
            mRunning = true;
            mLastTickMillis = SystemClock.uptimeMillis();
            scheduleTick();
        }
    }

    public synchronized void stop() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void onDestroy() {
        stop();
    }

    private synchronized void scheduleTick() {
        mHandler.removeCallbacks(mTick);
        if (mRunning) {
            mHandler.postDelayed(mTick, TICK_MILLIS);
        }
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    /**
     * Runs on the next engine update (there is no separate update thread: updates run on the main
     * looper).
     */
    public void runOnUpdateThread(final Runnable pRunnable) {
        mUpdateThreadRunnables.add(pRunnable);
    }

    /**
     * One engine update; the engine calls it on every tick while running.
     */
    public void onUpdate(final long pNanosecondsElapsed) {
        final float secondsElapsed = pNanosecondsElapsed / 1000000000f;
        mSecondsElapsedTotal += secondsElapsed;
        Runnable runnable;
        while ((runnable = mUpdateThreadRunnables.poll()) != null) {
            runnable.run();
        }
        for (final IUpdateHandler handler : mUpdateHandlers) {
            handler.onUpdate(secondsElapsed);
        }
        final Scene scene = mScene;
        if (scene != null) {
            scene.onUpdate(secondsElapsed);
        }
    }

    /**
     * The render surface's touch listener: like AndEngine, touches are taken only while the
     * engine runs.
     */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        if (!mRunning) {
            return false;
        }
        final float[] scene = mCamera.convertSurfaceToSceneCoordinates(pMotionEvent.getX(), pMotionEvent.getY(),
                pView.getWidth(), pView.getHeight());
        onTouchEvent(TouchEvent.obtain(scene[0], scene[1], pMotionEvent.getActionMasked(), pMotionEvent.getPointerId(0), pMotionEvent));
        return true;
    }

    /**
     * Hands a touch in scene coordinates to the current scene.
     */
    public boolean onTouchEvent(final TouchEvent pTouchEvent) {
        final Scene scene = mScene;
        return scene != null && scene.onSceneTouchEvent(pTouchEvent);
    }
}
