package com.application.xeropan.chat.net;

import com.application.xeropan.chat.model.SpeakRequest;
import com.application.xeropan.chat.model.SpeakResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The speech service's call (Retrofit 1, XML both ways).
 */
public interface CereTTSService {

    @POST("/speak")
    void speak(@Body SpeakRequest speakRequest, Callback<SpeakResponse> callback);
}
