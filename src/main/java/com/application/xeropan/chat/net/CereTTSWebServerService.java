/*
 * Builds a REST client for a remote speech synthesis endpoint and exposes one asynchronous speak
 * call that passes a request and the caller's callback straight through. init runs once after the
 * application is injected. It wires an OkHttp client with long timeouts and the XmlInterceptor, a
 * Retrofit adapter that parses XML bodies, and a request interceptor that adds fixed headers plus
 * a cookie built from the application's token. speak dereferences the service field, so it only
 * works after init has run.
 */
package com.application.xeropan.chat.net;

import android.util.Log;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.chat.model.SpeakRequest;
import com.application.xeropan.chat.model.SpeakResponse;
import com.jakewharton.retrofit.Ok3Client;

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
import retrofit.converter.SimpleXMLConverter;

@EBean(scope = EBean.Scope.Singleton)
public class CereTTSWebServerService {

    @App
    CodeYardApplication app;

    private CereTTSService service;
    private Callback<String> generalCallbackHandler;

    @AfterInject
    void init() {
        // Sixty seconds for each of read, connect and write, so a slow synthesis response does not
        // time out early. XmlInterceptor rewrites every response body before SimpleXMLConverter
        // parses it.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new XmlInterceptor())
                .build();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("xeropan.tts.url", "https://www.cereproc.com"))
                .setConverter(new SimpleXMLConverter())
                .setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The interceptor runs for each request, so the cookie below reads the
                        // application's token anew every call and picks up a changed token without
                        // rebuilding the adapter.
                        request.addHeader("Origin", "https://www.cereproc.com");
                        request.addHeader("Accept-Language", "hu,en-US;q=0.8,en;q=0.6");
                        request.addHeader("Content-Type", "text/plain;charset=UTF-8");
                        request.addHeader("Accept", "text/xml");
                        request.addHeader("Cookie", "Drupal.visitor.liveDemo=" + app.getCereProcToken() + "; cookie-agreed=2; has_js=1");
                        request.addHeader("Connection", "keep-alive");
                    }
                })
                .build();

        // This is a process-wide system property, not a setting scoped to this adapter.
        System.setProperty("http.keepAlive", "false");
        service = restAdapter.create(CereTTSService.class);
        generalCallbackHandler = new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (s != null) {
                    Log.d("REST RESPONSE", s);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                generalErrorHandler(retrofitError);
            }
        };
    }

    /**
     * Logs the reason and status only when the error carries an HTTP response; failures with no
     * response, such as a connection error, log nothing.
     */
    protected void generalErrorHandler(RetrofitError retrofitError) {
        if (retrofitError != null && retrofitError.getResponse() != null) {
            Log.d("REST", retrofitError.getResponse().getReason() + " | " + retrofitError.getResponse().getStatus());
        }
    }

    /**
     * Returns immediately; Retrofit reports the SpeakResponse or the error later through the given
     * callback.
     */
    public void speak(SpeakRequest speakRequest, Callback<SpeakResponse> callback) {
        service.speak(speakRequest, callback);
    }
}
