package com.application.xeropan.views.tutorial;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.TutorialSkipButtonView;

import org.androidannotations.annotations.EViewGroup;

/**
 * Full-screen layer that holds the tutorial views and the skip button. Built with addToDecorView
 * true it puts itself over the whole window of the activity; otherwise the host adds it where it
 * wants. The hide callback given with a tutorial view (or set later) runs when that view hides;
 * while touches are handled and no tutorial view is shown, a tap on the layer runs it instead.
 */
@EViewGroup
public class TutorialLayer extends RelativeLayout {

    private boolean handleTouch = false;
    private View.OnClickListener hideCallback;
    private TutorialSkipButtonView skipButton;

    public TutorialLayer(Context context, boolean addToDecorView) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (addToDecorView) {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this);
        }
    }

    public void addTutorialView(BaseTutorialView tutorialView, View.OnClickListener hideCallback) {
        this.hideCallback = hideCallback;
        tutorialView.setTutorialLayer(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (skipButton != null) {
            // The skip button stays on top of the tutorial views.
            addView(tutorialView, indexOfChild(skipButton), params);
        } else {
            addView(tutorialView, params);
        }
        tutorialView.init();
    }

    public void addTutorialSkipButton(TutorialSkipButtonView skipButtonView, View.OnClickListener onClickListener) {
        if (skipButton != null) {
            removeView(skipButton);
        }
        skipButton = skipButtonView;
        skipButton.setOnClickListener(onClickListener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        int margin = (int) getResources().getDimension(R.dimen.gap_normal);
        params.setMargins(margin, margin, margin, margin);
        addView(skipButton, params);
    }

    public void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }

    public void setHideCallback(View.OnClickListener hideCallback) {
        this.hideCallback = hideCallback;
    }

    public View.OnClickListener getHideCallback() {
        return hideCallback;
    }

    public void removeViews() {
        removeAllViews();
        skipButton = null;
    }

    /**
     * Empties the layer and takes it off the window.
     */
    public void clearDecorView() {
        removeViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!handleTouch) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && hideCallback != null && !hasTutorialView()) {
            View.OnClickListener callback = hideCallback;
            hideCallback = null;
            callback.onClick(this);
        }
        return true;
    }

    private boolean hasTutorialView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseTutorialView) {
                return true;
            }
        }
        return false;
    }
}
