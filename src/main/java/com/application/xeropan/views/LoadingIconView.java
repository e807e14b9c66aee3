/*
 * A loading indicator that pulses a logo above a dot progress bar. Its subclass inflates the
 * layout, binds logo and dotProgressBar and then calls init, which starts the pulse. stopAnimation
 * ends both animations and detaches both children.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_loading_icon)
public class LoadingIconView extends RelativeLayout {

    @ViewById
    LinearLayout logo;

    @ViewById(R.id.dot_progress_bar)
    DotProgressBar dotProgressBar;

    public LoadingIconView(Context context) {
        super(context);
    }

    public LoadingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    public void init() {
        // This runs only after logo and dotProgressBar have been bound. Before that both fields
        // are null.
        Animation pulseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        logo.startAnimation(pulseAnim);
    }

    /**
     * This cannot be undone within this class. Both children are detached, and nothing here adds
     * them back, so a later init would animate a logo that is off screen.
     */
    public void stopAnimation() {
        logo.clearAnimation();
        dotProgressBar.setDotAmount(0);
        dotProgressBar.clearAnimation();
        removeView(dotProgressBar);
        removeView(logo);
    }
}
