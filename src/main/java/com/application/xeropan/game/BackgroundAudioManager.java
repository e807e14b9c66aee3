/*
 * Keeps one shared manager for the current looping background track and fades it in and out on
 * short-lived worker threads. setCurrentAudio swaps tracks, start raises the current one from
 * silence, and pause lowers it and then pauses it. instantPause stops it at once with no fade.
 * Each fade thread checks isReleased on every step and stops early once the track has been
 * released.
 */
package com.application.xeropan.game;

import android.util.Log;

import org.andengine.audio.music.Music;

public class BackgroundAudioManager {

    /**
     * Top of every fade. A step i of 0..100 sets the volume to i / 100 × 0.6, so step 50 gives
     * 0.3.
     */
    private static final float MAX_AUDIO_LEVEL = 0.6f;
    private static BackgroundAudioManager audioManager = null;
    private Music backgroundMusic;
    private Music nextBackgroundMusic;

    private BackgroundAudioManager() {

    }

    /**
     * Creates the single instance lazily on first call and returns that same object on every later
     * call.
     */
    public static BackgroundAudioManager newInstance() {
        if (audioManager == null)
            audioManager = new BackgroundAudioManager();
        return audioManager;
    }

    /**
     * If a track is audible, it fades out and pauses on its own thread. The new one becomes
     * current at once.
     */
    public void setCurrentAudio(Music music) {
        if (backgroundMusic != null && !backgroundMusic.isReleased() && backgroundMusic.isPlaying()) {
            volumeDown(music);
        }
        backgroundMusic = music;
        if (music != null) {
            music.setLooping(true);
        }
    }

    /**
     * The volume is set to 0 before play so the track is silent at first and only grows as the
     * volumeUp thread runs.
     */
    public void start() {
        if (backgroundMusic != null) {
            backgroundMusic.setVolume(0);
            backgroundMusic.play();
            volumeUp();
        }
    }

    public void pause() {
        if (backgroundMusic != null) {
            volumeDown(null);
        }
    }

    public void instantPause() {
        try {
            if (backgroundMusic != null) {
                backgroundMusic.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return backgroundMusic != null && !backgroundMusic.isReleased() ? backgroundMusic.isPlaying(): false;
    }

    public void playNext(Music nextBackgroundMusic) {
    }

    /**
     * Runs 101 steps with a 15 ms sleep between them, about 1.5 seconds. It reads the
     * backgroundMusic field on every step, so if setCurrentAudio swaps the track mid-fade, the
     * remaining steps act on the new track.
     */
    private void volumeUp() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                for (int i = 0; 100 >= i; i++) {
                    try {
                        if (!backgroundMusic.isReleased()) {
                            backgroundMusic.setVolume(i / 100f * MAX_AUDIO_LEVEL);
                        } else {
                            Log.i("BaseScene", "return RELEASED1");
                            break;
                        }
                        Thread.sleep(15);
                        Log.i("BackgroundMusic:", "Volume: " + backgroundMusic.getVolume());
                    } catch (Exception e) {
                        Log.i("BaseScene", "return RELEASED2");
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the current track into fading before the thread starts. The fade therefore stays on
     * the old track even though setCurrentAudio replaces the field right after calling this. The
     * 101 steps of 10 ms take about 1 second and end with pause.
     */
    private void volumeDown(final Music music) {
        final Music fading = backgroundMusic;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 100; 0 <= i; i--) {
                    try {
                        if (fading != null && !fading.isReleased()) {
                            fading.setVolume(((i / 100f) * MAX_AUDIO_LEVEL));
                        } else {
                            Log.i("BaseScene", "return RELEASED1");
                            // A released track ends the fade early and is not paused.
                            return;
                        }
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.i("BaseScene", "return RELEASED3");
                        e.printStackTrace();
                        return;
                    }
                }

                try {
                    if (!fading.isReleased()) {
                        fading.pause();

                    } else {
                        Log.i("BaseScene", "return RELEASED2");
                    }
                } catch (Exception e) {
                    Log.i("BaseScene", "return RELEASED3");
                    e.printStackTrace();
                }
            }

        }).start();
    }

}
