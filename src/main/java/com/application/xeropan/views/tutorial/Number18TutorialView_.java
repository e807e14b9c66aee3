/*
 * Subclass of Number18TutorialView that supplies layout inflation, view binding and UI-thread
 * dispatch. Construction registers the instance with a private OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires that notifier, and onViewChanged then fills
 * the seven view fields by id. The build factories pair each constructor with onFinishInflate, and
 * showImages, hideImages and removeTutorialView are posted to the UI thread rather than run in
 * place.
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

public final class Number18TutorialView_
    extends Number18TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated onFinishInflate calls skip inflation, so the layout is added only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier private to this instance; it calls back only into this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number18TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number18TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number18TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number18TutorialView_(Builder builder) {
        super(builder);
        init_();
    }

    /**
     * Binding happens in onFinishInflate, so calling it here returns a view whose text and image
     * fields are already set, which init needs.
     */
    public static Number18TutorialView build(Context context) {
        Number18TutorialView_ instance = new Number18TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_18, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The static replaceNotifier points the registration at this instance's notifier and then
     * restores whatever notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static Number18TutorialView build(Context context, AttributeSet attrs) {
        Number18TutorialView_ instance = new Number18TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number18TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number18TutorialView_ instance = new Number18TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number18TutorialView build(Builder builder) {
        Number18TutorialView_ instance = new Number18TutorialView_(builder);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up every annotated field by id in the inflated layout; a cast fails if the layout
        // view with that id has a different type.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        drawerView = ((DrawerView) hasViews.internalFindViewById(R.id.drawerView));
        tutorialContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        doctor = ((ImageView) hasViews.internalFindViewById(R.id.doctor));
        textContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.textContainer));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        text = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.text));
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // Posts the superclass removal to the UI thread with zero delay under an empty task id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number18TutorialView_.super.removeTutorialView(activity);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        // Posts the superclass showImages to the UI thread with zero delay, so callers need not be
        // on that thread themselves.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number18TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        // hideImages is dispatched to the UI thread the same way before defaultHide runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number18TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
