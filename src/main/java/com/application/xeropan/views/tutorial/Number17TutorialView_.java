/*
 * Subclass of Number17TutorialView that inflates its layout, binds the annotated view fields, and
 * sends showImages, hide, hideImages and removeTutorialView through the UI thread. Each
 * constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate then
 * inflates the layout once and fires that notifier, which calls onViewChanged to look up the views
 * by id. The static build methods run the constructor and onFinishInflate together, so the
 * returned view has its fields bound before anyone uses it.
 */
package com.application.xeropan.views.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.game.scenes.GameScene;

import org.andengine.entity.IEntity;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Number17TutorialView_
    extends Number17TutorialView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Has this view as its only registered listener; firing it binds the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Number17TutorialView_(Context context) {
        super(context);
        init_();
    }

    public Number17TutorialView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public Number17TutorialView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public Number17TutorialView_(Builder builder, RecyclerView recyclerView) {
        super(builder, recyclerView);
        init_();
    }

    public Number17TutorialView_(Builder builder, IEntity entity, GameScene gameScene) {
        super(builder, entity, gameScene);
        init_();
    }

    /**
     * Fields such as hand and arrow stay null until onFinishInflate runs, so the factory calls it
     * before returning.
     */
    public static Number17TutorialView build(Context context) {
        Number17TutorialView_ instance = new Number17TutorialView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated into this view and the fields are bound before the superclass
        // hook runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_tutorial_number_17, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier, registers with it through the static call, then restores
     * the previous notifier. The registration therefore lands only on this view's notifier, and
     * the shared current notifier is left as it was.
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
        // Unchecked cast: if the view with this id has another type, the error shows where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    public static Number17TutorialView build(Context context, AttributeSet attrs) {
        Number17TutorialView_ instance = new Number17TutorialView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static Number17TutorialView build(Context context, AttributeSet attrs, int defStyleAttr) {
        Number17TutorialView_ instance = new Number17TutorialView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static Number17TutorialView build(Builder builder, IEntity entity, GameScene gameScene) {
        Number17TutorialView_ instance = new Number17TutorialView_(builder, entity, gameScene);
        instance.onFinishInflate();
        return instance;
    }

    public static Number17TutorialView build(Builder builder, RecyclerView recyclerView) {
        Number17TutorialView_ instance = new Number17TutorialView_(builder, recyclerView);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets the view with the matching id from the inflated layout; an id missing
        // from the layout leaves its field null.
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow));
        hand = ((ImageView) hasViews.internalFindViewById(R.id.hand));
        tutorialContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.tutorialContainer));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
    }

    @SuppressLint("NewApi")
    @Override
    public void removeTutorialView(final Activity activity) {
        // Posts the superclass call to the UI thread with zero delay; the empty string is the task
        // id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number17TutorialView_.super.removeTutorialView(activity);
            }
        }, 0L);
    }

    @Override
    public void showImages() {
        // showImages touches views and starts animators, so it is posted to the UI thread in the
        // same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number17TutorialView_.super.showImages();
            }
        }, 0L);
    }

    @Override
    public void hide() {
        // Because hide is posted, it runs after the current call returns, which is why callers set
        // isHiding before the hide actually takes place.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number17TutorialView_.super.hide();
            }
        }, 0L);
    }

    @Override
    public void hideImages() {
        // hideImages is dispatched to the UI thread like the other overrides.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Number17TutorialView_.super.hideImages();
            }
        }, 0L);
    }

}
