/*
 * Extends MemoryTestActivity by filling in its service fields, intent extras and thread switches
 * before the parent's own logic runs. In onCreate the service fields are taken from their shared
 * instances and the push notification id is read from the launching intent. The layout is inflated
 * last, and that fires onViewChanged, which runs setupBase and then init once views and services
 * are ready. UI-facing overrides queue the parent method on the main thread, and network-facing
 * ones move it onto BackgroundExecutor. The nested IntentBuilder_ starts this screen from a
 * context or a fragment and carries the id as an extra.
 */
package com.application.xeropan;

import android.app.Activity;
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

import retrofit.Callback;

public final class MemoryTestActivity_
    extends MemoryTestActivity
    implements HasViews, OnViewChangedListener
{

	/**
	 * Key shared by injectExtras_ and IntentBuilder_.notificationIdFromPush; a value stored under
	 * any other key is never read back.
	 */
	public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Owned by this activity; every setContentView overload calls it, so onViewChanged runs after
     * each content change, not only the first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so the registerOnViewChangedListener call
        // inside init_ attaches to it; the previous notifier is put back right after
        // super.onCreate, so registrations outside this window go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields and extras are assigned before super.onCreate, so the parent's onCreate can
        // already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes last because it triggers notifyViewChanged, and through it setupBase and
        // init, which need every field above already set.
        setContentView(R.layout.activity_memory_test);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The notifier's listeners look up views through this method, which delegates to the
        // activity's own findViewById.
        return findViewById(id);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier; if it ran outside onCreate's
     * swap window, the registration would miss it and onViewChanged would never fire.
     */
    private void init_(Bundle savedInstanceState) {
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static MemoryTestActivity_.IntentBuilder_ intent(Context context) {
        return new MemoryTestActivity_.IntentBuilder_(context);
    }

    public static MemoryTestActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MemoryTestActivity_.IntentBuilder_(fragment);
    }

    public static MemoryTestActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MemoryTestActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // Reads the current intent, so after setIntent the values come from the new one.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // With no extras or no key the field is left untouched and keeps whatever value it
            // already held.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                // Bundle.getInt returns 0 when the stored value is not an int, so a mistyped extra
                // reads as 0.
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injects after the intent is replaced, so notificationIdFromPush follows the newest
        // intent.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupBase runs before init; both run again on any later setContentView call.
        setupBase();
        init();
    }

    @Override
    public void checkNotifications() {
        // UiThreadExecutor queues the parent call on the main thread with no delay, so this method
        // returns before the parent work may have happened.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemoryTestActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(int delay, float alpha) {
        // The 0 passed to runTask is the posting delay; the caller's delay and alpha go unchanged
        // to the parent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemoryTestActivity_.super.showXLoading(delay, alpha);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(NotificationDTO dtoNotification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemoryTestActivity_.super.showNotification(dtoNotification);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemoryTestActivity_.super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemoryTestActivity_.super.addTutorialLayer();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushes) {
        // The parent call runs on a BackgroundExecutor worker and this method returns at once; a
        // throwable is handed to the default uncaught-exception handler instead of ending silently
        // in the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MemoryTestActivity_.super.fetchPushMessages(pushes);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> resp) {
        // Results reach the caller only through resp, since the parent call runs later on a worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MemoryTestActivity_.super.endTutorial(resp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String option, final int numValue, final Callback<OptionsDTO> cb) {
        // Both setOption overloads go through the same worker hand-off; only the value type passed
        // to the parent differs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MemoryTestActivity_.super.setOption(option, numValue, cb);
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
                    MemoryTestActivity_.super.setOption(option, value, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Holds at most one fragment, set by whichever constructor was used; that choice decides how
     * startForResult launches the screen.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MemoryTestActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MemoryTestActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached to an activity, since its host becomes the builder's
            // context.
            super(fragment.getActivity(), MemoryTestActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MemoryTestActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice is support fragment, then platform fragment, then an Activity
            // context; a context that is not an Activity falls back to startActivity, so
            // requestCode is not used and no result comes back.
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

        /**
         * The value is read back by injectExtras_ when the started activity is created.
         */
        public MemoryTestActivity_.IntentBuilder_ notificationIdFromPush(int value) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, value);
        }

    }

}
