/*
 * Binds three children of view_tutorial_number_5 into Number5TutorialView through the
 * AndroidAnnotations notifier and runs its removeTutorialView, showImages and hideImages on the
 * main thread. The constructors register this view with its own notifier. onFinishInflate inflates
 * the layout once and triggers onViewChanged, which fills tutorialContainer, arrowContainer and
 * arrow. The build methods create an instance and call onFinishInflate themselves, so a view made
 * in code is bound before it is returned.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number5TutorialView_
        extends Number5TutorialView
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance. It is the one init_ registers on and the one
     * onFinishInflate fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number5TutorialView_(Context context) {
        super(context);
        init_();

    }

    public Number5TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();

    }

    public Number5TutorialView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();

    }

    public Number5TutorialView_(Builder baseTutorialViewBuilder) {
        super(baseTutorialViewBuilder);
        init_();

    }

    /**
     * onFinishInflate is called explicitly because the framework does not call it for views
     * constructed in code.
     */
    public static Number5TutorialView build(Context context) {
        Number5TutorialView_ instance_ = new Number5TutorialView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    /**
     * Makes repeated onFinishInflate calls skip inflation and rebinding, so the fields are
     * assigned only once.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;

            // Children must exist before the notify call, since onViewChanged finds them by id.
            inflate(getContext(), R.layout.view_tutorial_number_5, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }

    private void init_() {
        // Temporarily makes this instance's notifier the static current one so that registration
        // lands on it, then restores the previous one.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T)findViewById(id);
    }

    public static Number5TutorialView build(Context context, AttributeSet attrs) {
        Number5TutorialView_ instance_ = new Number5TutorialView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number5TutorialView build(Context context, AttributeSet attrs, int defStyleRes) {
        Number5TutorialView_ instance_ = new Number5TutorialView_(context, attrs, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }

    public static Number5TutorialView build(BaseTutorialView.Builder baseTutorialViewBuilder) {
        Number5TutorialView_ instance_ = new Number5TutorialView_(baseTutorialViewBuilder);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No tap handler is attached here. Closing is handled by the parent's arrow touch listener
        // and its onTouch box test.
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        arrowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activity) {
        // The parent's method is posted to the main thread with zero delay, so it runs after this
        // call returns, on that thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number5TutorialView_.super.removeTutorialView(activity);
            }

        }, 0L);
    }

    @Override
    public void showImages() {
        // The parent's init calls showImages from its layout listener, which already runs on the
        // main thread. Dispatch reaches this override, so even that call is posted and runs as a
        // later main-thread task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number5TutorialView_.super.showImages();
            }

        }, 0L);
    }

    @Override
    public void hideImages() {
        // Posted in the same way as showImages. A hide requested right after a show runs after the
        // show's posted task, in posting order.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                Number5TutorialView_.super.hideImages();
            }

        }, 0L);
    }

}
