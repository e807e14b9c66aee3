/*
 * Stand-in for AndEngine's org.andengine.audio.music.Music (AndEngine is not served).
 * Plays nothing: it keeps the state a player would have (playing, looping, volume, released).
 * Like AndEngine, using a released track throws.
 */
package org.andengine.audio.music;

public class Music {

    private final String mAssetPath;
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mReleased;
    private float mVolume = 1.0f;

    public Music(final String pAssetPath) {
        mAssetPath = pAssetPath;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public synchronized boolean isPlaying() {
        assertNotReleased();
        return mPlaying;
    }

    public synchronized boolean isReleased() {
        return mReleased;
    }

    public synchronized void play() {
        assertNotReleased();
        mPlaying = true;
    }

    public synchronized void resume() {
        assertNotReleased();
        mPlaying = true;
    }

    public synchronized void pause() {
        assertNotReleased();
        mPlaying = false;
    }

    /**
     * Play after stop sets the track playing again here; Android's MediaPlayer, which AndEngine's
     * Music wraps, must be prepared again first.
     */
    public synchronized void stop() {
        assertNotReleased();
        mPlaying = false;
    }

    public synchronized void release() {
        assertNotReleased();
        mPlaying = false;
        mReleased = true;
    }

    public synchronized boolean isLooping() {
        return mLooping;
    }

    public synchronized void setLooping(final boolean pLooping) {
        assertNotReleased();
        mLooping = pLooping;
    }

    public synchronized float getVolume() {
        return mVolume;
    }

    public synchronized void setVolume(final float pVolume) {
        assertNotReleased();
        mVolume = pVolume;
    }

    private void assertNotReleased() {
        if (mReleased) {
            throw new IllegalStateException("Music already released: " + mAssetPath);
        }
    }
}
