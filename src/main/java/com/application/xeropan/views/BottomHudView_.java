/*
 * Subclass of BottomHudView that supplies its wiring. The constructors inject the application and
 * the analytics manager, and onFinishInflate inflates view_bottom_hud once and passes this view to
 * onViewChanged, which fills the view fields, attaches every click listener and then calls init.
 * initHud, bind and open are overridden to post the parent's body to the UI thread, so they return
 * before it runs. The build methods serve code that creates the view directly, calling
 * onFinishInflate themselves because no layout inflater will.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.net.AnalyticsManager_;
import com.balysv.materialripple.MaterialRippleLayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomHudView_
    extends BottomHudView
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; init_ registers the view with it so the view-change
     * callback reaches this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    public BottomHudView_(Context context) {
        super(context);
        init_();
    }

    public BottomHudView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BottomHudView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BottomHudView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Code-created instances need this: the constructor alone leaves the children uninflated and
     * every view field null.
     */
    public static BottomHudView build(Context context) {
        BottomHudView_ instance = new BottomHudView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BottomHudView build(Context context, AttributeSet attrs) {
        BottomHudView_ instance = new BottomHudView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BottomHudView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BottomHudView_ instance = new BottomHudView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static BottomHudView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        BottomHudView_ instance = new BottomHudView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout into this view and fires onViewChanged; the super call comes after, so
     * the children already exist.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bottom_hud, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * While the constructor runs, this view's notifier is swapped in as the static current one so
     * the registration below targets it, then the previous notifier is put back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        analyticsManager = AnalyticsManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: a wrong type at a call site surfaces as a ClassCastException at the
     * assignment.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Each button's listener is attached only if its view exists in the layout; the seven buttons
     * are looked up here without being stored in fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        baseHudRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.baseHudRoot));
        practiceText = ((AutofitTextView) hasViews.internalFindViewById(R.id.practiceText));
        dailyLessonText = ((AutofitTextView) hasViews.internalFindViewById(R.id.dailyLessonText));
        wordBuilderText = ((AutofitTextView) hasViews.internalFindViewById(R.id.wordBuilderText));
        profileText = ((AutofitTextView) hasViews.internalFindViewById(R.id.profileText));
        shopText = ((AutofitTextView) hasViews.internalFindViewById(R.id.shopText));
        mapText = ((AutofitTextView) hasViews.internalFindViewById(R.id.mapText));
        settingsText = ((AutofitTextView) hasViews.internalFindViewById(R.id.settingsText));
        freeIcon = ((ImageView) hasViews.internalFindViewById(R.id.freeIcon));
        lessonButton = ((MaterialRippleLayout) hasViews.internalFindViewById(R.id.lessonButton));
        View _view = hasViews.internalFindViewById(R.id.profileButton);
        View _view1 = hasViews.internalFindViewById(R.id.shopButton);
        View _view2 = hasViews.internalFindViewById(R.id.mapButton);
        View _view3 = hasViews.internalFindViewById(R.id.settingsButton);
        View _view4 = hasViews.internalFindViewById(R.id.dailyLessonButton);
        View _view5 = hasViews.internalFindViewById(R.id.practiceButton);
        View _view6 = hasViews.internalFindViewById(R.id.expressionLearnerButton);
        // The lesson button goes to the no-argument menuClick, which logs and hides the bubble
        // before toggling.
        if (lessonButton!= null) {
            lessonButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    menuClick();
                }

            });
        }
        if (_view!= null) {
            _view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startProfile();
                }

            });
        }
        if (_view1 != null) {
            _view1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startShop();
                }

            });
        }
        if (_view2 != null) {
            _view2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startMap();
                }

            });
        }
        if (_view3 != null) {
            _view3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startSettings();
                }

            });
        }
        // The menu items pass the tapped view on so it can be pulsed.
        if (_view4 != null) {
            _view4 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startDailyLesson(view);
                }

            });
        }
        if (_view5 != null) {
            _view5 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startPractice(view);
                }

            });
        }
        if (_view6 != null) {
            _view6 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startExpressionLearner(view);
                }

            });
        }
        // init runs last, after every field is set, so any bind it triggers sees the views.
        init();
    }

    /**
     * Posting with delay 0 defers the call until the UI thread's queue reaches it; this is how
     * initHud, called from the locale timer thread, reaches the UI thread.
     */
    @Override
    protected void initHud() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BottomHudView_.super.initHud();
            }

        }, 0L);
    }

    /**
     * Because the parent body runs later, hudVM, finishBind, isOpened and the root's visibility
     * keep their old values just after this returns.
     */
    @Override
    public void bind(final HudVM hudVM, final GameController controller) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BottomHudView_.super.bind(hudVM, controller);
            }

        }, 0L);
    }

    /**
     * hudMenuAnimRun is set only when the posted body runs, not when this method returns.
     */
    @Override
    public void open() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BottomHudView_.super.open();
            }

        }, 0L);
    }

}
