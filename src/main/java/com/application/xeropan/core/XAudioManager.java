/*
 * Each AudioPlayer wraps one MediaPlayer for one URL and handles its prepared, completion and
 * error events. The players map caches these by URL. current marks the one player whose events may
 * start playback or move the queue on. playQueue holds the assets waiting behind it. When the
 * current player completes or fails, current is cleared and playNext starts the next queued asset.
 * Raw resources use a separate resourcePlayer, which stopCurrent also stops.
 */
package com.application.xeropan.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.application.xeropan.models.dto.AssetDTO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Plays the content's audio: assets by URL (loaded ahead with loadAudio, one player per URL
 * kept until clearPlayerList) and raw sound resources. One asset plays at a time; addToPlayQueue
 * plays assets one after the other. A ViewBinder given with an asset hears when it loads, plays
 * and stops (pause is also called when it ends).
 */
@EBean(scope = EBean.Scope.Singleton)
public class XAudioManager {

    private static final String TAG = "XAudioManager";

    public interface ViewBinder {
        void play();

        void pause();

        void loading();
    }

    @RootContext
    Context context;

    /**
     * Keyed by asset URL. The entry is added before preparing starts, so a second request for the
     * same URL while it loads reuses that player instead of preparing again. Entries leave on load
     * failure, on a playback error, or in clearPlayerList.
     */
    private final Map<String, AudioPlayer> players = new HashMap<>();
    private final LinkedList<QueuedAudio> playQueue = new LinkedList<>();
    /**
     * Null when nothing is active. A player that finishes preparing while it is not current only
     * marks itself prepared and does not start.
     */
    private AudioPlayer current;
    /**
     * Kept apart from current. A new playResource, or any stopCurrent, stops and releases it.
     */
    private MediaPlayer resourcePlayer;

    private static class QueuedAudio {
        final AssetDTO asset;
        final ViewBinder binder;

        QueuedAudio(AssetDTO asset, ViewBinder binder) {
            this.asset = asset;
            this.binder = binder;
        }
    }

    private class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        final String url;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * prepared tells whether start, pause and seekTo may be called. playWhenPrepared records a
         * play request that onPrepared carries out once loading ends.
         */
        boolean prepared = false;
        boolean playWhenPrepared = false;
        /**
         * Reassigned on every start. A player shared by URL therefore reports only to the binder
         * of its latest start.
         */
        ViewBinder binder;

