/*
 * Text changes and the min/max setters call requestResize, which marks the view and asks for a
 * layout; onSizeChanged only marks it. onLayout then measures the area inside the compound padding
 * and calls the private resizeText when the bounds changed or the mark is set. resizeText tries
 * the maximum size first and otherwise binary-searches the range, using fits to lay the text out
 * with a StaticLayout at each candidate size. The chosen size is applied in pixels.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that picks the largest text size between the minimum and maximum at which its text
 * fits the view's width and height (and max lines). The fit is redone after a size or text change.
 */
public class AutoResizeTextView extends TextView {

    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;

    protected float minTextSize;
    protected float maxTextSize;
    private boolean addEllipsis = true;
    private boolean needsResize = false;

    public AutoResizeTextView(Context context) {
        super(context);
        initSizes();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    private void initSizes() {
        // The text size at construction becomes the upper bound. The lower bound is 8sp in pixels,
        // for example 16px at a scaled density of 2.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestResize();
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Fits the text now when the view has a size, otherwise at the next layout.
     */
    public void resizeText() {
        // Compound padding includes any drawables, so the fit measures only the area the text
        // actually gets.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width > 0 && height > 0) {
            resizeText(width, height);
        } else {
            // Before the first layout the view has no size, so the fit waits for onLayout.
            requestResize();
        }
    }

    private void requestResize() {
        needsResize = true;
        // The layout pass runs onLayout, which sees the flag and does the fit.
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            int width = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = (bottom - top) - getCompoundPaddingTop() - getCompoundPaddingBottom();
            if (width > 0 && height > 0) {
                resizeText(width, height);
            }
        }
    }

    private void resizeText(int width, int height) {
        // The flag is cleared first, so empty text or a zero maximum does not leave a resize
        // pending.
        needsResize = false;
        CharSequence text = getText();
        if (text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        // Taking the smaller bound keeps the search from inverting: with min 30 and max 20, low
        // and high are both 20.
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        float size = low;
        // Text that fits at the maximum skips the search entirely.
        if (fits(text, high, width, height)) {
            size = high;
        } else {
            // Binary search down to half a pixel.
            while (high - low > 0.5f) {
                // With low 16 and high 48, mid 32 either fits (low becomes 32) or not (high
                // becomes 32). The loop stops once the gap is half a pixel or less; size is the
                // last fitting mid, or low if none fitted.
                float mid = (low + high) / 2;
                if (fits(text, mid, width, height)) {
                    low = mid;
                    size = mid;
                } else {
                    high = mid;
                }
            }
            // Size can still be the untested lower bound here, so it is checked once more before
            // ellipsizing.
            if (addEllipsis && !fits(text, size, width, height)) {
                setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        // Sizes are in pixels, hence COMPLEX_UNIT_PX; skipping an unchanged size avoids another
        // layout.
        if (getTextSize() != size) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // A copy is used so measuring never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int maxLines = getMaxLines();
        // A negative maxLines is treated as no line limit; otherwise both height and line count
        // must fit.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
