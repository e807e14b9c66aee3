package com.application.xeropan.chat.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The speech service's answer, once wrapped in {@code <root>} by the XmlInterceptor: the url of
 * the spoken audio file; any other elements are ignored.
 */
@Root(name = "root", strict = false)
public class SpeakResponse {
    @Element(name = "url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SpeakResponse{url='" + url + "'}";
    }
}
