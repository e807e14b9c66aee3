package com.application.xeropan.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Measures named spans of time for the log: start(name), end(name), then printTimes().
 */
public class TimeMeasure {

    private static final String TAG = "TIME_MEASURE";

    private static final Map<String, Long> starts = new LinkedHashMap<>();
    private static final Map<String, Long> times = new LinkedHashMap<>();

    public static synchronized void start(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Records the time since start(name) in ms. Without a start it records nothing.
     */
    public static synchronized void end(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            times.put(name, SystemClock.elapsedRealtime() - start);
        }
    }

    public static synchronized void printTimes() {
        for (Map.Entry<String, Long> entry : times.entrySet()) {
            Log.d(TAG, entry.getKey() + ": " + entry.getValue() + " ms");
        }
    }
}
