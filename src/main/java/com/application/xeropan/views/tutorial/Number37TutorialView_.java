/*
 * Subclass of Number37TutorialView that inflates its layout, binds the annotated view fields and
 * moves the @UiThread methods onto the main thread. Each constructor registers the instance with
 * its own OnViewChangedNotifier. The build factories then call onFinishInflate, which inflates
 * view_tutorial_number_37 once and fires onViewChanged to fill arrow, hand, tutorialContainer and
 * root. showImages, hideImages and removeTutorialView wrap the parent bodies in a Runnable and
 * hand it to UiThreadExecutor with a zero delay.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fallback.fragments.FallbackIslandFragment;
import com.application.xeropan.game.scenes.GameScene;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number37TutorialView_ extends Number37TutorialView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by a build
     * factory and by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number37TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number37TutorialView_(BaseTutorialView.Builder builder, FallbackIslandFragment fallbackIslandFragment) {
        super(builder, fallbackIslandFragment);
        init_();
    }

    public Number37TutorialView_(BaseTutorialView.Builder builder, GameScene gameScene) {
        super(builder, gameScene);
        init_();
    }

    public Number37TutorialView_(Context context, AttributeSet attrs) {
        super(context,
                attrs);
        init_();
    }

    public Number37TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,
                attrs,
                defStyleAttr);
        init_();
    }

    private void init_() {
        // Swaps in this instance's notifier so that the static register call attaches this
        // listener to it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Outside XML inflation, create the view through build: the constructors alone do not inflate,
     * so the view fields stay null until onFinishInflate runs.
     */
    public static Number37TutorialView build(Context context) {
        Number37TutorialView_ instance = new Number37TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static Number37TutorialView build(Context context, AttributeSet attrs) {
        Number37TutorialView_ instance = new Number37TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number37TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number37TutorialView_ instance = new Number37TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number37TutorialView build(BaseTutorialView.Builder builder, GameScene gameScene) {
        Number37TutorialView_ instance = new Number37TutorialView_(builder, gameScene);
        instance.onFinishInflate();
        return instance;
    }

    public static Number37TutorialView build(BaseTutorialView.Builder builder, FallbackIslandFragment fallbackIslandFragment) {
        Number37TutorialView_ instance = new Number37TutorialView_(builder, fallbackIslandFragment);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_37, this);
            // Fires onViewChanged right after inflation, so the fields are bound before the
            // parent's onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong T fails only where the result is used; an id that is
        // not in the layout yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id in the layout just inflated, so this must run after inflate
        // and before any method touches them.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        hand = ((ImageView) hasViews.internalFindViewById(R.id.hand));
        tutorialContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // The parent body runs on the main thread through UiThreadExecutor, as do showImages and
        // hideImages below; a call from the hide animation's listener is routed the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number37TutorialView_.super.removeTutorialView(activity);
            }
        }, 0);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number37TutorialView_.super.showImages();
            }
        }, 0);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number37TutorialView_.super.hideImages();
            }
        }, 0);
    }

}
