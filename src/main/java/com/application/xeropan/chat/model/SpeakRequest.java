/*
 * Simple XML writes this object as the request body. The token becomes the root element's key
 * attribute, and the other three fields become child elements.
 */
package com.application.xeropan.chat.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The speech service's request body:
 * {@code <speakExtended key="token"><voice>Adam</voice><text>...</text><audioFormat>ogg</audioFormat></speakExtended>}.
 */
@Root(name = "speakExtended")
public class SpeakRequest {
    @Attribute(name = "key")
    private String token;

    @Element(name = "voice")
    private String voice;

    @Element(name = "text")
    private String text;

    @Element(name = "audioFormat")
    private String format;

    public SpeakRequest(String token, String voice, String text, String format) {
        this.token = token;
        this.voice = voice;
        this.text = text;
        this.format = format;
    }
}
