package com.application.xeropan.models;

import java.io.Serializable;

/**
 * One error of a server answer: a numeric code and a message to show.
 */
public class XError implements Serializable {
    private int code;
    private String message;

    public XError() {
    }

    public XError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
