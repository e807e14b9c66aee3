/*
 * Draws two concentric progress arcs, an outer one in greens and an inner one in oranges, around a
 * center circle that grows and fades in. Each arc is tied to its own percent label and caption.
 * Once the layout's views are injected, init colors both arcs and their labels and starts the
 * entry animation. onMeasure records the center point and half the width as the radius on every
 * measure pass. Callers set the progress of each arc and can attach or clear a click listener on
 * the center circle.
 */
package com.application.xeropan.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_circle_progress_tracker)
public class CircleProgressTrackerView extends RelativeLayout {




    @ViewById
    SeekArc outterProgress;

    @ViewById
    SeekArc innerProgress;

    @ViewById
    RelativeLayout centerCircle;

    @ViewById
    TextView innerProgressPercent;

    @ViewById
    TextView outterProgressPercent;

    @ViewById
    TextView active;

    @ViewById
    TextView passive;


    /**
     * Half the width spec size; onMeasure refreshes it together with point.
     */
    int radius;
    Point point = new Point();



    public CircleProgressTrackerView(Context context) {
        super(context);
        // Clears the will-not-draw flag that a ViewGroup sets by default, so this layout's own
        // draw pass is not skipped.
        setWillNotDraw(false);
    }

    public CircleProgressTrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CircleProgressTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressTrackerView(final Context context, final AttributeSet attrs,final int defStyleAttr,
                                     final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @AfterViews
    public void init(){
        // Runs after injection because the arcs and labels must already exist; in each call the
        // first color is the start color and the second is the end color.
        setOutterProgressColor(getResources().getColor(R.color.progressGreen),getResources().getColor(R.color.progressLightGreen));
        setInnerProgressColor(getResources().getColor(R.color.progressOrange), getResources().getColor(R.color.progressLightOrange));
        AnimatorSet set = new AnimatorSet();
        // Alpha and both scales go from 0 to 1 together over 1.5 seconds, so the center circle
        // grows out from its middle while it fades in.
        set.playTogether(
                ObjectAnimator.ofFloat(centerCircle, "alpha", 0, 1),
                ObjectAnimator.ofFloat(centerCircle, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(centerCircle, "scaleY", 0, 1)
        );
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(1500);
        set.start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the spec sizes rather than the measured size: specs of 600 by 400 give point (300,
        // 200) and radius 300.
        point.set(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.getSize(heightMeasureSpec) / 2);
        radius = MeasureSpec.getSize(widthMeasureSpec) / 2;

        // Requests a redraw after every measure pass.
        invalidate();
    }




    public void setOuterProgress(int progress){
        this.outterProgress.setProgress(progress);
    }


    public void setInnerProgress(int progress){
        innerProgress.setProgress(progress);
    }

    /**
     * Passes both colors to the arc and links the percent label to it, then paints the label and
     * the active caption in the start color.
     */
    public void setOutterProgressColor(int fromColor, int toColor){
        outterProgress.setProgressColor(fromColor, toColor);
        outterProgress.setTextView(outterProgressPercent);
        outterProgressPercent.setTextColor(fromColor);
        active.setTextColor(fromColor);

    }

    /**
     * Works like the outer setter, but for the inner arc and the passive caption.
     */
    public void setInnerProgressColor(int fromColor, int toColor){
        innerProgress.setProgressColor(fromColor, toColor);
        innerProgress.setTextView(innerProgressPercent);
        innerProgressPercent.setTextColor(fromColor);
        passive.setTextColor(fromColor);

    }

    public void setCentralClickListener(OnClickListener listener){centerCircle.setOnClickListener(listener);}

    /**
     * Passing null removes the listener; the view stays clickable because setOnClickListener marks
     * it clickable.
     */
    public void clearCentralClickListener(){
        centerCircle.setOnClickListener(null);
    }




}
