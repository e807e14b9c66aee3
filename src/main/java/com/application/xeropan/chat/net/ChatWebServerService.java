/*
 * Builds a JSON REST client for the chat backend and exposes sendMessage, which hands a form and a
 * callback to the Retrofit interface and answers asynchronously with a ChatMessageDTO. init runs
 * once after injection. It assembles a Gson converter, an OkHttp client with 60-second timeouts,
 * and a request interceptor that stamps every call with the locale, auth token, app version and
 * device token. Those values are read from the application when each request is sent, not when
 * init runs.
 */
package com.application.xeropan.chat.net;

import android.util.Log;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatMessageForm;
import com.application.xeropan.net.DateDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

@EBean(scope = EBean.Scope.Singleton)
public class ChatWebServerService {

    @App
    CodeYardApplication app;

    private ChatService service;
    private Callback<String> generalCallbackHandler;

    @AfterInject
    void init() {
        // registerTypeAdapter puts DateDeserializer ahead of the date-format adapter, so incoming
        // Date fields are parsed by DateDeserializer. The pattern governs how outgoing Date fields
        // are written.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").registerTypeAdapter(Date.class, new DateDeserializer()).create();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        RestAdapter localRestAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("xeropan.chat.url", "https://203.0.113.4"))
                .setConverter(new GsonConverter(gson))
                .setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read again for every request, so a login or a locale change applies from
                        // the next call on.
                        request.addHeader("Accept-Language", app.getCurrentLocale());
                        request.addHeader("X-Client-Signature", "");
                        request.addHeader("Auth-Token", app.getAccessToken());
                        request.addHeader("App-Version", "2.0.77");
                        // The application's settings object is dereferenced here, so sending a
                        // request requires it to be non-null.
                        request.addHeader("Device-Token", app.getSettings().getGcmToken());
                    }
                })
                .build();
        // Process-wide system property, not scoped to this adapter.
        System.setProperty("http.keepAlive", "false");
        this.service = localRestAdapter.create(ChatService.class);

        this.generalCallbackHandler = new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (s != null)
                    Log.d("REST RESPONSE", s);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                generalErrorHandler(retrofitError);
            }
        };
    }

    /**
     * Logs only when the error carries an HTTP response; errors with no response, such as network
     * failures, are silent.
     */
    protected void generalErrorHandler(RetrofitError retrofitError) {
        if (retrofitError != null && retrofitError.getResponse() != null)
            Log.d("REST", retrofitError.getResponse().getReason() + " | " + retrofitError.getResponse().getStatus());
    }


    /**
     * Returns at once; the result or the error arrives later on the callback.
     */
    public void sendMessage(ChatMessageForm chatMessageForm, Callback<ChatMessageDTO> callback){
        service.sendMessage(chatMessageForm, callback);
    }


}
