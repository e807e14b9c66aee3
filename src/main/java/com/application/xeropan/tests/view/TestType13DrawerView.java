/*
 * Keeps the exercise's regions by index, the answered ones in a list, and indices plus a tap point
 * that the exercise sets and clears. Each setter stores its state and redraws, so the picture
 * follows the last call. hideSelected clears the marks for the current question, while answered
 * regions stay on.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the picture of the tap-the-region exercise: the region just hit with the good/bad
 * icon, a missed tap, the region that was asked, and at the end every region in its result colour.
 * Regions are in bitmap pixels and drawn scaled by ratio and moved by the shift.
 */
public class TestType13DrawerView extends View {

    private static final float MARK_RADIUS = 24f;

    private final List<TestType13Item> items = new ArrayList<>();
    private final List<TestType13Item> answeredItems = new ArrayList<>();
    private final Paint correctPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float ratio = 1;
    private int shiftX = 0;
    private int shiftY = 0;
    private Bitmap goodOrBadImage;
    /**
     * -1 for these indices and for the miss point means nothing is drawn for them.
     */
    private int selectedIndex = -1;
    private int correctAnswerIndex = -1;
    private float wrongX = -1;
    private float wrongY = -1;

    public TestType13DrawerView(Context context) {
        super(context);
        init();
    }

    public TestType13DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        correctPaint.setColor(getResources().getColor(R.color.testCorrect));
        correctPaint.setStyle(Paint.Style.STROKE);
        correctPaint.setStrokeWidth(6f);
        wrongPaint.setColor(getResources().getColor(R.color.testFail));
        wrongPaint.setStyle(Paint.Style.STROKE);
        wrongPaint.setStrokeWidth(6f);
        // The selected region is filled, the default paint style, in the correct colour at alpha
        // 90 of 255, so the picture shows through.
        selectedPaint.setColor(getResources().getColor(R.color.testCorrect));
        selectedPaint.setAlpha(90);
    }

    public void addTestItem(TestType13Item item) {
        items.add(item);
    }

    /**
     * May be called off the UI thread, so the redraw is posted.
     */
    public void setRatioAndShiftXY(float ratio, int shiftX, int shiftY) {
        this.ratio = ratio;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        postInvalidate();
    }

    public void setGoodOrBadImageResource(int resId) {
        // Takes effect on the next redraw, since nothing is invalidated here.
        goodOrBadImage = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void wrongGuess(int x, int y) {
        wrongX = x;
        wrongY = y;
        invalidate();
    }

    public void showSelected(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void hideSelected() {
        selectedIndex = -1;
        correctAnswerIndex = -1;
        wrongX = -1;
        wrongY = -1;
        invalidate();
    }

    public void showCorrectAnswer(int index) {
        correctAnswerIndex = index;
        invalidate();
    }

    /**
     * Regions pile up in call order and are never removed here, so the final view shows each one
     * passed.
     */
    public void showUserAnswers(TestType13Item item) {
        answeredItems.add(item);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn first, so the selected fill, the icon, the correct answer and the miss circle all
        // sit on top; only checked 1 gets the correct colour, and any other value gets the wrong
        // one.
        for (TestType13Item item : answeredItems) {
            canvas.drawRect(rectOf(item), item.getChecked() == 1 ? correctPaint : wrongPaint);
        }
        // The bounds check lets a stale or -1 index draw nothing instead of throwing.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            RectF rect = rectOf(items.get(selectedIndex));
            canvas.drawRect(rect, selectedPaint);
            if (goodOrBadImage != null) {
                // Centres the icon in the region: a rect from 40 that is 100 wide, with a 48-pixel
                // icon, puts the icon's left edge at 90 - 24 = 66.
                canvas.drawBitmap(goodOrBadImage, rect.centerX() - goodOrBadImage.getWidth() / 2f, rect.centerY() - goodOrBadImage.getHeight() / 2f, null);
            }
        }
        if (correctAnswerIndex >= 0 && correctAnswerIndex < items.size()) {
            canvas.drawRect(rectOf(items.get(correctAnswerIndex)), correctPaint);
        }
        // Only X is tested, because wrongGuess sets both coordinates together and hideSelected
        // resets both.
        if (wrongX >= 0) {
            canvas.drawCircle(wrongX, wrongY, MARK_RADIUS, wrongPaint);
        }
    }

    /**
     * Maps bitmap pixels to view pixels: startX 100 at ratio 0.5 with shiftX 20 lands at 100 × 0.5
     * + 20 = 70.
     */
    private RectF rectOf(TestType13Item item) {
        return new RectF(item.getStartX() * ratio + shiftX, item.getStartY() * ratio + shiftY,
                item.getEndX() * ratio + shiftX, item.getEndY() * ratio + shiftY);
    }
}
