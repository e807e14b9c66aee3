/*
 * Subclass that carries out the annotations on MainActivity and is the class that is actually
 * started. onCreate swaps in its own view notifier, injects singletons and intent extras, runs the
 * parent onCreate, restores the previous notifier and then sets the layout. Every setContentView
 * override fires onViewChanged, which binds view fields, attaches click listeners and finally
 * calls setupBase and afterViews. Several inherited methods are re-dispatched: some are posted to
 * the main thread, others run on a background executor. IntentBuilder_ builds the Intent used to
 * open this screen from a context, a framework fragment or a support fragment.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_ and written by IntentBuilder_.notificationIdFromPush; both
     * sides must use this exact string.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Per-instance notifier; only listeners registered while it is the current notifier (during
     * init_) are told when the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier and returns the one that was current,
        // so that init_ registers this activity against its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields and the extra are already set when the
        // parent onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so objects created after this point are not registered on
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which fires onViewChanged and so binds views and runs
        // afterViews once onCreate has set up everything else.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is whatever the caller assigns to, so a layout view of another type
        // shows up as a ClassCastException at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity as the listener that notifyViewChanged will call back in
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app, the helpers and webServerService are filled from shared singleton instances before
        // any view or click code can use them.
        app = ((CodeYardApplication_) CodeYardApplication_.getInstance());
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Reads extras here so notificationIdFromPush is set before the parent onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify after the parent call, so onViewChanged always
        // sees the new view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The three intent overloads differ only in the starter remembered by IntentBuilder_, which
     * decides how startForResult launches.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View fields are assigned first, so they hold their views, or null if an id is missing
        // from the layout, before any listener or afterViews uses them.
        showGreenExpandView = ((Button) hasViews.internalFindViewById(R.id.showGreenExpandView));
        loadingContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.loadingContainer));
        watchAd = ((Button) hasViews.internalFindViewById(R.id.watchAd));
        View view_gomb3 = hasViews.internalFindViewById(R.id.gomb3);
        View view_gomb4 = hasViews.internalFindViewById(R.id.gomb4);
        View view_gomb5 = hasViews.internalFindViewById(R.id.gomb5);
        View view_gomb26 = hasViews.internalFindViewById(R.id.gomb26);
        View view_gomb28 = hasViews.internalFindViewById(R.id.gomb28);
        View view_loading = hasViews.internalFindViewById(R.id.loading);
        View view_expressionLearner = hasViews.internalFindViewById(R.id.expressionLearner);
        View view_campaign = hasViews.internalFindViewById(R.id.campaign);
        View view_daily = hasViews.internalFindViewById(R.id.daily);
        View view_expression = hasViews.internalFindViewById(R.id.expression);
        View view_grammar = hasViews.internalFindViewById(R.id.grammar);
        View view_monster = hasViews.internalFindViewById(R.id.monster);
        View view_random = hasViews.internalFindViewById(R.id.random);
        View view_profile = hasViews.internalFindViewById(R.id.profile);
        View view_loginDescribe = hasViews.internalFindViewById(R.id.loginDescribe);
        View view_settingsActivity = hasViews.internalFindViewById(R.id.settingsActivity);
        View view_watchVideoAd = hasViews.internalFindViewById(R.id.watchVideoAd);
        // Each listener is attached only if its id exists in the current layout; a missing view is
        // skipped silently instead of failing.
        if (view_gomb3 != null) {
            view_gomb3 .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The listener just forwards to the annotated method, so behaviour is defined
                    // in MainActivity and only the binding lives here.
                    gomb3Nyomas();
                }

            }
            );
        }
        if (view_gomb4 != null) {
            view_gomb4 .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gomb4Nyomas();
                }

            }
            );
        }
        if (view_gomb5 != null) {
            view_gomb5 .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gomb5Nyomas();
                }

            }
            );
        }
        if (view_gomb26 != null) {
            view_gomb26 .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gomb26Nyomas();
                }

            }
            );
        }
        if (view_gomb28 != null) {
            view_gomb28 .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gomb28Nyomas();
                }

            }
            );
        }
        if (view_loading != null) {
            view_loading .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loadingClick();
                }

            }
            );
        }
        if (view_expressionLearner != null) {
            view_expressionLearner .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    expressionLearnerClick();
                }

            }
            );
        }
        if (view_campaign != null) {
            view_campaign .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    campaign();
                }

            }
            );
        }
        if (view_daily != null) {
            view_daily .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    daily();
                }

            }
            );
        }
        if (view_expression != null) {
            view_expression .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    expression();
                }

            }
            );
        }
        if (view_grammar != null) {
            view_grammar .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    grammar();
                }

            }
            );
        }
        if (view_monster != null) {
            view_monster .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    monster();
                }

            }
            );
        }
        if (view_random != null) {
            view_random .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    random();
                }

            }
            );
        }
        // This block and the watchAd block use the bound fields rather than local lookups, because
        // MainActivity declares those buttons as @ViewById fields.
        if (showGreenExpandView != null) {
            showGreenExpandView.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showGreenExpandView();
                }

            }
            );
        }
        if (view_profile != null) {
            view_profile .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    profile();
                }

            }
            );
        }
        if (view_loginDescribe != null) {
            view_loginDescribe .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loginDescribe();
                }

            }
            );
        }
        if (view_settingsActivity != null) {
            view_settingsActivity .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    settingsActivity();
                }

            }
            );
        }
        if (view_watchVideoAd != null) {
            view_watchVideoAd .setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    watchVideoAd();
                }

            }
            );
        }
        // watchAd is both a field and a click target, so its listener is attached to the same
        // Button object assigned above.
        if (watchAd != null) {
            watchAd.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    watchAd();
                }

            }
            );
        }
        // setupBase runs before afterViews, and both run only after every listener is attached and
        // every field is bound.
        setupBase();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, hence the outer null check.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The field is written only when the key is present; otherwise it keeps its previous
            // value, so a missing extra does not reset it to zero.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                this.notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects after the parent call so extras from the new intent replace the old value
        // whenever setIntent is used.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // Posts the parent implementation to the main thread; the caller returns at once and the
        // parent runs later, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int transparency, final float fadeValue) {
        // Parameters are final so the Runnable can capture them; the parent call sees the values
        // from the moment of posting.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.showXLoading(transparency, fadeValue);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // Like the other UI-thread wrappers, this lets callers on background threads show a
        // notification without touching views off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.showNotification(notification);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.addTutorialLayer();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushMessages) {
        // Runs the parent method on the background executor; the caller does not wait for the
        // fetch to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_ .super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    // Throwables are caught and handed to the default uncaught-exception handler,
                    // so a failure in the task is reported just as it would be on a plain thread
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // endTutorial returns immediately; its outcome reaches the caller only through the
        // callback passed to the parent method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_ .super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String type, final int id, final Callback<OptionsDTO> callback) {
        // The two setOption overloads differ only in the type of the second argument; both forward
        // to the matching parent overload on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_ .super.setOption(type, id, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String type, final String on, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_ .super.setOption(type, on, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void autoLogin() {
        // Because this overrides autoLogin, the call from profile() and the retry listener inside
        // MainActivity.autoLogin both dispatch here and run off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_ .super.autoLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for opening MainActivity_; start and extra come from ActivityIntentBuilder,
     * and startForResult picks how to launch.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used;
         * both are null for a context-built builder.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the Intent context, while the fragment is kept so results
            // can be delivered back to it.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority: support fragment, then framework fragment, then an Activity context, then
            // any other context; the first one present launches the activity.
            if (fragmentSupport_!= null) {
                // This path passes no options, so any lastOptions set on the builder are not used
                // when launching from a support fragment.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat forwards requestCode and options for an Activity context.
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // and a plain start is done.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so callers can chain post-start steps on the same context.
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            // The key literal equals NOTIFICATION_ID_FROM_PUSH_EXTRA, which injectExtras_ reads
            // with getInt.
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

    }

}
