/*
 * Renders one row of a lesson list: a title, an icon tinted by the lesson's payment status, a
 * count badge, either stars or grammar points depending on the list mode, and connector lines that
 * hide at the list's ends. bind fills every child view from a LessonVM and then rebuilds the
 * entrance animation, so anim, clearAnim and shake may only be called after at least one bind. The
 * same instance can be bound repeatedly, so bind resets each visibility, padding and size it
 * changes instead of relying on layout defaults.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.R;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.utils.ImageHelper;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_lesson_list_item)
public class LessonListItemView extends LinearLayout {

    @ViewById
    TextView lessonTitle;

    @ViewById
    ImageView icon;

    @ViewById
    TextView indicator;

    @ViewById
    RelativeLayout root;

    @ViewById
    View afterLine;

    @ViewById
    View beforeLine;

    @ViewById
    ImageView star1;

    @ViewById
    ImageView star2;

    @ViewById
    ImageView star3;

    @ViewById
    LinearLayout grammarPointsContainer;

    @ViewById
    LinearLayout starsContainer;

    @ViewById
    TextView grammarPoints;

    LessonVM lesson;

    /**
     * Icon size from the layout, captured on the first bind so later binds can restore it after an
     * overall lesson enlarged it.
     */
    private boolean defaultIconSizeSaved;
    private int defaultIconWidth;
    private int defaultIconHeight;


    public LessonListItemView(Context context) {
        super(context);
    }

    public void bind(int position, LessonVM lesson, int listSize, Bitmap availableBitmap, LessonListActivity.Mode mode) {

        this.lesson = lesson;


        // The first row has no line above it and gets top padding of gap_normal; every other row
        // clears that padding so a reused view does not keep it.
        if (position == 0) {
            beforeLine.setVisibility(View.INVISIBLE);
            root.setPadding(0, (int) getResources().getDimension(R.dimen.gap_normal), 0, 0);
        } else {
            beforeLine.setVisibility(View.VISIBLE);
            root.setPadding(0, 0, 0, 0);
        }

        // Turns each two-character sequence of backslash followed by n in the name into a real
        // line break, so such a name shows on two lines.
        lessonTitle.setText(lesson.getName().replace("\\n", "\n"));
        // The indicator gets a fresh copy of the background resource, tinted with the same status
        // color as the icon's existing background.
        Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.lesson_list_item_icon_bg);
        Drawable wrappedDrawable = ImageHelper.applyColorFilter(icon.getBackground(), getColorForPosition(lesson.getPaymentStatus()));
        unwrappedDrawable = ImageHelper.applyColorFilter(unwrappedDrawable, getColorForPosition(lesson.getPaymentStatus()));

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            icon.setBackgroundDrawable(wrappedDrawable);
            indicator.setBackgroundDrawable(unwrappedDrawable);
        } else {
            icon.setBackground(wrappedDrawable);
            indicator.setBackground(unwrappedDrawable);
        }


        // INVISIBLE keeps the badge's space, so the row does not shift when the count is zero.
        if (lesson.getIndicatorNumber() == 0) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText(String.valueOf(lesson.getIndicatorNumber()));
        }


        icon.setImageBitmap(availableBitmap);

        // Runs before the overall-lesson branch writes into the same layout params; otherwise an
        // enlarged size could be saved as the default.
        if (!defaultIconSizeSaved) {
            defaultIconWidth = icon.getLayoutParams().width;
            defaultIconHeight = icon.getLayoutParams().height;
            defaultIconSizeSaved = true;
        }

        if (lesson.getLessonType().equals(LessonType.OVERALL_LESSON) ||
                lesson.getLessonType().equals(LessonType.GRAMMAR_OVERALL_LESSON)) {
            icon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.lesson_list_overall_icon_size);
            icon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.lesson_list_overall_icon_size);
            icon.requestLayout();
            afterLine.setVisibility(View.INVISIBLE);
        } else {
            icon.getLayoutParams().width = defaultIconWidth;
            icon.getLayoutParams().height = defaultIconHeight;
            icon.requestLayout();
            afterLine.setVisibility(View.VISIBLE);
        }


        // Grammar mode swaps the stars for a points text formatted from the lesson's test count
        // and successful tests; other modes show the three star views set up by UiUtils from the
        // best result.
        if (mode.equals(LessonListActivity.Mode.GRAMMAR_LESSONS)) {
            starsContainer.setVisibility(View.GONE);
            grammarPointsContainer.setVisibility(View.VISIBLE);
            grammarPoints.setText(getResources().getString(R.string.grammarPoints, lesson.getTestsNumber(), lesson.getSuccessTests()));
        } else {
            starsContainer.setVisibility(View.VISIBLE);
            grammarPointsContainer.setVisibility(View.GONE);
            UiUtils.setupStars(getContext(), star1, star2, star3, this.lesson.getBestResult());
        }


        // Runs after the lesson-type branch, so it decides afterLine's final state; for listSize
        // 5, only position 4 hides it.
        if (position == listSize - 1 || listSize == 1) {
            afterLine.setVisibility(View.INVISIBLE);
        } else {
            afterLine.setVisibility(View.VISIBLE);
        }

        // Rebuilt on every bind so the animators target this row's views; anim and clearAnim use
        // the set from the latest bind.
        initAnim();

    }

    /**
     * Throws NullPointerException if called before any bind, since animatorSet is created only in
     * initAnim.
     */
    public void anim() {
        animatorSet.start();
    }

    /**
     * Cancel stops the animators at their current values rather than jumping to the end, so a
     * cancelled row can stay partly faded or scaled.
     */
    public synchronized void clearAnim() {
        animatorSet.cancel();
    }

    AnimatorSet animatorSet;

    /**
     * The title fade, icon and badge scales and star1 start together. star1 takes 200 ms, star2
     * follows it, and star3 follows star2's X scale. The X scales of star2 and star3 each wait 50
     * ms more, so the stars pop in one after another while the 500 ms title and icon animations
     * run.
     */
    public void initAnim() {
        animatorSet = new AnimatorSet();

        ObjectAnimator textAnim = ObjectAnimator.ofFloat(lessonTitle, "alpha", 0f, 1F).setDuration(500);
        textAnim.setInterpolator(new LinearInterpolator());

        ObjectAnimator iconAnimX = ObjectAnimator.ofFloat(icon, "scaleX", 0.6F, 1F).setDuration(500);
        iconAnimX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator iconAnimY = ObjectAnimator.ofFloat(icon, "scaleY", 0.6F, 1F).setDuration(500);
        iconAnimY.setInterpolator(new OvershootInterpolator());


        ObjectAnimator indicatorAnimX = ObjectAnimator.ofFloat(indicator, "scaleX", 0f, 1F).setDuration(500);
        indicatorAnimX.setStartDelay(0);
        indicatorAnimX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator indicatorAnimY = ObjectAnimator.ofFloat(indicator, "scaleY", 0f, 1F).setDuration(500);
        indicatorAnimY.setInterpolator(new OvershootInterpolator());

        ObjectAnimator ratingAnim1X = ObjectAnimator.ofFloat(star1, "scaleX", 0F, 1F).setDuration(200);
        ratingAnim1X.setInterpolator(new OvershootInterpolator());
        ObjectAnimator ratingAnim1Y = ObjectAnimator.ofFloat(star1, "scaleY", 0F, 1F).setDuration(200);
        ratingAnim1Y.setInterpolator(new OvershootInterpolator());

        ObjectAnimator ratingAnim2X = ObjectAnimator.ofFloat(star2, "scaleX", 0F, 1F).setDuration(200);
        ratingAnim2X.setStartDelay(50);
        ratingAnim2X.setInterpolator(new OvershootInterpolator());
        ObjectAnimator ratingAnim2Y = ObjectAnimator.ofFloat(star2, "scaleY", 0F, 1F).setDuration(200);
        ratingAnim2Y.setInterpolator(new OvershootInterpolator());


        ObjectAnimator ratingAnim3X = ObjectAnimator.ofFloat(star3, "scaleX", 0F, 1F).setDuration(200);
        ratingAnim3X.setStartDelay(50);
        ratingAnim3X.setInterpolator(new OvershootInterpolator());
        ObjectAnimator ratingAnim3Y = ObjectAnimator.ofFloat(star3, "scaleY", 0F, 1F).setDuration(200);
        ratingAnim3Y.setInterpolator(new OvershootInterpolator());


        animatorSet.playTogether(textAnim, ratingAnim1X, ratingAnim1Y);
        animatorSet.play(iconAnimX).with(iconAnimY);
        animatorSet.play(indicatorAnimX).with(indicatorAnimY);
        animatorSet.play(ratingAnim2X).with(ratingAnim2Y).after(ratingAnim1X);
        animatorSet.play(ratingAnim3X).with(ratingAnim3Y).after(ratingAnim2X);

        // Resetting every property at start hides the later stars before their animators begin;
        // without it, star2 and star3 would show at full size until their turn.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lessonTitle.setAlpha(0);

                icon.setScaleX(0.6F);
                icon.setScaleY(0.6F);

                indicator.setScaleX(0);
                indicator.setScaleY(0);

                star1.setScaleX(0);
                star1.setScaleY(0);
                star2.setScaleX(0);
                star2.setScaleY(0);
                star3.setScaleX(0);
                star3.setScaleY(0);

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


    }


    /**
     * Maps AVAILABLE to lessonColor1, PURCHASABLE to lessonColor2 and any other status to
     * lessonColorInactive; a null status throws on equals.
     */
    private int getColorForPosition(PaymentStatus status) {
        int colorRes = R.color.lessonColorInactive;

        if (status.equals(PaymentStatus.AVAILABLE)) {
            colorRes = R.color.lessonColor1;
        } else if (status.equals(PaymentStatus.PURCHASABLE)) {
            colorRes = R.color.lessonColor2;
        }

        return getResources().getColor(colorRes);
    }

    /**
     * Shakes the badge only when the count is non-zero, since it is invisible otherwise; lesson
     * must already be set by bind.
     */
    public void shake() {
        icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        if (lesson.getIndicatorNumber() != 0) {
            indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        }
    }
}
