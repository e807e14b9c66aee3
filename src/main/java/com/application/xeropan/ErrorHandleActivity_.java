/*
 * Wires ErrorHandleActivity together. Before the parent's onCreate runs, it fills the service
 * fields and the push id extra and registers for view changes. It then inflates the error layout,
 * whose change notice calls setupBase. Several inherited methods are overridden so their parent
 * bodies run on the UI thread or a background thread. The nested builder creates the Intent for
 * this class. Because the parent's onCreate starts its timer before the layout is set here,
 * setupBase runs after that timer is scheduled.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

public final class ErrorHandleActivity_
    extends ErrorHandleActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_; the builder's notificationIdFromPush writes the same
     * literal.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Notifier owned by this instance and fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    @SuppressWarnings("all")
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener; the old one is saved
        // for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services and the push id are set before super.onCreate, so the parent's onCreate and its
        // timer setup can rely on them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations elsewhere do not
        // attach here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating fires the notifier, and onViewChanged then runs setupBase on the new content.
        setContentView(R.layout.activity_error_handle);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // assignment, and an absent id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        injectExtras_();
        // Registered last, but still before onCreate restores the previous notifier, so it
        // attaches to this instance's notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has replaced the content, so onViewChanged sees the new
        // views.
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
     * Starting point for launching this screen; extras are chained on the returned builder before
     * start.
     */
    public static ErrorHandleActivity_.IntentBuilder_ intent(Context context) {
        return new ErrorHandleActivity_.IntentBuilder_(context);
    }

    public static ErrorHandleActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ErrorHandleActivity_.IntentBuilder_(fragment);
    }

    public static ErrorHandleActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ErrorHandleActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle or key leaves notificationIdFromPush at its current value; nothing is
        // cleared.
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A later Intent updates the push id only if it carries the key.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This layout binds no view fields; only the shared base setup runs, once per content
        // change.
        setupBase();
    }

    @Override
    public void checkNotifications() {
        // Queues the parent's body for the UI thread with zero delay, so effects may follow this
        // return; the next four overrides do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ErrorHandleActivity_.super.checkNotifications();
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int delay, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ErrorHandleActivity_.super.showXLoading(delay, alpha);
            }

        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO ntf) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ErrorHandleActivity_.super.showNotification(ntf);
            }

        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ErrorHandleActivity_.super.showPushes();
            }

        }, 0L);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ErrorHandleActivity_.super.addTutorialLayer();
            }

        }, 0L);
    }

    @Override
    public void fetchPushMessages(final ArrayList ids) {
        // Moves the parent's fetch off the caller's thread and returns immediately; a Throwable
        // from it is passed to the default uncaught-exception handler. endTutorial and the
        // setOption overloads repeat this.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ErrorHandleActivity_.super.fetchPushMessages(ids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void endTutorial(final retrofit.Callback<ProfileDTO> cb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ErrorHandleActivity_.super.endTutorial(cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final int value, final retrofit.Callback<OptionsDTO> cb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ErrorHandleActivity_.super.setOption(key, value, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final String value, final retrofit.Callback<OptionsDTO> cb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ErrorHandleActivity_.super.setOption(key, value, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an Intent for ErrorHandleActivity_; a stored fragment, if any, receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ErrorHandleActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ErrorHandleActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's Activity as context, so the fragment must be attached when the
            // builder is made.
            super(fragment.getActivity(), ErrorHandleActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ErrorHandleActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a platform fragment, which wins over an Activity
            // context; with a plain Context the activity is started without a result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ErrorHandleActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            // Stores the id under the key injectExtras_ reads on the receiving side.
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

    }

}
