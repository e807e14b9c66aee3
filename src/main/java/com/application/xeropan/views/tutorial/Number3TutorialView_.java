/*
 * Subclass of Number3TutorialView that inflates the tutorial layout, binds riot, textContainer and
 * tutorialContainer, and wires a tap on root to dismiss. The constructors register this view with
 * its own OnViewChangedNotifier through init_. onFinishInflate inflates once and fires the
 * notifier, which calls onViewChanged to do the binding. Each static build method constructs the
 * view and calls onFinishInflate, so the result is ready to use. removeTutorialView, showImages
 * and hideImages defer the parent implementation to the main thread through UiThreadExecutor.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number3TutorialView_
    extends Number3TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call (from build and again from XML inflation)
     * does not inflate the layout twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number3TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number3TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number3TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number3TutorialView_(BaseTutorialView.Builder builder) {
        super(builder);
        init_();
    }

    public static Number3TutorialView build(Context context) {
        Number3TutorialView_ instance = new Number3TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_3, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's notifier: it is made the current static one, this
        // view is registered, and then the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type comes from the assignment site, so a mismatch shows up as a
        // ClassCastException in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    public static Number3TutorialView build(Context context, AttributeSet attrs) {
        Number3TutorialView_ instance = new Number3TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number3TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number3TutorialView_ instance = new Number3TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number3TutorialView build(BaseTutorialView.Builder builder) {
        Number3TutorialView_ instance = new Number3TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        riot = ((ImageView) hasViews.internalFindViewById(R.id.riot));
        textContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.textContainer));
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        View view_root = hasViews.internalFindViewById(R.id.root);
        // When root is absent from the layout, no click handler is set and a tap never reaches
        // dismiss.
        if (view_root!= null) {
            view_root.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    Number3TutorialView_ .this.dismiss();
                }

            }
            );
        }
    }

    @Override
    @SuppressLint(value = "NewApi")
    public void removeTutorialView(Activity activity) {
        final Activity activity_ = activity;
        // Even with zero delay the task is queued, so the parent's method runs on a later
        // main-looper turn, after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number3TutorialView_ .super.removeTutorialView(activity_);
            }
        }
        , 0);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent's showImages reads riot's height. Queuing it here adds one more
                // looper turn after init's layout callback before the animation starts.
                Number3TutorialView_ .super.showImages();
            }
        }
        , 0);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number3TutorialView_ .super.hideImages();
            }
        }
        , 0);
    }

}
