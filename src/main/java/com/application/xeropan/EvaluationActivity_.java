/*
 * Extends EvaluationActivity so that it is ready to use: it fills the base class's service fields
 * and intent extras before the base onCreate runs, then binds views once a layout is set. Some
 * inherited methods are redirected so that callers on any thread can use them. UI methods are
 * posted to the main thread, and network or push methods run on a background executor. A shared
 * OnViewChangedNotifier links content changes to view binding. The nested IntentBuilder_ builds
 * and starts the intent that opens this screen, and it writes the same extra keys that
 * injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.ProgressBar.ProgressBarView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class EvaluationActivity_ extends EvaluationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys used both by injectExtras_ when reading and by the builder setters when writing,
     * so both sides must use the same strings.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String FRAGMENT_EXTRA = "fragment";
    /**
     * Notifier owned by this instance; onViewChanged is registered on it and called back through
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this activity's notifier rather than a
        // global one. The previous notifier is restored afterwards, so later registrations
        // elsewhere are not caught here. init_ runs before super.onCreate so the base class
        // already sees its injected fields and extras.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the overridden setContentView fires onViewChanged, which
        // binds views and then runs setupBase and afterViews.
        setContentView(R.layout.activity_evaluation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the caller's T does not match the real view class, the
        // ClassCastException shows up where the result is assigned.
        return ((T) findViewById(id));
    }

    /**
     * Order matters: the listener is registered first, then the service singletons are looked up,
     * and extras are read last.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout changes, so view fields are bound
        // again whenever the content is replaced.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static EvaluationActivity_.IntentBuilder_ intent(Context context) {
        return new EvaluationActivity_.IntentBuilder_(context);
    }

    public static EvaluationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EvaluationActivity_.IntentBuilder_(fragment);
    }

    public static EvaluationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EvaluationActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Views and the title bar fragment are looked up before setupBase and afterViews, so both can
     * use them. Any id missing from the layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBarView) hasViews.internalFindViewById(R.id.progressBar));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        afterViews();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Only keys that are present overwrite fields. If a later intent carries no "fragment" key, a
     * value "x" from the first intent stays in place.
     */
    private void injectExtras_() {
        Bundle _extras = getIntent().getExtras();
        if (_extras!= null) {
            if (_extras.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = _extras.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (_extras.containsKey(FRAGMENT_EXTRA)) {
                fragment = _extras.getString(FRAGMENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again so values from a newly delivered intent reach the fields.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // Posts the base implementation to the UI thread with zero delay, so background callers do
        // not touch views directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvaluationActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int duration, final float opacity) {
        // Same UI-thread handoff; duration and opacity are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvaluationActivity_.super.showXLoading(duration, opacity);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        // UI-thread handoff for showing one notification.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvaluationActivity_.super.showNotification(notification);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        // UI-thread handoff for showing pushes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvaluationActivity_.super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        // UI-thread handoff, because adding the tutorial layer changes the view tree.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvaluationActivity_.super.addTutorialLayer();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushMessages) {
        // Runs the base method on a background thread. Any Throwable is passed to the default
        // uncaught exception handler, because the executor thread would otherwise swallow it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Same background pattern; results come back through the Retrofit callback, not a return
        // value.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
        // Background call for an int option; errors go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
        // String-valued counterpart with the same threading and error handling.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationActivity_.super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder; the constructor used decides which component starts the activity in
     * startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EvaluationActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on the constructor used; both stay
         * null for the Context constructor.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, EvaluationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EvaluationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EvaluationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in order: support fragment, then platform fragment, then an Activity
            // context. With a plain Context, the activity is started without a request code, so no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the key that injectExtras_ reads into notificationIdFromPush.
         */
        public EvaluationActivity_.IntentBuilder_ notificationIdFromPush(int notificationId) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationId);
        }

        /**
         * Stored under FRAGMENT_EXTRA, which fills the activity's fragment field when the activity
         * is created.
         */
        public EvaluationActivity_.IntentBuilder_ fragment(String fragment) {
            return super.extra(FRAGMENT_EXTRA, fragment);
        }

    }

}
