package com.application.xeropan.views.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lesson's progress: one segment per lesson part plus one for the evaluation. A segment fills
 * as the steps of its part are completed; the part being played is highlighted. A tap on a segment
 * reports its 1-based part number.
 */
public class ProgressBarView extends View {

    private static final int ANIM_TIME = 150;

    public interface ProgressChangeListener {
        void progressChange(int part);
    }

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<Integer> parts = new ArrayList<>();
    private int segmentCount = 0;
    private int completedSteps = 0;
    private int currentPosition = 0;
    private boolean animateOnTouch = true;
    private ProgressChangeListener progressChangeListener;

    public ProgressBarView(Context context) {
        super(context);
        init();
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        emptyPaint.setColor(getResources().getColor(R.color.simpleGray));
        donePaint.setColor(getResources().getColor(R.color.xeropanCheckGreen));
        currentPaint.setColor(getResources().getColor(R.color.testBlue));
    }

    /**
     * @param pageNumber     number of segments (the parts and the evaluation)
     * @param parts          steps per part
     * @param currentPosition 1-based step being played
     * @param completedSteps steps already done
     */
    public void addSteps(int pageNumber, List<Integer> parts, int currentPosition, int completedSteps) {
        this.segmentCount = pageNumber;
        this.parts = new ArrayList<>(parts);
        this.currentPosition = currentPosition;
        this.completedSteps = completedSteps;
        invalidate();
    }

    public void animateTo(int position, boolean animate) {
        currentPosition = position;
        invalidate();
        if (animate) {
            pulse();
        }
    }

    public void completeLessonPart() {
        completedSteps++;
        invalidate();
    }

    /**
     * Word cards are the first part, so the steps done so far are the cards passed.
     */
    public int getWordCardsPosition() {
        return completedSteps;
    }

    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    public void setIsAnimateOnTouch(boolean animateOnTouch) {
        this.animateOnTouch = animateOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (segmentCount == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int segment = Math.min(segmentCount - 1, (int) (event.getX() * segmentCount / getWidth()));
            if (animateOnTouch) {
                pulse();
            }
            // the last segment, the evaluation, is no part to move to
            if (progressChangeListener != null && segment < parts.size()) {
                progressChangeListener.progressChange(segment + 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segmentCount == 0) {
            return;
        }
        float gap = getHeight() / 2f;
        float segmentWidth = (getWidth() - gap * (segmentCount - 1)) / segmentCount;
        int stepsBefore = 0;
        int currentSegment = segmentOfStep(currentPosition - 1);
        for (int i = 0; i < segmentCount; i++) {
            int steps = i < parts.size() ? parts.get(i) : 1;
            float left = i * (segmentWidth + gap);
            canvas.drawRect(left, 0, left + segmentWidth, getHeight(), i == currentSegment ? currentPaint : emptyPaint);
            float done = Math.max(0, Math.min(steps, completedSteps - stepsBefore)) / (float) Math.max(steps, 1);
            canvas.drawRect(left, 0, left + segmentWidth * done, getHeight(), donePaint);
            stepsBefore += steps;
        }
    }

    private int segmentOfStep(int step) {
        int sum = 0;
        for (int i = 0; i < parts.size(); i++) {
            sum += parts.get(i);
            if (step < sum) {
                return i;
            }
        }
        return parts.size();
    }

    private void pulse() {
        animate().cancel();
        setScaleY(1.5f);
        animate().scaleY(1f).setDuration(ANIM_TIME).start();
    }
}
