/*
 * OkHttp interceptor that reads the whole response body, removes one literal XML declaration, and
 * wraps the rest in a root element. The XML converter therefore receives a single document even
 * when the payload has several top-level elements.
 */
package com.application.xeropan.chat.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XmlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();

        // wrap the payload in a single root element, dropping the XML declaration
        String xml = body.string();
        // The match is literal: only a declaration spelled exactly like this string is removed.
        xml = xml.replace("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>", "");
        xml = "<root>" + xml + "</root>";

        return response.newBuilder()
                .body(ResponseBody.create(body.contentType(), xml))
                .build();
    }

}
