/*
 * Subclass of NewProfileActivity that carries out the wiring its annotations ask for. It injects
 * the shared singletons, reads the push notification id extra, binds the view and fragment fields
 * once the layout is set, and then calls setupBase() and init(). Methods marked for the main
 * thread are overridden to post the parent's body through UiThreadExecutor, and methods marked for
 * the background run the parent's body through BackgroundExecutor. IntentBuilder_ builds the
 * launch intent, carries the notification id extra, and starts the screen from an activity, a
 * framework fragment or a support fragment.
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
import android.widget.RelativeLayout;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.ProfileFriendsFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.NewProfileResultFragment;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.BarChart;
import com.application.xeropan.views.LeagueExpandableView;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.SkillsExpandableView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class NewProfileActivity_
    extends NewProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.notificationIdFromPush, which writes an int under it, and
     * injectExtras_, which reads it back.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * This instance's notifier; listeners registered while it is current are called from each
     * setContentView override below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Launch entry points; each returns a builder tied to the given context or fragment.
     */
    public static NewProfileActivity_.IntentBuilder_ intent(Context context) {
        return new NewProfileActivity_.IntentBuilder_(context);
    }

    public static NewProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewProfileActivity_.IntentBuilder_(fragment);
    }

    public static NewProfileActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ lands on it; the
        // previous notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected service fields are already set when
        // XActivity and NewProfileActivity run their onCreate code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the fields and calls init, so
        // init always runs after the parent's onCreate and its showXLoading() call.
        setContentView(R.layout.activity_new_profile);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers this activity for view-change callbacks, fills the service fields from their
     * singletons, then reads the intent extras.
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
        // Each setContentView variant notifies listeners, so any layout change rebinds every field
        // and calls setupBase() and init() again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View fields are looked up by id in the current layout, and fragment fields come from the
        // support FragmentManager; a field is left null if nothing with that id is found at this
        // point.
        profileResultContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.profileResultContainer));
        barChart = ((BarChart) hasViews.internalFindViewById(R.id.barChart));
        expandableSkills = ((SkillsExpandableView) hasViews.internalFindViewById(R.id.expandableSkills));
        scrollView = ((ObservableScrollView) hasViews.internalFindViewById(R.id.scrollView));
        expandableLeague = ((LeagueExpandableView) hasViews.internalFindViewById(R.id.expandableLeague));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        statisticContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.statisticContainer));
        scrollViewRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.scrollViewRoot));
        gapAfterLeague = hasViews.internalFindViewById(R.id.gapAfterLeague);
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        profileResult = ((NewProfileResultFragment) findSupportFragmentById(R.id.profileResult));
        profileFriends = ((ProfileFriendsFragment) findSupportFragmentById(R.id.profileFriends));
        starsFragment = ((EvaluationRatingFragment) findSupportFragmentById(R.id.starsFragment));
        // Fields are bound before setupBase() and init() because init uses root and titleBar right
        // away.
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return super.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Reads the notification id only when extras exist and contain the key; otherwise
     * notificationIdFromPush keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent has its extras read again, so the notification id follows the newest
        // intent; an intent without the key leaves the old id in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // Posts the parent's body to the main-thread handler; the call returns before the body
        // runs, even when made from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewProfileActivity_.super.checkNotifications();
            }
        }, 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The fade duration and alpha are captured as final locals so the posted task
                // passes them through unchanged.
                NewProfileActivity_.super.showXLoading(fadeInDuration, alpha);
            }
        }, 0);
    }

    @Override
    public void showNotification(final NotificationDTO notificationDTO) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The notification object is handed to the posted task, which reads it only when
                // the task runs.
                NewProfileActivity_.super.showNotification(notificationDTO);
            }
        }, 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Deferred to the main thread in the same way as the overrides above.
                NewProfileActivity_.super.showPushes();
            }
        }, 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Adding the tutorial layer touches views, so it is posted to the main thread.
                NewProfileActivity_.super.addTutorialLayer();
            }
        }, 0);
    }

    @Override
    void bindUi(final ProfileDTO response) {
        // Reached from the profile callback; posting it keeps the root visibility change and the
        // overlay hiding on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewProfileActivity_.super.bindUi(response);
            }
        }, 0);
    }

    @Override
    public void initTutorial() {
        // Called from the overlay's DoneCallback; posting keeps the tutorial setup on the main
        // thread wherever that callback runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewProfileActivity_.super.initTutorial();
            }
        }, 0);
    }

    @Override
    void tutorial() {
        // tutorial() can be called from the Timer thread in nextTutorial; this post is what moves
        // that call onto the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewProfileActivity_.super.tutorial();
            }
        }, 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushMessages) {
        // Runs the parent's body on BackgroundExecutor's threads; any throwable is passed to the
        // default uncaught-exception handler so it is reported as uncaught instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.fetchPushMessages(pushMessages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The callback is passed through unchanged; when and where it is invoked is decided by the
        // parent's code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String cid, final int opt_val, final Callback<OptionsDTO> callback) {
        // Both setOption overloads run off the main thread and differ only in whether the option
        // value is an int or a String.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.setOption(cid, opt_val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setOption(final String cid, final String opt_name, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.setOption(cid, opt_name, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fetchProfile(final boolean rebindStudentGroup) {
        // The profile request is issued off the main thread; the captured flag keeps the full or
        // friends-only path the caller chose.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.fetchProfile(rebindStudentGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setProfileTutorialCompleted() {
        // The server update for the finished tutorial runs in the background, so the tutorial's
        // click handler returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewProfileActivity_.super.setProfileTutorialCompleted();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds intents that always target NewProfileActivity_, so the wiring above takes effect on
     * the launched screen.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewProfileActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching fragment constructor; startForResult checks
         * them to decide who receives the result.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, NewProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), NewProfileActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewProfileActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing goes support fragment first, then framework fragment with the stored
            // options, then an Activity context through ActivityCompat. A context that is not an
            // Activity cannot receive results, so it gets a plain startActivity and the request
            // code is not used.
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
            // Returned so the caller can chain further calls after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under NOTIFICATION_ID_FROM_PUSH_EXTRA; injectExtras_ reads it into
         * notificationIdFromPush on the new screen.
         */
        public NewProfileActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return ((NewProfileActivity_.IntentBuilder_) super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush));
        }

    }

}
