/*
 * Stand-in for AndEngine's org.andengine.engine.options.ScreenOrientation (AndEngine is not served).
 */
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_FIXED,
    LANDSCAPE_SENSOR,
    PORTRAIT_FIXED,
    PORTRAIT_SENSOR
}
