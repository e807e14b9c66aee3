/*
 * Paints the dimming layer of a tutorial. setHole stores a circle in screen coordinates and asks
 * for a redraw, and onDraw moves that circle into the view's own coordinates and fills everything
 * outside it. A radius of zero or less fills the whole view instead.
 */
package com.application.xeropan.views.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

/**
 * Dims the screen behind a tutorial, leaving a clear circle around the highlighted point. The hole
 * is given in screen coordinates; with a radius of 0 the whole view is dimmed.
 */
public class DrawerView extends View {

    /**
     * The paint, path and location buffer are reused on every draw, so onDraw allocates nothing.
     */
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private float holeX;
    private float holeY;
    private float holeRadius;

    public DrawerView(Context context) {
        super(context);
        init();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dimPaint.setColor(getResources().getColor(R.color.tutorial_dim));
        dimPaint.setStyle(Paint.Style.FILL);
    }

    public void setHole(float x, float y, float radius) {
        holeX = x;
        holeY = y;
        holeRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holeRadius > 0) {
            getLocationOnScreen(location);
            path.reset();
            // Screen to local coordinates: a hole at screen (300, 500) in a view whose top-left
            // corner sits at screen (0, 60) is drawn at (300, 440).
            path.addCircle(holeX - location[0], holeY - location[1], holeRadius, Path.Direction.CW);
            // The inverse fill paints everything outside the circle and leaves the hole clear.
            path.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(path, dimPaint);
        } else {
            canvas.drawPaint(dimPaint);
        }
    }
}
