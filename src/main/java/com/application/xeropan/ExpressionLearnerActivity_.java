/*
 * Extends ExpressionLearnerActivity and fills in its singletons, intent extras and views, then
 * routes selected methods onto the main thread or a background pool. onCreate puts this instance's
 * view-change notifier in place, injects singletons and extras, runs the base onCreate, restores
 * the previous notifier and only then sets the layout. Every setContentView overload fires that
 * notifier, whose callback onViewChanged binds the view fields and calls setupBase and init. Each
 * override below wraps the matching superclass method in a Runnable or task, so the real work runs
 * on the chosen thread. IntentBuilder_ builds the Intent that starts this activity with its three
 * optional extras.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.BuyButtonView;
import com.application.xeropan.views.CircleProgressTrackerView;
import com.application.xeropan.views.ExpressionLearnerStatView;
import com.application.xeropan.views.ObservableScrollView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class ExpressionLearnerActivity_ extends ExpressionLearnerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys; injectExtras_ and IntentBuilder_ repeat these same literals instead of using the
     * constants, so a rename has to change all three places.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String PULSE_CATEGORY_ICONS_EXTRA = "pulseCategoryIcons";
    public static final String SCROLL_TO_CATEGORIES_EXTRA = "scrollToCategories";
    /**
     * Holds the listeners registered while init_ runs; setContentView fires it so that
     * onViewChanged can bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle bundle)
    {
        // replaceNotifier makes onViewChangedNotifier_ the current static notifier and returns the
        // previous one. That is why registerOnViewChangedListener in init_ attaches this activity
        // to this instance's notifier. The previous notifier is put back straight after
        // super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Setting the layout last means onViewChanged, and init with it, runs only after
        // super.onCreate and extra injection have finished.
        setContentView(R.layout.activity_expression_learner);
    }

    /**
     * Lookup that onViewChanged uses through the HasViews interface.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    /**
     * Called before super.onCreate, so app, the helper singletons and the extras are already
     * assigned when the base class's onCreate executes.
     */
    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Extras are read here, before any view exists.
        injectExtras_();
    }

    /**
     * The notifier fires after the super call, so the views exist when fields are bound. Calling
     * any setContentView again re-runs onViewChanged, which rebinds the fields and calls setupBase
     * and init a second time.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment variants use the host activity as context and keep the fragment, so
     * startForResult can deliver the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    /**
     * A missing id leaves its field null. A view of another type throws ClassCastException at this
     * cast.
     */
    public void onViewChanged(HasViews hasviews)
    {
        progress = (CircleProgressTrackerView)hasviews.internalFindViewById(R.id.progress);
        expressionLearnerStat = (ExpressionLearnerStatView)hasviews.internalFindViewById(R.id.expressionLearnerStat);
        categoryRecyclerView = (RecyclerView)hasviews.internalFindViewById(R.id.categoryRecyclerView);
        expressionCounter = (TextView)hasviews.internalFindViewById(R.id.expressionCounter);
        expressionMaxCounter = (TextView)hasviews.internalFindViewById(R.id.expressionMaxCounter);
        buyAll = (BuyButtonView)hasviews.internalFindViewById(R.id.buyAll);
        scroller = (ObservableScrollView)hasviews.internalFindViewById(R.id.scroller);
        root = (LinearLayout)hasviews.internalFindViewById(R.id.root);
        contentRoot = (LinearLayout)hasviews.internalFindViewById(R.id.contentRoot);
        infoContainer = (LinearLayout)hasviews.internalFindViewById(R.id.infoContainer);
        info = (ImageView)hasviews.internalFindViewById(R.id.info);
        // titleBar comes from the support fragment manager, not from the view tree.
        titleBar = (TitleBar)findSupportFragmentById(R.id.titleBar);
        // setupBase and init run after every field above is assigned, so they can use the bound
        // views.
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id)
    {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys present in the extras overwrite their fields; absent keys, or a null bundle, leave
     * the current values as they are.
     */
    private void injectExtras_()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("notificationIdFromPush"))
            {
                notificationIdFromPush = bundle.getInt("notificationIdFromPush");
            }
            if (bundle.containsKey("scrollToCategories"))
            {
                scrollToCategories = bundle.getBoolean("scrollToCategories");
            }
            if (bundle.containsKey("pulseCategoryIcons"))
            {
                pulseCategoryIcons = bundle.getBoolean("pulseCategoryIcons");
            }
        }
    }

    /**
     * Re-reads the extras when the intent is replaced, so the three fields follow the new intent;
     * views are not rebound and init does not run again.
     */
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        injectExtras_();
    }

    public void checkNotifications()
    {
        // Hands the superclass call to UiThreadExecutor with an empty id and zero delay, so it
        // executes on the main thread. The wrappers down to tutorial all follow this pattern.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.checkNotifications();
            }

        }, 0L);
    }

    /**
     * duration and alpha are captured as final locals so the Runnable can pass them on unchanged.
     */
    public void showXLoading(final int duration, final float alpha)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.showXLoading(duration, alpha);
            }

        }, 0L);
    }

    public void showNotification(final NotificationDTO notification)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.showNotification(notification);
            }

        }, 0L);
    }

    public void showPushes()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.showPushes();
            }

        }, 0L);
    }

    public void addTutorialLayer()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.addTutorialLayer();
            }

        }, 0L);
    }

    /**
     * Scrolling touches views, so it is kept on the main thread like the other view-changing
     * calls.
     */
    void swipeDownToCategories()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.swipeDownToCategories();
            }

        }, 0L);
    }

    public void startFetchOnUI()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.startFetchOnUI();
            }

        }, 0L);
    }

    /**
     * Entry point for results that may arrive off the main thread; the superclass notifyUi always
     * runs on the main thread.
     */
    void notifyUi(final ExpressionLearnerDTO expressionLearner)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.notifyUi(expressionLearner);
            }

        }, 0L);
    }

    /**
     * Errors from requests are shown on the main thread through the same hop.
     */
    void handleError(final RetrofitError headError)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.handleError(headError);
            }

        }, 0L);
    }

    void showExpressionLearner(final LessonDTO lesson)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.showExpressionLearner(lesson);
            }

        }, 0L);
    }

    void tutorial()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ExpressionLearnerActivity_.super.tutorial();
            }

        }, 0L);
    }

    public void fetchPushMessages(final ArrayList pushMessages)
    {
        // Background wrappers use a BackgroundExecutor.Task with an empty id, zero delay and empty
        // serial. Any Throwable from the superclass method goes to the default uncaught-exception
        // handler, so it is reported as an uncaught error of the current thread. The wrappers down
        // to setExpressionTutorialCompleted all follow this pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.fetchPushMessages(pushMessages);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * The callback is passed through unchanged; the superclass method runs on the pool thread.
     */
    public void endTutorial(final retrofit.Callback<ProfileDTO> callback)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.endTutorial(callback);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * The two setOption overloads differ only in the type of value; both run the superclass
     * version on the pool.
     */
    public void setOption(final String key, final int value, final retrofit.Callback<OptionsDTO> callback)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.setOption(key, value, callback);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    public void setOption(final String key, final String value, final retrofit.Callback<OptionsDTO> callback)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.setOption(key, value, callback);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * fetchData never blocks the main thread, so any view work it triggers has to go through a
     * main-thread wrapper such as notifyUi.
     */
    void fetchData()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.fetchData();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * The random-test request runs off the main thread like fetchData.
     */
    void startRandomExpressionLerner()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.startRandomExpressionLerner();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    public void setExpressionTutorialCompleted()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ExpressionLearnerActivity_.super.setExpressionTutorialCompleted();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Each chained setter stores one extra under the key that injectExtras_ later reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        /**
         * Chooses the launcher in this order: support fragment, platform fragment, activity
         * context, and otherwise a plain startActivity. For example, a builder made from a support
         * fragment starts through that fragment and passes no options. A builder made from a
         * non-Activity context takes the last branch, so no request code is used and no result
         * comes back.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if (fragmentSupport_ != null)
            {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else
            if (fragment_ != null)
            {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if (context instanceof Activity)
            {
                android.support.v4.app.ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            // Returns a PostActivityStarter built on the launching context for follow-up calls.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush)
        {
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public IntentBuilder_ scrollToCategories(boolean flag)
        {
            return super.extra("scrollToCategories", flag);
        }

        public IntentBuilder_ pulseCategoryIcons(boolean flag)
        {
            return super.extra("pulseCategoryIcons", flag);
        }

        public IntentBuilder_(Context context)
        {
            super(context, ExpressionLearnerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // Uses fragment.getActivity() as the context, so the fragment must be attached to an
            // activity when the builder is created.
            super(fragment.getActivity(), ExpressionLearnerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment)
        {
            super(fragment.getActivity(), ExpressionLearnerActivity_.class);
            fragmentSupport_ = fragment;
        }
    }


}
