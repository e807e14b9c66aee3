/*
 * Subclass that wires SimpleWebViewActivity into its runtime. In onCreate it registers itself for
 * view-change callbacks, fills the shared singletons and reads intent extras before the base
 * onCreate runs. Setting the content view then binds webView and titleBar and calls setupBase and
 * init, in that order. Base-class methods that touch the UI are reposted to the main thread
 * through UiThreadExecutor. Network-style methods run through BackgroundExecutor, with any
 * throwable handed to the default uncaught exception handler. The nested IntentBuilder_ puts the
 * same extra keys into an intent and starts the screen from a context, a framework fragment or a
 * support fragment.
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
import com.application.xeropan.core.XWebView;
import com.application.xeropan.fragments.TitleBar;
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

public final class SimpleWebViewActivity_ extends SimpleWebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must match the literals read in injectExtras_ and written by IntentBuilder_, or
     * the values never reach the fields.
     */
    public final static String TITLE_EXTRA = "title";
    public final static String URL_EXTRA = "url";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Owned by this instance; it collects listeners registered while it is the current notifier
     * and fires them on setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current, so registerOnViewChangedListener in init_
        // attaches to it. The previous one is restored right after super.onCreate, so other
        // instances are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base class already sees the singletons and
        // the extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, which binds the views and runs init(), so the page
        // starts loading at the end of onCreate.
        setContentView(R.layout.activity_simple_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type surfaces as a ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each singleton is fetched once per activity creation, before any lifecycle code uses it.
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
        // Every setContentView overload notifies, so each call rebinds the views and runs init()
        // again.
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
     * Entry points for callers: each returns a builder whose url and title setters fill the extras
     * read by injectExtras_.
     */
    public static SimpleWebViewActivity_.IntentBuilder_ intent(Context context) {
        return new SimpleWebViewActivity_.IntentBuilder_(context);
    }

    public static SimpleWebViewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SimpleWebViewActivity_.IntentBuilder_(fragment);
    }

    public static SimpleWebViewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SimpleWebViewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are bound before setupBase and init, because init dereferences titleBar and
        // webView.
        webView = ((XWebView) hasViews.internalFindViewById(R.id.webView));
        // The title bar is a support-library fragment, so it is looked up through the support
        // fragment manager, not as a view.
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // With no extras the fields keep their current values. Only keys that are present
        // overwrite a field, so a missing url leaves url null on first creation.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("notificationIdFromPush")) {
                // getInt returns a primitive, so this key is only read when present, to avoid
                // overwriting with a default 0.
                notificationIdFromPush = extras_.getInt("notificationIdFromPush");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The fields are refreshed for the new intent, but nothing reloads the page. The new url
        // only matters for later init or shouldOverrideUrlLoading checks.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // The base implementation is queued on the main thread with no delay. This method returns
        // without waiting for it to run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.checkNotifications();
            }
        }
        , 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        // Queued like checkNotifications; fadeInDuration and alpha are captured as finals for the
        // later run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showXLoading(fadeInDuration, alpha);
            }
        }
        , 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notificationDTO) {
        // The notification object is captured and shown later on the main thread, so the caller
        // must not rely on it being visible on return.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showNotification(notificationDTO);
            }
        }
        , 0L);
    }

    @Override
    public void showPushes() {
        // Same main-thread repost as the other UI methods; call order between reposted tasks
        // follows queue order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.showPushes();
            }
        }
        , 0L);
    }

    @Override
    public void addTutorialLayer() {
        // Posted to the main thread, so the tutorial layer appears only after the current
        // main-thread work finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SimpleWebViewActivity_.super.addTutorialLayer();
            }
        }
        , 0L);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushIds) {
        // The base call runs off the main thread. The catch passes any throwable to the default
        // uncaught exception handler instead of letting the executor swallow it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.fetchPushMessages(pushIds);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> profileDTOCallback) {
        // Runs in the background; profileDTOCallback receives the outcome from the base
        // implementation, not from this method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.endTutorial(profileDTOCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> optionsDTOCallback) {
        // The int overload; it runs like the String overload below, with the same forwarding of
        // failures.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.setOption(key, value, optionsDTOCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> optionsDTOCallback) {
        // Identical to the int overload apart from the value type passed to the base setOption.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SimpleWebViewActivity_.super.setOption(key, value, optionsDTOCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * At most one of the two fragment fields is set, depending on the constructor. That field
     * decides who receives the result in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SimpleWebViewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SimpleWebViewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), SimpleWebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SimpleWebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then framework fragment, then an Activity
            // context, then any other context. In the last case startActivity is used, so
            // requestCode is ignored and no result comes back. The support-fragment path does not
            // pass lastOptions.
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
            // Returned so the caller can chain a transition animation on the same context.
            return new PostActivityStarter(context);
        }

        public SimpleWebViewActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            // Uses the same key as NOTIFICATION_ID_FROM_PUSH_EXTRA so injectExtras_ picks it up.
            return super.extra("notificationIdFromPush", notificationIdFromPush);
        }

        public SimpleWebViewActivity_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public SimpleWebViewActivity_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

    }

}
