/*
 * Draws a circular progress ring: a full track, plus an arc starting at 12 o'clock whose length is
 * progress/100 of the circle. A sweep gradient colours the arc from fromColor at its start to
 * toColor at its end. setProgress clamps the value, updates the linked text and redraws. Both
 * colour fields start at 0 until setProgressColor is called.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A ring that fills clockwise from the top to the progress (0-100), shaded from one colour to
 * another. A linked TextView shows the progress as a percentage.
 */
public class SeekArc extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private int fromColor;
    private int toColor;
    private TextView textView;

    public SeekArc(Context context) {
        super(context);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stroke width is 8 dp converted to pixels; only the progress arc gets rounded caps.
        float strokeWidth = getResources().getDisplayMetrics().density * 8;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x22000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0, before the text and the drawing
        // use it.
        this.progress = Math.max(0, Math.min(MAX, progress));
        updateText();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressColor(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        // The shader is cleared here because onDraw replaces it on every frame with one built from
        // the current colours and progress.
        progressPaint.setShader(null);
        progressPaint.setColor(fromColor);
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
        updateText();
    }

    private void updateText() {
        if (textView != null) {
            textView.setText(progress + "%");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is inset by half the stroke so the stroke stays inside the view. Example: a
        // 200x100 view with a 16 px stroke gives size 100, inset 8, and a rect from (58, 8) to
        // (142, 92), centred in the view.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // At 0 only the track is drawn.
        if (progress > 0) {
            SweepGradient gradient = new SweepGradient(arcRect.centerX(), arcRect.centerY(),
                    new int[]{fromColor, toColor}, new float[]{0f, progress / (float) MAX});
            canvas.save();
            // Rotating by -90 moves angle 0 from 3 o'clock to 12 o'clock. The gradient is built in
            // the same coordinates, so it turns with the arc. Example: progress 25 sweeps 90
            // degrees, and the gradient reaches toColor at 0.25, the arc's end.
            canvas.rotate(-90, arcRect.centerX(), arcRect.centerY());
            progressPaint.setShader(gradient);
            canvas.drawArc(arcRect, 0, 360f * progress / MAX, false, progressPaint);
            canvas.restore();
        }
    }
}
