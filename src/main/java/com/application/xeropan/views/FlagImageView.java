/*
 * Extends an ImageView with a language value, so a tapped flag can report which language it shows.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.application.xeropan.models.enums.LanguageSelection;

/**
 * A language flag that remembers which language it stands for.
 */
public class FlagImageView extends ImageView {

    /**
     * Null until setLang() is called.
     */
    private LanguageSelection lang;

    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LanguageSelection getLang() {
        return lang;
    }

    public void setLang(LanguageSelection lang) {
        this.lang = lang;
    }
}
