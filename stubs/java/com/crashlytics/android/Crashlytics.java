/* Stand-in for Crashlytics (a crash-reporting service that is not rebuilt here): its log goes to
 * the device log. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg == null ? "null" : msg);
    }

    public static void log(String msg) {
        log(Log.DEBUG, "Crashlytics", msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
