/*
 * Builds the tutorial view from R.layout.view_tutorial_number_22_23_24 and binds its fields. Each
 * constructor registers the instance on its own view-change notifier. onFinishInflate inflates the
 * layout once and fires that notifier, and the notifier's onViewChanged fills every @ViewById
 * field. The static build methods call onFinishInflate themselves, because a view made in code
 * does not receive that call from layout inflation. Four overrides hand the parent's work to the
 * UI thread executor.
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
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number22_23_24TutorialView_
        extends Number22_23_24TutorialView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and the fields bound only once, even when
     * both a build method and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A per-instance notifier whose only registered listener is this view, so notifying it binds
     * this instance's fields alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number22_23_24TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number22_23_24TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number22_23_24TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number22_23_24TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    public static Number22_23_24TutorialView build(Context context) {
        Number22_23_24TutorialView_ instance = new Number22_23_24TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself. The notifier then calls onViewChanged, and the
            // fields are populated from that point on.
            inflate(getContext(), R.layout.view_tutorial_number_22_23_24, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs after binding, so it sees populated fields.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register on it, then restores the
        // previous notifier so its registrations are left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or the
        // cast in onViewChanged throws ClassCastException.
        return (T) findViewById(id);
    }

    public static Number22_23_24TutorialView build(Context context, AttributeSet attrs) {
        Number22_23_24TutorialView_ instance = new Number22_23_24TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number22_23_24TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number22_23_24TutorialView_ instance = new Number22_23_24TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number22_23_24TutorialView build(Builder builder) {
        Number22_23_24TutorialView_ instance = new Number22_23_24TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each field by its layout id on the given view. This is the only place the
        // @ViewById fields are assigned.
        drawerView = (DrawerView) hasViews.internalFindViewById(R.id.drawerView);
        tutorialContainer = (LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer);
        doctor = (ImageView) hasViews.internalFindViewById(R.id.doctor);
        textContainer = (LinearLayout) hasViews.internalFindViewById(R.id.textContainer);
        arrowContainer = (LinearLayout) hasViews.internalFindViewById(R.id.arrowContainer);
        arrow = (ImageView) hasViews.internalFindViewById(R.id.arrow);
        text = (AutoResizeTextView) hasViews.internalFindViewById(R.id.text);
        timeMachine = (ImageView) hasViews.internalFindViewById(R.id.timeMachine);
        tutorialContainerSecond = (RelativeLayout) hasViews.internalFindViewById(R.id.tutorialContainerSecond);
        timeMachineDoctor = (ImageView) hasViews.internalFindViewById(R.id.timeMachineDoctor);
        timeMachineDoctorTextContainer = (LinearLayout) hasViews.internalFindViewById(R.id.timeMachineDoctorTextContainer);
        timeMachineDoctorText = (AutoResizeTextView) hasViews.internalFindViewById(R.id.timeMachineDoctorText);
    }

    @Override
    @SuppressLint("NewApi")
    public void removeTutorialView(final Activity activity) {
        // Hands the parent's method to the UI thread executor with zero delay, so it runs on the
        // UI thread whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number22_23_24TutorialView_.super.removeTutorialView(activity);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number22_23_24TutorialView_.super.showImages();
            }
        }, 0L);
    }

    /**
     * The same UI-thread hand-off wraps the parent's hideImages, which starts the second group's
     * fade-out.
     */
    @Override
    public void hideImages() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number22_23_24TutorialView_.super.hideImages();
            }
        }, 0L);
    }

    /**
     * The same hand-off covers showSecondContainer, which onTouch reaches from an animation
     * listener.
     */
    @Override
    public void showSecondContainer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Number22_23_24TutorialView_.super.showSecondContainer();
            }
        }, 0L);
    }

}
