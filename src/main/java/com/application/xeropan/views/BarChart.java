/*
 * Draws a simple bar chart straight onto the canvas from a list of statistics that bind() copies
 * in and then redraws. onDraw() first finds the highest point value, which sets the bar scale. It
 * then splits the width into one equal slot per statistic and draws a bar in each slot. Each bar
 * has its point count above it and a short day label below it. The paints and the bar rectangle
 * are set up once and reused on every draw, so nothing is allocated for the bars while drawing.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.StatisticDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of the points collected per day: one bar per statistic, scaled to the best day, with
 * the points above and the day below each bar.
 */
public class BarChart extends View {

    /**
     * Fill paint for the bars; its colour is set in init().
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared paint for both labels, centred on each bar's middle x coordinate.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every bar, so onDraw() allocates no rectangle per bar.
     */
    private final RectF bar = new RectF();
    private List<StatisticDTO> statistics = new ArrayList<>();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint.setColor(getResources().getColor(R.color.progressGreen));
        textPaint.setColor(getResources().getColor(R.color.evaluationTextGrey1));
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_micro));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void bind(List<StatisticDTO> statistics) {
        // The list is copied, so later changes to the caller's list are not drawn until bind() is
        // called again.
        this.statistics = new ArrayList<>(statistics);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = statistics.size();
        // With no statistics there is nothing to draw; returning here also avoids the division by
        // count below.
        if (count == 0) {
            return;
        }
        // Starting at 1 keeps the divisor above zero, so a chart where every day has 0 points
        // draws empty bars instead of dividing by zero.
        int max = 1;
        for (StatisticDTO statistic : statistics) {
            max = Math.max(max, statistic.getPoints());
        }
        // A band 1.5 text sizes tall is kept above the tallest bar and below the baseline for the
        // labels.
        float textHeight = textPaint.getTextSize() * 1.5f;
        float left = getPaddingLeft();
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        // Each statistic gets an equal share of the padded width; for example, 400 px wide with no
        // padding and 4 items gives 100 px slots with 60 px bars centred at 50, 150, 250 and 350.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < count; i++) {
            StatisticDTO statistic = statistics.get(i);
            float centerX = left + slot * i + slot / 2;
            // Height is proportional to points / max; with 200 px between top and bottom, 30
            // points against a max of 60 puts the bar top 100 px above bottom.
            float barTop = bottom - (bottom - top) * statistic.getPoints() / max;
            bar.set(centerX - barWidth / 2, barTop, centerX + barWidth / 2, bottom);
            canvas.drawRect(bar, barPaint);
            canvas.drawText(String.valueOf(statistic.getPoints()), centerX, barTop - textPaint.getTextSize() / 2, textPaint);
            canvas.drawText(dayLabel(statistic.getDate()), centerX, bottom + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd".
     */
    private String dayLabel(String date) {
        if (date == null) {
            return "";
        }
        // Characters 5 to 9 of a "yyyy-MM-dd..." string are the month and day; a shorter string is
        // shown whole.
        return date.length() >= 10 ? date.substring(5, 10) : date;
    }
}
