/* Stand-in for the dot-progress-bar library (not served here): a row of dots whose colour runs
 * from the start colour to the end colour. */
package com.github.silvestrpredko.dotprogressbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the dots once, in colours spread from start to end, and never moves them, unlike the
 * library's bar, which animates its dots.
 */
public class DotProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int dotAmount = 3;
    private int startColor = Color.GRAY;
    private int endColor = Color.DKGRAY;

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotAmount(int dotAmount) {
        this.dotAmount = dotAmount;
        invalidate();
    }

    public int getDotAmount() {
        return dotAmount;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dotAmount <= 0) {
            return;
        }
        float step = getWidth() / (float) dotAmount;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < dotAmount; i++) {
            float fraction = dotAmount == 1 ? 0f : i / (float) (dotAmount - 1);
            paint.setColor((Integer) evaluator.evaluate(fraction, startColor, endColor));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
