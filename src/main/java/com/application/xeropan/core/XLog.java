/*
 * Passes info-level messages straight through to Android's Log.
 */
package com.application.xeropan.core;

import android.util.Log;

/**
 * The app's log.
 */
public class XLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
