/*
 * Turns a JSON date into a Date for Gson. It returns null for JSON null and throws
 * JsonParseException for text in neither accepted form.
 */
package com.application.xeropan.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's dates, written as "yyyy-MM-dd HH:mm:ss". A number is taken as milliseconds
 * since the epoch.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String value = json.getAsString();
        // Only digits with an optional leading minus count as a number; for example, "123" becomes
        // new Date(123). More digits than a long holds make parseLong throw NumberFormatException.
        if (value.matches("-?\\d+")) {
            return new Date(Long.parseLong(value));
        }
        try {
            // A new formatter per call, because SimpleDateFormat keeps state while parsing and
            // must not be shared between threads.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new JsonParseException(value, e);
        }
    }
}
