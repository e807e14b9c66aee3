/*
 * Picks its own text size: on each size or text change it steps down from the maximum by one pixel
 * until the text fits in two lines at the view's inner width.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * An answer of the choose-the-translation exercise. Its text shrinks, down to the minimum size,
 * until it fits the view's width in two lines.
 */
public class TestType16Item extends TextView {

    private static final int MAX_LINES = 2;

    private float minTextSize;
    private float maxTextSize;

    /**
     * Both bounds start at the size from the attributes, so no shrinking happens until the setters
     * are called.
     */
    public TestType16Item(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, 0, defStyleRes);
        minTextSize = getTextSize();
        maxTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Needs a laid-out view; it runs again whenever the size or the text changes.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is zero, and an empty text needs no fitting.
        if (width <= 0 || getText().length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example with max 20 and min 14: a text taking three lines at 20 and 19 but two at 18
        // ends at 18, and one that never fits stops at 14.
        while (size > minTextSize && lineCount(paint, size, width) > MAX_LINES) {
            size = Math.max(minTextSize, size - 1);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int lineCount(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true).getLineCount();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets the text before this class's fields are assigned, while
        // maxTextSize is still 0, so the guard skips that early call.
        if (maxTextSize > 0) {
            resizeText();
        }
    }
}
