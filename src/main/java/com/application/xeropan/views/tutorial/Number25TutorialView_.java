/*
 * Subclass of Number25TutorialView that inflates R.layout.view_tutorial_number_25 into itself and
 * binds the arrowContainer, tutorialContainer and arrow fields from that layout. It also routes
 * removeTutorialView, showImages and hideImages onto the UI thread before running the parent's
 * versions. Each constructor registers the instance as a listener on its own
 * OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that notifier,
 * which calls onViewChanged to bind the fields. The static build methods construct an instance and
 * call onFinishInflate at once, so a view built in code has its layout and fields ready on return.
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

public final class Number25TutorialView_
    extends Number25TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound only on the first
     * call. That first call can come from build or from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier whose only registered listener is this view, so notifyViewChanged on
     * it leads to this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number25TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number25TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number25TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number25TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    public static Number25TutorialView build(Context context) {
        Number25TutorialView_ instance = new Number25TutorialView_(context);
        // Called directly because a view constructed in code gets no onFinishInflate from a layout
        // inflater; without this call the bound fields would stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_25, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only long enough to register the listener, then
        // restores the previous one. Registration therefore lands on this view's notifier and not
        // on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong T for an id fails with ClassCastException at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    public static Number25TutorialView build(Context context, AttributeSet attrs) {
        Number25TutorialView_ instance = new Number25TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number25TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number25TutorialView_ instance = new Number25TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number25TutorialView build(Builder builder) {
        Number25TutorialView_ instance = new Number25TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks ids up inside the layout inflated into this view; an id absent from that layout
        // leaves the field null.
        arrowContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer));
        tutorialContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // The parent method is handed to the UI-thread executor with no delay rather than called
        // here, so it runs on the main thread whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number25TutorialView_.super.removeTutorialView(activity);
            }

        }
        , 0);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number25TutorialView_.super.showImages();
            }

        }
        , 0);
    }

    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number25TutorialView_.super.hideImages();
            }

        }
        , 0);
    }

}
