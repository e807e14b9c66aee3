package com.application.xeropan.presentation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

/**
 * Counts the number shown in a TextView up (or down) to a target while it runs. The count starts
 * at the number the view shows when the animation is made, or 0 if it shows none. With a format
 * string resource the number is shown through it (for example "+%d").
 */
public class CounterAnimator extends Animation {

    private static final long DURATION = 1000;

    private TextView textView;
    private int from;
    private int to;
    private int formatRes;

    public CounterAnimator(TextView textView, int to) {
        this(textView, to, 0);
    }

    public CounterAnimator(TextView textView, int to, int formatRes) {
        this.textView = textView;
        this.to = to;
        this.formatRes = formatRes;
        this.from = parseNumber(textView.getText());
        setDuration(DURATION);
        setInterpolator(new DecelerateInterpolator());
    }

    private static int parseNumber(CharSequence text) {
        String digits = text == null ? "" : text.toString().replaceAll("[^0-9-]", "");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int value = from + Math.round((to - from) * interpolatedTime);
        if (formatRes != 0) {
            textView.setText(textView.getResources().getString(formatRes, value));
        } else {
            textView.setText(String.valueOf(value));
        }
    }
}
