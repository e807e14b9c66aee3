/*
 * Shows the outcome of one lesson: up to three animated stars, an achieved/max points line and a
 * weight-based coin progress bar, trimming the layout to whichever of stars, points and coins the
 * model carries. bind may arrive before or after the views exist: if a key view is still null the
 * model is parked in a field and init, run after view injection, binds it then; otherwise setUpUi
 * runs at once. isSetupComplete keeps init from binding a second time, and setupForLoose must be
 * called before setUpUi for the lose text to appear.
 */
package com.application.xeropan.fragments.evaluation.viewFragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.EvaluateLessonVM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_evaluate_lesson)
public class EvaluationRatingFragment extends EvaluationViewFragment {

    @ViewById
    LinearLayout starContainer;
    @ViewById
    LinearLayout points;
    @ViewById
    LinearLayout progressContainer;
    @ViewById
    ImageView star1;
    @ViewById
    ImageView star2;
    @ViewById
    ImageView star3;
    @ViewById
    TextView correctAnswer;
    @ViewById
    View achievedCoinProgress;
    @ViewById
    View separator;
    @ViewById
    LinearLayout root;
    @ViewById
    TextView answers;

    /**
     * Model parked by bind while views are missing; only init reads it back.
     */
    private EvaluateLessonVM evaluateLessonVM;
    private boolean isLoosed = false;

    public void bind(final EvaluateLessonVM evaluateLessonVM) {

        // Views not injected yet: keep the model until init() runs
        if (nullCheck(star1, star2, star3, correctAnswer, achievedCoinProgress))
            this.evaluateLessonVM = evaluateLessonVM;
        else {
            // Exceptions from setUpUi are logged and swallowed, and isSetupComplete then stays
            // false because its assignment is never reached.
            try {
                setUpUi(evaluateLessonVM);
            } catch (Exception e) {
                Log.d("Evaluation", "cant bind UI");
            }
        }
    }


