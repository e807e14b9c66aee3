/*
 * Shows a points-progress bar for a ProgressChangeVM: the gained points, the achieved-of-max
 * points, a level label, and two bars shifted to show the share reached before and after the gain.
 * bind fills the texts and computes both percentages. If asked to animate, it schedules the bar
 * animation for the next layout pass of defaultProgress, whose measured width is the full bar
 * length. reanimate repeats this from the stored model.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.ProgressChangeVM;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_progress_change)
public class ProgressChangeView extends LinearLayout {

    @ViewById
    View newProgress;

    @ViewById
    View defaultProgress;

    @ViewById
    View currentProgress;

    @ViewById
    TextView plusPoint;

    @ViewById
    AutofitTextView levelPoints;

    @ViewById
    LinearLayout levelContainer;

    @ViewById
    AutofitTextView level;

    private ProgressChangeVM progressChangeVM;
    /**
     * Animation length in milliseconds. It is read when the layout callback fires, so a change
     * made through customizeProgress also affects an animation that is scheduled but not yet
     * started.
     */
    private int progressDuration = 2000;

    /**
     * Only max is explicitly initialised, but all three start at 0; max holds the measured width
     * of defaultProgress in pixels.
     */
    int beforeProgressPercent, currentProgressPercent, max = 0;

    public ProgressChangeView(Context context) {
        super(context);
    }

    public ProgressChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressChangeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Touches the injected views directly, so it may only be called after inflation has assigned
     * them. Without animate, neither bar moves and plusPoint stays visible even when the gain is
     * empty.
     */
    public void bind(ProgressChangeVM progressChangeVM, boolean animate, boolean hideIfEmpty) {
        this.progressChangeVM = progressChangeVM;

        plusPoint.setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVM.getPlusPoint())));
        levelPoints.setText(getResources().getString(R.string.points,
                String.valueOf(progressChangeVM.getAchievedPoint()),
                String.valueOf(progressChangeVM.getMaxPoint())));

        calculatePercents();

        // A null title falls back to the formatted level number; any non-null title replaces it.
        if(progressChangeVM.getTitle() == null) {
            level.setText(getResources().getString(R.string.level, String.valueOf(progressChangeVM.getLevel())));
        } else {
            level.setText(progressChangeVM.getTitle());
        }



        if(animate) {
            setProgressBar(beforeProgressPercent, currentProgressPercent);
            if(progressChangeVM.getPlusPoint() <= 0 && hideIfEmpty) {
                setAllMargins();
                plusPoint.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Percentages are taken over the span from min to max point. Example: min 100, max 200,
     * achieved 150 and plus 20 give before = (150 - 20 - 100) * 100 / 100 = 30 and current = 30 +
     * 20 = 50. before is floored at 0, but neither value is capped at 100. The division is
     * floating-point, so equal min and max produce infinity or NaN rather than an exception.
     */
    public void calculatePercents() {
        Log.d("PROGRESS_CALCULATION", progressChangeVM.toString());

        this.beforeProgressPercent = (int)Math.max(0f, (progressChangeVM.getAchievedPoint() - progressChangeVM.getPlusPoint() - progressChangeVM.getMinPoint()) * 100f / (progressChangeVM.getMaxPoint() - progressChangeVM.getMinPoint()));
        this.currentProgressPercent = beforeProgressPercent + (int)(progressChangeVM.getPlusPoint() * 100f / (progressChangeVM.getMaxPoint() - progressChangeVM.getMinPoint()));
    }

    private void setProgressBar(final int current, final int next) {
        // The width is read inside a global layout callback because it is known only after
        // defaultProgress has been measured.
        defaultProgress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(defaultProgress, this);
                max = defaultProgress.getMeasuredWidth();
                AnimatorSet animatorSet = new AnimatorSet();

                // Each bar is shifted left by its unfilled share of the width. Example: width 400
                // at 30% gives -400 * 70 / 100 = -280, and at 50% gives -200. Above 100% the
                // product turns positive and min clamps it to 0, a full bar.
                int currentProgress = Math.min(0, max * -1 * (100 - current) / 100);
                int nextProgress = Math.min(0, max * -1 * (100 - next) / 100);

                // The field currentProgress is shadowed by the local of the same name, hence the
                // qualified reference; both bars start a full width to the left and move together.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(ProgressChangeView.this.currentProgress, "translationX",
                                max * -1,
                                currentProgress),
                        ObjectAnimator.ofFloat(newProgress, "translationX",
                                max * -1,
                                nextProgress)
                );
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.setDuration(progressDuration);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ProgressChangeView.this.currentProgress.setVisibility(VISIBLE);
                        newProgress.setVisibility(VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }

    /**
     * Needs a prior bind, since it recomputes from the stored model; the animation waits for the
     * next layout pass.
     */
    public void reanimate() {
        calculatePercents();
        setProgressBar(beforeProgressPercent, currentProgressPercent);
    }

    /**
     * color is a colour resource id resolved through getResources; only the current bar is
     * recoloured.
     */
    public void customizeProgress(int color, int progressDuration) {
        this.currentProgress.setBackgroundColor(getResources().getColor(color));
        this.progressDuration = progressDuration;
    }

    public void customizeProgress(int currentColor, int newColor, int progressDuration) {
        this.currentProgress.setBackgroundColor(getResources().getColor(currentColor));
        this.newProgress.setBackgroundColor(getResources().getColor(newColor));
        this.progressDuration = progressDuration;
    }

    public void hidePlusPoints() {
        plusPoint.setVisibility(GONE);
    }

    public static void setMargins (View v,int l,int t,int r,int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Sets a right margin of gap_s_small on the four views and zeroes their other margins.
     */
    public void setAllMargins() {
        int margin = (int)(getResources().getDimension(R.dimen.gap_s_small));
        setMargins(newProgress, 0, 0, margin, 0);
        setMargins(currentProgress, 0, 0, margin, 0);
        setMargins(levelContainer, 0, 0, margin, 0);
        setMargins(defaultProgress, 0, 0, margin, 0);
    }


}
