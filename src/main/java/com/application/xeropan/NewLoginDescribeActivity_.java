/*
 * Extends NewLoginDescribeActivity with its service fields, three int intent extras, view binding
 * and thread switches. onCreate assigns the services from their shared instances and reads the
 * extras from the launching intent. It then inflates the layout, and that fires onViewChanged: it
 * binds the root layout, the two login buttons and the title bar fragment, then runs setupBase and
 * init. UI-facing overrides queue the parent call on the main thread, and network-facing ones move
 * it onto BackgroundExecutor. The nested IntentBuilder_ starts this screen from a context or a
 * fragment with any of the three extras.
 */
package com.application.xeropan;

import android.app.Activity;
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
import com.application.xeropan.views.BaseLoginButtonView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class NewLoginDescribeActivity_
    extends NewLoginDescribeActivity
    implements HasViews, OnViewChangedListener
{

	/**
	 * The three keys are shared with the builder's setters below; injectExtras_ reads only these
	 * exact strings.
	 */
	public final static String XC_VALUE_EXTRA = "xcValue";
	public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
	public final static String CONTAINER_HEIGHT_EXTRA = "containerHeight";
    /**
     * Notified by each setContentView overload, so views are rebound and setupBase and init run
     * again on every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current so init_ registers against it; the old notifier
        // is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services and extras are in place before super.onCreate, so the parent's onCreate can use
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation is the last step because it starts view binding and init, which need all
        // fields set.
        setContentView(R.layout.activity_new_login_describe);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registered before the services are assigned; this order is harmless because nothing is
        // notified until setContentView.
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

    public static NewLoginDescribeActivity_.IntentBuilder_ intent(Context context) {
        return new NewLoginDescribeActivity_.IntentBuilder_(context);
    }

    public static NewLoginDescribeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new NewLoginDescribeActivity_.IntentBuilder_(fragment);
    }

    public static NewLoginDescribeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewLoginDescribeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type; an id bound to another view type throws
        // ClassCastException, and an id missing from the layout leaves the field null.
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        facebookLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.facebookLoginButton));
        googleLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.googleLoginButton));
        // Looked up in the support fragment manager, so a TitleBar not added under R.id.titleBar
        // by the time the layout is set leaves titleBar null.
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        // Runs only after all four bindings, so setupBase and init can rely on them.
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // Reads the current intent, so after setIntent the values come from the new one.
        Bundle extras_ = getIntent().getExtras();
        // Each key is checked on its own, and a missing key leaves its field as it was; for
        // example, an intent built with only xcValue(5) sets xcValue to 5 and changes neither of
        // the other two fields.
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(XC_VALUE_EXTRA)) {
                xcValue = extras_.getInt(XC_VALUE_EXTRA);
            }
            if (extras_.containsKey(CONTAINER_HEIGHT_EXTRA)) {
                // Bundle.getInt yields 0 for a value stored under this key with a non-int type.
                containerHeight = extras_.getInt(CONTAINER_HEIGHT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects so all three fields follow the replacement intent; none of them is reset
        // first.
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // UiThreadExecutor queues the parent call on the main thread with no delay, so the caller
        // does not wait for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(int delay, float alpha) {
        // The runTask delay is 0; the caller's delay and alpha reach the parent unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showXLoading(delay, alpha);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(NotificationDTO dtoNotification) {
        // The notification object is captured and passed as is to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showNotification(dtoNotification);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewLoginDescribeActivity_.super.addTutorialLayer();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushes) {
        // The parent fetch runs on a BackgroundExecutor worker; a throwable there goes to the
        // default uncaught-exception handler rather than back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.fetchPushMessages(pushes);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> resp) {
        // Completion is reported only through resp, because the parent call runs later on a
        // worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.endTutorial(resp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final int numValue, final Callback<OptionsDTO> cb) {
        // Both setOption overloads use the same worker hand-off and differ only in the value type
        // passed on.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.setOption(option, numValue, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final String value, final Callback<OptionsDTO> cb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewLoginDescribeActivity_.super.setOption(option, value, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent and remembers at most one fragment; startForResult uses it to
     * decide who starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewLoginDescribeActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, NewLoginDescribeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its host activity becomes the builder's
            // context.
            super(fragment.getActivity(), NewLoginDescribeActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewLoginDescribeActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice is support fragment, then platform fragment, then an Activity
            // context; a context that is not an Activity uses plain startActivity, so requestCode
            // is not used and no result returns.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain follow-up steps on the same context.
            return new PostActivityStarter(context);
        }

        public NewLoginDescribeActivity_.IntentBuilder_ notificationIdFromPush(int value) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, value);
        }

        /**
         * Stored under XC_VALUE_EXTRA and read into xcValue by injectExtras_; if never called,
         * xcValue stays as it was.
         */
        public NewLoginDescribeActivity_.IntentBuilder_ xcValue(int value) {
            return super.extra(XC_VALUE_EXTRA, value);
        }

        /**
         * Stored under CONTAINER_HEIGHT_EXTRA; setters return this builder, so calls chain, and
         * calling one twice keeps the last value.
         */
        public NewLoginDescribeActivity_.IntentBuilder_ containerHeight(int value) {
            return super.extra(CONTAINER_HEIGHT_EXTRA, value);
        }

    }

}