        AudioPlayer(String url) {
            this.url = url;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            // The current check keeps a player that was replaced while loading from starting over
            // the new one.
            if (playWhenPrepared && current == this) {
                playWhenPrepared = false;
                mediaPlayer.start();
                if (binder != null) {
                    binder.play();
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (binder != null) {
                binder.pause();
            }
            // Only the active player moves the queue on. For example, with A playing and B and C
            // queued, A's completion starts B, and B's completion then starts C.
            if (current == this) {
                current = null;
                playNext();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "error " + what + " playing " + url);
            failed();
            // Returning true tells MediaPlayer the error is handled, so it does not also call
            // onCompletion.
            return true;
        }

        void failed() {
            // Dropped from the cache so a later request for this URL builds a fresh player rather
            // than reusing the released one.
            players.remove(url);
            mediaPlayer.release();
            playWhenPrepared = false;
            if (binder != null) {
                binder.pause();
            }
            if (current == this) {
                current = null;
                playNext();
            }
        }
    }

    public void loadAudio(AssetDTO asset) {
        loadAudio(asset, null);
    }

    /**
     * Starts loading the asset's audio, unless it is loaded or loading already. The binder hears
     * loading() while it loads.
     */
    public void loadAudio(AssetDTO asset, ViewBinder binder) {
        // Getting the player starts its asynchronous prepare on first use. loading() is only sent
        // while that prepare is still running.
        AudioPlayer player = getPlayer(asset);
        if (player != null && !player.prepared && binder != null) {
            binder.loading();
        }
    }

    private AudioPlayer getPlayer(AssetDTO asset) {
        if (asset == null || asset.getUrl() == null) {
            return null;
        }
        AudioPlayer player = players.get(asset.getUrl());
        if (player == null) {
            player = new AudioPlayer(asset.getUrl());
            players.put(asset.getUrl(), player);
            // The listeners are set before prepareAsync, so onPrepared or onError cannot fire
            // unobserved.
            player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.mediaPlayer.setOnPreparedListener(player);
            player.mediaPlayer.setOnCompletionListener(player);
            player.mediaPlayer.setOnErrorListener(player);
            try {
                player.mediaPlayer.setDataSource(asset.getUrl());
                player.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.d(TAG, "cannot load " + asset.getUrl(), e);
                players.remove(asset.getUrl());
                player.mediaPlayer.release();
                return null;
            }
        }
        return player;
    }

    /**
     * Stops whatever plays (and the queue) and plays the asset from its start, as soon as it is
     * loaded.
     */
    public void play(AssetDTO asset, ViewBinder binder) {
        // stopCurrent runs first, so the old queue is cleared and the old binder hears pause
        // before the new asset becomes current.
        stopCurrent();
        start(asset, binder);
    }

    /**
     * Plays the asset now when nothing plays, otherwise after the assets queued before it.
     */
    public void addToPlayQueue(AssetDTO asset, ViewBinder binder) {
        // current counts as busy while it plays or waits for its prepare. A current player that is
        // paused or finished does not block, so the asset starts at once in its place.
        if (current == null || !(current.playWhenPrepared || (current.prepared && current.mediaPlayer.isPlaying()))) {
            start(asset, binder);
        } else {
            playQueue.add(new QueuedAudio(asset, binder));
        }
    }

    private void start(AssetDTO asset, ViewBinder binder) {
        AudioPlayer player = getPlayer(asset);
        // A missing URL or a failed load reports pause and moves on to the next queued asset, so
        // one bad item does not stall the queue.
        if (player == null) {
            if (binder != null) {
                binder.pause();
            }
            playNext();
            return;
        }
        player.binder = binder;
        current = player;
        // A prepared player is rewound, so each start plays from the beginning even after a pause
        // midway.
        if (player.prepared) {
            player.mediaPlayer.seekTo(0);
            player.mediaPlayer.start();
            if (binder != null) {
                binder.play();
            }
        } else {
            // onPrepared starts it later, provided it is still current by then.
            player.playWhenPrepared = true;
            if (binder != null) {
                binder.loading();
            }
        }
    }

    private void playNext() {
        // poll returns null on an empty queue, which ends the chain.
        QueuedAudio next = playQueue.poll();
        if (next != null) {
            start(next.asset, next.binder);
        }
    }

    /**
     * True while the asset plays, or waits to play until it is loaded.
     */
    public boolean isPlaying(AssetDTO asset) {
        if (current == null || asset == null || asset.getUrl() == null || !asset.getUrl().equals(current.url)) {
            return false;
        }
        return current.playWhenPrepared || (current.prepared && current.mediaPlayer.isPlaying());
    }

    /**
     * Pauses the asset that plays; its binder hears pause().
     */
    public void pauseCurrent() {
        if (current != null) {
            // Clearing the pending flag keeps a still-loading player from starting once it is
            // prepared. current stays set, so the next addToPlayQueue finds it idle and replaces
            // it.
            current.playWhenPrepared = false;
            if (current.prepared && current.mediaPlayer.isPlaying()) {
                current.mediaPlayer.pause();
            }
            if (current.binder != null) {
                current.binder.pause();
            }
        }
    }

    /**
     * Stops what plays, rewinds it, and drops the queue.
     */
    public void stopCurrent() {
        playQueue.clear();
        if (current != null) {
            AudioPlayer player = current;
            // Cleared first, so this player's later completion or error callbacks no longer move
            // the queue on.
            current = null;
            player.playWhenPrepared = false;
            // Only a prepared player may be paused or sought. An unprepared one just loses its
            // pending play and stays cached once it loads.
            if (player.prepared) {
                if (player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.pause();
                }
                player.mediaPlayer.seekTo(0);
            }
            if (player.binder != null) {
                player.binder.pause();
            }
        }
        stopResource();
    }

    /**
     * Stops everything and releases every loaded player.
     */
    public void clearPlayerList() {
        stopCurrent();
        // stopCurrent has already run, so none of these is current when it is released.
        for (AudioPlayer player : players.values()) {
            player.mediaPlayer.release();
        }
        players.clear();
    }

    /**
     * Plays a raw sound resource, instead of what plays now.
     */
    public void playResource(int resource, boolean loop) {
        stopCurrent();
        // A resource id of 0 plays nothing, so the call only stops playback.
        if (resource == 0) {
            return;
        }
        // create prepares synchronously and returns null if the sound cannot be loaded.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, resource);
        if (mediaPlayer == null) {
            return;
        }
        resourcePlayer = mediaPlayer;
        mediaPlayer.setLooping(loop);
        // A sound that is not looping releases itself when it ends. The identity check stops an
        // older sound's completion from clearing a newer resourcePlayer. A looping sound never
        // completes, so it ends only through stopResource.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (resourcePlayer == mediaPlayer) {
                    resourcePlayer = null;
                }
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }

    private void stopResource() {
        if (resourcePlayer != null) {
            MediaPlayer mediaPlayer = resourcePlayer;
            resourcePlayer = null;
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
