/*
 * An AppCompatImageView whose constructors pass straight through, so it can be created in code or
 * inflated from XML.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The chat partner's picture beside a message.
 */
public class ProfileImageView extends AppCompatImageView {

    public ProfileImageView(Context context) {
        super(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes a drawable resource id, not a bitmap or url.
     */
    public void bind(int drawableRes) {
        setImageResource(drawableRes);
    }
}
