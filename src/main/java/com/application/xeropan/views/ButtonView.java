/*
 * Holds the closing buttons shown after an evaluation. The host wires their click listeners
 * through one of the two bind overloads. The one-listener bind shows only "done" and removes the
 * retry button from the layout. The two-listener bind also shows "retry" with its listener.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The closing buttons of an evaluation: "done", and "retry" when a retry listener is given.
 */
@EViewGroup(R.layout.view_button)
public class ButtonView extends LinearLayout {

    @ViewById
    TextView buttonTitle;

    @ViewById
    TextView retryButton;

    public ButtonView(Context context) {
        super(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(OnClickListener doneListener) {
        buttonTitle.setOnClickListener(doneListener);
        // Clearing the listener as well as hiding the button keeps a retry handler from an earlier
        // two-listener bind from staying attached.
        retryButton.setOnClickListener(null);
        retryButton.setVisibility(View.GONE);
    }

    public void bind(OnClickListener doneListener, OnClickListener retryListener) {
        buttonTitle.setOnClickListener(doneListener);
        retryButton.setOnClickListener(retryListener);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Exposes the done button itself, for example so the host can place or animate it.
     */
    public View getButtonTitle() {
        return buttonTitle;
    }

    public enum ButtonType {
        DONE_BUTTON,
        RETRY_BUTTON
    }
}
