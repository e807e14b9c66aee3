/*
 * Shows one labelled statistic: a title sized to fit, a counter that animates up to a number, and
 * a colored bar. setup picks the text color and bar drawable from the mode, then starts the
 * counter animation.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.presentation.CounterAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_expression_learner_stat_item)
public class ExpressionLearnerStatItemView extends LinearLayout {

    @ViewById
    AutoResizeTextView title;
    @ViewById
    LinearLayout lineIndicator, lineSeperator;
    @ViewById
    TextView counter;

    public enum Mode {
        BLUE,
        GREEN,
        RED
    }

    public ExpressionLearnerStatItemView(Context context) {
        super(context);
    }

    public ExpressionLearnerStatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionLearnerStatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook that runs after the child views are bound; setup does all the work.
     */
    @AfterViews
    void init() {

    }

    /**
     * Runs on the UI thread even when called from another thread, because the subclass posts it
     * there.
     */
    @UiThread
    public void setup(Mode mode, String customTitle, int number) {
        int color;
        int imageResource;
        // The text and size limits are set first, so resizeText fits the new title within the
        // medium-to-nano range.
        title.setText(customTitle);
        title.setMaxTextSize(getResources().getDimension(R.dimen.text_medium));
        title.setMinTextSize(getResources().getDimension(R.dimen.text_nano));
        title.resizeText();
        switch (mode) {
            // BLUE hides the separator and then falls through into default, which gives it the
            // blue color and background.
            case BLUE:
                lineSeperator.setVisibility(GONE);
            default:
                color = R.color.expressionLearnerCounter;
                imageResource = R.drawable.expression_blue_background;
                break;
            case GREEN:
                color = R.color.activeExpressionsColor;
                imageResource = R.drawable.expression_green_background;
                lineSeperator.setVisibility(VISIBLE);
                break;
            case RED:
                color = R.color.passiveExpressionsColor;
                imageResource = R.drawable.expression_red_background;
                lineSeperator.setVisibility(VISIBLE);
                break;
        }
        title.setTextColor(getResources().getColor(color));
        counter.setTextColor(getResources().getColor(color));
        // Before Jelly Bean only setBackgroundDrawable exists, so the bar drawable is set through
        // it on those versions.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            lineIndicator.setBackgroundDrawable(getResources().getDrawable(imageResource));
        } else {
            lineIndicator.setBackground(getResources().getDrawable(imageResource));
        }
        // Counts up to number in the counter view as a view animation.
        CounterAnimator counterAnimator = new CounterAnimator(counter, number);
        counter.startAnimation(counterAnimator);
    }
}
