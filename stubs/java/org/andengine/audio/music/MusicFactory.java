/*
 * Stand-in for AndEngine's org.andengine.audio.music.MusicFactory (AndEngine is not served).
 * Makes a silent Music for an asset path; the file is not opened, so a missing one is no error.
 */
package org.andengine.audio.music;

import android.content.Context;

public class MusicFactory {

    private static String sAssetBasePath = "";

    public static void setAssetBasePath(final String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Music createMusicFromAsset(final Context pContext, final String pAssetPath) {
        return new Music(sAssetBasePath + pAssetPath);
    }
}
