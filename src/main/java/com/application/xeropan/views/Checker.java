package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.presentation.OnDownAnimFinishListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The bar under an exercise: "check" while it is unsolved, then "next" (or "back" while the help
 * is open), or "translate" beside "next" for expression exercises. It slides up from the bottom
 * when there is something to press and slides down out of the way.
 * The next button nests nextButton and nextV2 and the translate button nests correction, so each
 * exercise can listen on the id it names; a tap on a child without a listener reaches its parent.
 */
@EViewGroup(R.layout.view_checker)
public class Checker extends RelativeLayout {

    private static final int ANIM_TIME = 300;

    @ViewById
    LinearLayout check;
    @ViewById
    LinearLayout next;
    @ViewById
    View nextButton;
    @ViewById
    TextView nextV2;
    @ViewById
    LinearLayout translate;
    @ViewById
    TextView correction;

    private boolean up = false;

    public Checker(Context context) {
        super(context);
    }

    public Checker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Checker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        setCheckerToShowCheck();
        setVisibility(INVISIBLE);
    }

    public void upAnim() {
        if (!up) {
            forceUpAnim();
        }
    }

    public void forceUpAnim() {
        up = true;
        animate().cancel();
        setTranslationY(getHeight());
        setVisibility(VISIBLE);
        animate().translationY(0).setDuration(ANIM_TIME).setListener(null).start();
    }

    public void upAnimToShowBack() {
        upAnim();
    }

    public void downAnim(final OnDownAnimFinishListener listener) {
        up = false;
        animate().cancel();
        animate().translationY(getHeight()).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                if (listener != null) {
                    listener.onDownAnimFinish();
                }
            }
        }).start();
    }

    public void showNext() {
        setCheckerToShowNext();
        upAnim();
    }

    public void setCheckerToShowCheck() {
        showButtons(true, false, false);
    }

    public void setCheckerToShowNext() {
        showButtons(false, true, false);
    }

    public void setCheckerToShowTranslate() {
        showButtons(false, true, true);
        translate.setAlpha(1f);
    }

    /**
     * Translate stays visible but dimmed; the exercise decides what a tap on it does.
     */
    public void setCheckerToShowTranslateDisabled() {
        showButtons(false, true, true);
        translate.setAlpha(0.5f);
    }

    public void changeCheckerText(TestFragment.CheckerState checkerState) {
        nextV2.setText(checkerState == TestFragment.CheckerState.BACK_FROM_HELP ? R.string.Checker_back : R.string.Checker_next);
    }

    public void changeTranslateText(TestFragment.TranslateState translateState) {
        correction.setText(translateState == TestFragment.TranslateState.ORIGINAL ? R.string.Checker_original : R.string.Checker_translate);
    }

    public void clear() {
        animate().cancel();
        for (View button : new View[]{check, next, nextButton, nextV2, translate, correction}) {
            if (button != null) {
                button.setOnClickListener(null);
            }
        }
    }

    private void showButtons(boolean showCheck, boolean showNext, boolean showTranslate) {
        check.setVisibility(showCheck ? VISIBLE : GONE);
        next.setVisibility(showNext ? VISIBLE : GONE);
        translate.setVisibility(showTranslate ? VISIBLE : GONE);
    }
}
