/*
 * Shows a single line of text as the content of a custom toast message.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The content of a custom toast: one message.
 */
@EViewGroup(R.layout.view_custom_toast_message)
public class CustomToastMessageView extends LinearLayout {

    @ViewById
    TextView message;

    public CustomToastMessageView(Context context) {
        super(context);
    }

    public CustomToastMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToastMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the displayed message; the layout decides how it wraps and looks.
     */
    public void bind(String text) {
        message.setText(text);
    }
}