    public void setUpUi(EvaluateLessonVM evaluateLessonVM) throws Exception {
        // Stars and points but no coins: compact layout without the separator, coin row and
        // answers text, with smaller stars and no root padding.
        if (evaluateLessonVM.getStarNumber() != null && evaluateLessonVM.getAchievedPoints() != null && evaluateLessonVM.getAchievedCoins() == null) {

            separator.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            answers.setVisibility(View.GONE);
            scaleDownStars();
            root.setPadding(0, 0, 0, 0);

        } else if (evaluateLessonVM.getStarNumber() != null && evaluateLessonVM.getAchievedPoints() == null && evaluateLessonVM.getAchievedCoins() == null) {

            // Stars only: the points row is hidden instead of the answers text, with the same
            // compact layout.
            separator.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            points.setVisibility(View.GONE);
            scaleDownStars();
            root.setPadding(0, 0, 0, 0);

        }

        // The lose text replaces the answers label only if setupForLoose ran before this point.
        if (isLoosed) answers.setText(getResources().getString(R.string.monsterLoseText));

        // Always written, even when the points row is hidden; String.valueOf renders a null
        // Integer as the text null. Example: 7 achieved of 10 max formats R.string.points with 7
        // and 10.
        correctAnswer.setText(getResources().getString(
                R.string.points,
                String.valueOf(evaluateLessonVM.getAchievedPoints()),
                String.valueOf(evaluateLessonVM.getMaxPoints())));


        if (evaluateLessonVM.getStarNumber() != null) {
            setStars(evaluateLessonVM.getStarNumber());
        } else {
            // With no stars, the star row is removed and a quarter of its measured height pads the
            // points row above and below, e.g. a 120px row gives 30px each side; a row not yet
            // measured gives 0. The answer text then switches to the large size.
            int margin = starContainer.getMeasuredHeight() / 4;
            starContainer.setVisibility(View.GONE);
            points.setPadding(0, margin, 0, margin);
            correctAnswer.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.evaluationAnswerValueLarge));
        }

        // Coins animate the progress view's weight; without coins the whole coin row is hidden.
        if (evaluateLessonVM.getAchievedCoins() != null) {
            ProgressBarAnimation progressBarAnimation = new ProgressBarAnimation(achievedCoinProgress, evaluateLessonVM.getAchievedCoins());
            achievedCoinProgress.startAnimation(progressBarAnimation);
        } else {
            progressContainer.setVisibility(View.GONE);
        }

        // Reached only when every step above succeeded, which stops init from binding again.
        isSetupComplete = true;
    }


    /**
     * Runs after view injection and binds a parked model unless setUpUi already completed.
     */
    @AfterViews
    public void init() {
        if (!isSetupComplete) {
            if (evaluateLessonVM != null)
                bind(evaluateLessonVM);
        }
    }

    /**
     * root is injected with the view, so this throws if called before the view exists or after it
     * is destroyed.
     */
    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    /**
     * Lights stars from the outside in: 1 lights star1, 2 lights star1 and star3, 3 lights all
     * three; any other count, including 0, leaves the images untouched and plays no animation.
     */
    private void setStars(int starCount) {
        switch (starCount) {
            case 1:
                star1.setImageResource(R.drawable.star);
                starAnim(star1, 1f);
                break;
            case 2:
                star1.setImageResource(R.drawable.star);
                star3.setImageResource(R.drawable.star);
                starAnim(star1, 1f);
                starAnim(star3, 1f);
                break;
            case 3:
                star1.setImageResource(R.drawable.star);
                star2.setImageResource(R.drawable.star);
                star3.setImageResource(R.drawable.star);
                starAnim(star1, 1f);
                starAnim(star2, 1f);
                starAnim(star3, 1f);
                break;
        }
    }

    /**
     * Sets the outer stars to the small scaled size and the middle star to the big scaled size,
     * adds the scaled margin between them, and sets the answer text to text_big. The margin casts
     * assume the stars sit in a LinearLayout.
     */
    private void scaleDownStars() {
        ViewGroup.LayoutParams starParams = star1.getLayoutParams();

        starParams.height = getResources().getDimensionPixelSize(R.dimen.evaluationSmallStarScaledSize);
        starParams.width = getResources().getDimensionPixelSize(R.dimen.evaluationSmallStarScaledSize);
        ((LinearLayout.LayoutParams) starParams).rightMargin = getResources().getDimensionPixelOffset(R.dimen.evaluationStarScaledMargin);
        star1.setLayoutParams(starParams);

        starParams = star2.getLayoutParams();
        starParams.height = getResources().getDimensionPixelSize(R.dimen.evaluationBigStarScaledSize);
        starParams.width = getResources().getDimensionPixelSize(R.dimen.evaluationBigStarScaledSize);
        star2.setLayoutParams(starParams);

        starParams = star3.getLayoutParams();
        ((LinearLayout.LayoutParams) starParams).leftMargin = getResources().getDimensionPixelOffset(R.dimen.evaluationStarScaledMargin);
        starParams.height = getResources().getDimensionPixelSize(R.dimen.evaluationSmallStarScaledSize);
        starParams.width = getResources().getDimensionPixelSize(R.dimen.evaluationSmallStarScaledSize);
        star3.setLayoutParams(starParams);

        correctAnswer.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_big));
    }

    /**
     * Grows the star from half size to the given scale on both axes together over 1000 ms; every
     * caller here passes 1f.
     */
    private void starAnim(ImageView star, float scale) {
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(ObjectAnimator.ofFloat(star, "scaleX", .5f, scale))
                .with(ObjectAnimator.ofFloat(star, "scaleY", .5f, scale));
        scaleDown.setDuration(1000);
        scaleDown.start();
    }

    /**
     * Animates a view's LinearLayout weight so it acts as a progress bar whose width grows over
     * 3000 ms.
     */
    public class ProgressBarAnimation extends Animation {
        private View view;
        private int currentWidth;
        private int targetWidth;

        public ProgressBarAnimation(View v, int finalWidth) {
            super();
            this.view = v;
            // The starting point is the current layout weight, truncated to int.
            this.currentWidth = (int) ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;

            // Distance in weight units, 100 per coin: starting at weight 0 with 3 coins gives 300,
            // so the weight grows from 0 to 300.
            this.targetWidth = Math.abs(currentWidth - (finalWidth * 100));
            this.setDuration(3000);
        }

        /**
         * Each frame sets the weight to start plus the elapsed fraction of the distance, e.g. 0 +
         * 150 halfway through, and requests layout so the width follows.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = this.currentWidth + (int) (targetWidth * interpolatedTime);
            view.requestLayout();

        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true reports that this animation changes the view's bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    /**
     * Only sets the flag; setUpUi reads it, so this must run before binding with views ready.
     */
    public void setupForLoose() {
        isLoosed = true;
    }


    /**
     * Returns progressContainer, the coin progress row, not the star row.
     */
    public View getStarsView() {
        return progressContainer;
    }

    public TextView getAnswersTextView() {
        return answers;
    }
}
