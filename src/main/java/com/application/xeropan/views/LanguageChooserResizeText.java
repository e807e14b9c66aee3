package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The auto-resizing text of the language and start screens' text switchers, whose size bounds are
 * read back when it is built.
 */
public class LanguageChooserResizeText extends AutoResizeTextView {

    public LanguageChooserResizeText(Context context) {
        super(context);
    }

    public LanguageChooserResizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageChooserResizeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }
}
