package com.application.xeropan.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once, after a delay, on the main thread.
 */
public class RunTask {

    public interface TimerCallback {
        void complete();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void statTask(long delayMillis, final TimerCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.complete();
            }
        }, delayMillis);
    }
}
