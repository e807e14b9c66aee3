/*
 * Tracks whether any of the app's activities is showing by listening to activity lifecycle
 * callbacks, and tells registered listeners about each change. A resume marks the app foreground
 * at once. A pause posts a delayed check on the main looper that marks it background only if no
 * resume arrived within CHECK_DELAY. init must run with the Application before get, and both the
 * callbacks and the check run on the main thread.
 */
package com.application.xeropan.presentation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, from the activity lifecycle. The app goes to the
 * background when an activity pauses and no other resumes within CHECK_DELAY ms (a screen change
 * pauses one activity and resumes the next at once).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private boolean foreground = false;
    private boolean paused = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners during notification without a
     * ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Runnable check;

    /**
     * Registers the lifecycle callbacks once; later calls return the same instance.
     */
    public static Foreground init(Application application) {
        // A second init, even with another Application, returns the first instance and registers
        // nothing more.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        // Throws instead of creating an instance, because without an Application there is nothing
        // to register with.
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Listeners hear onBecameForeground only when the app moves from background to foreground,
        // not on every resume.
        boolean wasBackground = !foreground;
        foreground = true;
        // Cancels any pending background check, so a switch where A pauses and B resumes within
        // 500 ms never reports background.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Replaces the earlier pending check, so only the check from the latest pause can run.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Both flags are checked again here because a resume in between sets paused to
                // false, and the app stays foreground.
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
