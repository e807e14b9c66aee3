package com.application.xeropan.utils;

import android.net.Uri;

import org.androidannotations.annotations.EBean;

/**
 * Reads the translation a word link of a message carries: the link's target is the translation,
 * URL-encoded.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TranslateHelper {

    public String getTranslation(String link) {
        return link != null ? Uri.decode(link) : "";
    }
}
