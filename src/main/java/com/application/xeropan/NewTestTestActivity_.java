/*
 * Subclass of NewTestTestActivity that fills in its service singletons, view references, click
 * handlers and intent extras, and moves some parent methods onto other threads. onCreate registers
 * this object with its own view-change notifier and injects the fields before the parent's
 * onCreate runs, then sets the layout. Each setContentView override fires the notifier, which
 * calls onViewChanged to look up views, attach listeners and then run setupBase and init.
 * UI-thread and background overrides forward to the parent's body through an executor, so callers
 * may invoke them from any thread. IntentBuilder_ builds and starts intents for this activity and
 * carries the push notification id extra.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public final class NewTestTestActivity_
    extends NewTestTestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_ and written by IntentBuilder_.notificationIdFromPush; both sides
     * must use the same key or the id is lost.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Notifier owned by this instance. It collects the listener registered in init_ and is fired
     * by every setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that registerOnViewChangedListener in
        // init_ attaches to it. The previous notifier is restored after the parent's onCreate, so
        // later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone, but setContentView fires onViewChangedNotifier_
        // directly, which still holds this listener, so onViewChanged runs from here.
        setContentView(R.layout.activity_new_test_test);
    }

    @Override
    public<T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: T is whatever the caller assigns to, so a wrong type fails with
        // ClassCastException at the caller, not here.
        return ((T) findViewById(id));
    }

    /**
     * Registers the listener first, then sets the service fields, then reads extras. All of this
     * happens before the parent's onCreate sees the fields.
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

    public static NewTestTestActivity_.IntentBuilder_ intent(Context context) {
        return new NewTestTestActivity_.IntentBuilder_(context);
    }

    public static NewTestTestActivity_.IntentBuilder_ intent(android.support.v4 .app.Fragment supportFragment) {
        return new NewTestTestActivity_.IntentBuilder_(supportFragment);
    }

    public static NewTestTestActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewTestTestActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is missing from the current layout. Only the buttons
        // are null-checked before listeners are attached.
        testLayoutForFragment = ((RelativeLayout) hasViews.internalFindViewById(R.id.testLayoutForFragment));
        testLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.testLayout));
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        dokiButton = ((Button) hasViews.internalFindViewById(R.id.dokiButton));
        languageChooserButton = ((Button) hasViews.internalFindViewById(R.id.languageChooserButton));
        levelChooserButton = ((Button) hasViews.internalFindViewById(R.id.levelChooserButton));
        levelListButton = ((Button) hasViews.internalFindViewById(R.id.levelListButton));
        // Held as a plain View, since it only needs a click listener and no field keeps it.
        View view_newSocialLoginButton = hasViews.internalFindViewById(R.id.newSocialLoginButton);
        // Null checks let a layout without a given button still bind without a
        // NullPointerException.
        if (dokiButton!= null) {
            dokiButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dokiButtonClicked();
                }

            });
        }
        if (languageChooserButton!= null) {
            languageChooserButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    languageChooserButtonClicked();
                }

            });
        }
        if (levelChooserButton!= null) {
            levelChooserButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    levelChooserButtonClicked();
                }

            });
        }
        if (levelListButton!= null) {
            levelListButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    levelListButtonButtonClicked();
                }

            });
        }
        if (view_newSocialLoginButton!= null) {
            view_newSocialLoginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    setNewSocialLoginFragmentButtonClicked();
                }

            });
        }
        // setupBase and then init run only after all views and listeners are bound. Because every
        // setContentView call fires the notifier, setting content again runs both once more.
        setupBase();
        init();
    }

    private void injectExtras_() {
        // With no extras, or without the key, notificationIdFromPush keeps its current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = ((int) extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Injects extras again so an intent passed to setIntent also updates
        // notificationIdFromPush.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // Hands the parent's body to UiThreadExecutor with zero delay, so a call from a background
        // thread still touches views on the main thread. The same pattern is repeated for the
        // other UI-thread overrides below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void  run() {
                // The qualified super call reaches NewTestTestActivity's body rather than this
                // override, which would otherwise re-post itself forever.
                NewTestTestActivity_. super.checkNotifications();
            }
        }, 0);
    }

    @Override
    public void showXLoading(final int fadeInDelay, final  float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void  run() {
                NewTestTestActivity_. super.showXLoading(fadeInDelay, alpha);
            }
        }, 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void  run() {
                NewTestTestActivity_. super.showNotification(notification);
            }
        }, 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void  run() {
                NewTestTestActivity_. super.showPushes();
            }
        }, 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void  run() {
                NewTestTestActivity_. super.addTutorialLayer();
            }
        }, 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList messages) {
        // Runs the parent's body on BackgroundExecutor's thread pool and returns at once; the
        // caller gets no result back here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void  execute() {
                try {
                    NewTestTestActivity_. super.fetchPushMessages(messages);
                } catch (Throwable e) {
                    // An exception cannot reach the original caller from the pool thread, so it is
                    // passed to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // Any outcome reaches the caller only through the Retrofit callback, on whatever thread
        // the parent's code invokes it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void  execute() {
                try {
                    NewTestTestActivity_. super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String field, final int value, final Callback<OptionsDTO> callback) {
        // The int and String overloads of setOption follow the same background pattern. Each
        // passes its arguments through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void  execute() {
                try {
                    NewTestTestActivity_. super.setOption(field, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String field, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void  execute() {
                try {
                    NewTestTestActivity_. super.setOption(field, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder that remembers which fragment, if any, it came from, so startForResult can
     * route the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewTestTestActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4 .app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewTestTestActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), NewTestTestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4 .app.Fragment fragment) {
            super(fragment.getActivity(), NewTestTestActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses how to start the activity in this order: support fragment, platform fragment,
         * Activity context, and finally a plain startActivity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is unused
                        // on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, which is the fragment's activity
            // on the fragment paths.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under the shared key. For example,
         * intent(ctx).notificationIdFromPush(5).start() leaves notificationIdFromPush equal to 5
         * after injectExtras_ runs.
         */
        public NewTestTestActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

    }

}
