package com.application.xeropan.utils;

import android.content.Intent;

/**
 * Intents for sending a message through another app.
 */
public class MessageHelper {

    /**
     * An ACTION_SEND intent carrying the text, for a chooser.
     */
    public static Intent buildTextMessageIntent(String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
