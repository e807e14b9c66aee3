package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.AssetDTO;

import org.jdeferred.Promise;

/**
 * A bot reply waiting to be shown: the message, its audio (once known), the promise of the spoken
 * audio and how long its typing takes in milliseconds.
 */
public class PendingMessage {
    private ChatMessageDTO message;
    private AssetDTO audio;
    private Promise audioPromise;
    private int timeToLoading;

    public PendingMessage(ChatMessageDTO message, AssetDTO audio, Promise audioPromise, int timeToLoading) {
        this.message = message;
        this.audio = audio;
        this.audioPromise = audioPromise;
        this.timeToLoading = timeToLoading;
    }

    public ChatMessageDTO getMessage() {
        return message;
    }

    public AssetDTO getAudio() {
        return audio;
    }

    public Promise getAudioPromise() {
        return audioPromise;
    }

    public int getTimeToLoading() {
        return timeToLoading;
    }
}
