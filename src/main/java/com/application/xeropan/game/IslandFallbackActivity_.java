/*
 * Subclass of IslandFallbackActivity that fills the parent's fields and sends many of its methods
 * to the right thread. onCreate runs init_ before super.onCreate, with this instance's notifier
 * made current, so dependencies, intent extras and the restored comicbookId are set before the
 * parent's onCreate body runs. Setting the content view fires onViewChanged, which binds the views
 * and the HUD fragment and then calls setupBase and init. Overridden methods either queue the
 * parent's body on the UI thread or run it on a background executor. IntentBuilder_ builds the
 * launching intent with the same extra keys that injectExtras_ reads back.
 */
package com.application.xeropan.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.GiftCoinView;
import com.application.xeropan.views.UserRatingView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class IslandFallbackActivity_
    extends IslandFallbackActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (writing) and injectExtras_ (reading); renaming one side
     * alone breaks the handoff.
     */
    public final static String IS_SHOW_LOGIN_EXTRA = "isShowLogin";
    public final static String LESSON_ID_EXTRA = "lessonId";
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public final static String OPEN_KEY_EXTRA = "openKey";
    /**
     * Holds the listener registered in init_ and is told to notify after every setContentView
     * call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means registerOnViewChangedListener inside init_ attaches
        // to it; the previous one is put back afterwards so nothing created later registers here
        // by accident.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that injected managers, extras and saved state are already
        // in place when the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so every view field stays null until this line has run.
        setContentView(R.layout.activity_island_fallback);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment, not here.
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Goes to onViewChangedNotifier_, because onCreate made it current just before calling
        // init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Extras are read before saved state; the restore step only touches comicbookId, so the
        // two never overwrite each other.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view change re-binds all view fields and runs setupBase and init again
        // through onViewChanged.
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
     * Static entry points for the builder; each passes its argument to the matching IntentBuilder_
     * constructor.
     */
    public static IslandFallbackActivity_ .IntentBuilder_ intent(Context context) {
        return new IslandFallbackActivity_ .IntentBuilder_(context);
    }

    public static IslandFallbackActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IslandFallbackActivity_ .IntentBuilder_(fragment);
    }

    public static IslandFallbackActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IslandFallbackActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the current layout, so any of these
        // fields can be null after a layout swap.
        mapContainer = hasViews.internalFindViewById(R.id.mapContainer);
        comicBookContainer = hasViews.internalFindViewById(R.id.comicBookLayer);
        root = hasViews.internalFindViewById(R.id.root);
        userRating = ((UserRatingView) hasViews.internalFindViewById(R.id.userRating));
        versionNumber = ((TextView) hasViews.internalFindViewById(R.id.versionNumber));
        giftContainer = hasViews.internalFindViewById(R.id.giftContainer);
        giftView = ((GiftCoinView) hasViews.internalFindViewById(R.id.giftView));
        // The HUD is looked up in the support fragment manager, not among the views.
        hud = ((GameHudFragment) findSupportFragmentById(R.id.hud));
        // setupBase and init run only after every field above is bound, so they can rely on them.
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getExtras is null when the intent carries no extras, and then every field keeps its
        // current value.
        if (extras_!= null) {
            // Each containsKey check keeps a missing key from replacing the field with the default
            // 0 or false.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(IS_SHOW_LOGIN_EXTRA)) {
                isShowLogin = extras_.getBoolean(IS_SHOW_LOGIN_EXTRA);
            }
            if (extras_.containsKey(OPEN_KEY_EXTRA)) {
                openKey = extras_.getInt(OPEN_KEY_EXTRA);
            }
            if (extras_.containsKey(LESSON_ID_EXTRA)) {
                lessonId = extras_.getInt(LESSON_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A new intent re-injects its extras; keys absent from it leave the values from the
        // earlier intent in place.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only comicbookId survives recreation; the key must match the literal used in
        // restoreSavedInstanceState_.
        savedInstanceState.putInt("comicbookId", comicbookId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on first creation; on later ones getInt yields 0 if the key is
        // missing.
        if (savedInstanceState!= null) {
            comicbookId = savedInstanceState.getInt("comicbookId");
        }
    }

    @Override
    public void checkNotifications() {
        // runTask with a zero delay queues the parent's body on the main thread, so this override
        // returns before that body has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.checkNotifications();
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int duration, final float offsetAlpha) {
        // duration and offsetAlpha are captured as finals and reach the parent unchanged once the
        // task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showXLoading(duration, offsetAlpha);
            }

        }, 0L);
    }

    @Override
    public void showNotification(final NotificationDTO notify) {
        // The same notification object is handed over later on the main thread; changes made to it
        // before then are seen by the parent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showNotification(notify);
            }

        }, 0L);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showPushes();
            }

        }, 0L);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.addTutorialLayer();
            }

        }, 0L);
    }

    @Override
    void showMap(final MapDTO mapDTO) {
        // Like the other UI-thread overrides, a caller cannot rely on the map being shown when
        // this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showMap(mapDTO);
            }

        }, 0L);
    }

    @Override
    public void hideMapFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.hideMapFragment();
            }

        }, 0L);
    }

    @Override
    public void hideLoginFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.hideLoginFragment();
            }

        }, 0L);
    }

    @Override
    public void showDailyLessonList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showDailyLessonList();
            }

        }, 0L);
    }

    @Override
    void showIsland(final int islandId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showIsland(islandId);
            }

        }, 0L);
    }

    @Override
    public void showLogin(final boolean skipTutorial) {
        // skipTutorial is captured and passed through when the queued task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.showLogin(skipTutorial);
            }

        }, 0L);
    }

    @Override
    public void exit() {
        // Even exit is deferred; code after the call still runs before the parent's exit body.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IslandFallbackActivity_ .super.exit();
            }

        }, 0L);
    }

    @Override
    public void fetchPushMessages(final ArrayList openedPushMessages) {
        // The parent's body runs on a worker thread, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.fetchPushMessages(openedPushMessages);
                } catch (Throwable e) {
                    // Any Throwable is forwarded to the process-wide default handler, so a failure
                    // on the worker thread is not silently lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void endTutorial(final Callback<ProfileDTO> callback) {
        // The callback is called by the parent's code from this worker context; which thread it
        // finally runs on depends on that code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
        // Two setOption overloads, one for int values and one for String values, both run in the
        // background the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.setOption(key, value, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void fetchIslands() {
        // Network loading of islands runs off the main thread; results reach the UI through the
        // parent's own code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.fetchIslands();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void fetchIsland(final int islandId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IslandFallbackActivity_ .super.fetchIsland(islandId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder for the intent that starts this activity; it remembers a fragment so results
     * go back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IslandFallbackActivity_ .IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on which constructor was used.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IslandFallbackActivity_ .class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment must be attached, since its activity supplies the context for the
            // intent.
            super(fragment.getActivity(), IslandFallbackActivity_ .class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), IslandFallbackActivity_ .class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context; only these three can receive a result.
            if (fragmentSupport_!= null) {
                // This path passes no launch options, unlike the other branches.
                fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(this.intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get results, so the activity is just
                        // started and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so the caller can chain follow-up steps after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the shared key and returns the builder cast to this
         * type for chaining, e.g. intent(ctx).lessonId(5).isShowLogin(true).
         */
        public IslandFallbackActivity_ .IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return ((IslandFallbackActivity_ .IntentBuilder_) super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush));
        }

        public IslandFallbackActivity_ .IntentBuilder_ isShowLogin(boolean isShowLogin) {
            return ((IslandFallbackActivity_ .IntentBuilder_) super.extra(IS_SHOW_LOGIN_EXTRA, isShowLogin));
        }

        public IslandFallbackActivity_ .IntentBuilder_ openKey(int openKey) {
            return ((IslandFallbackActivity_ .IntentBuilder_) super.extra(OPEN_KEY_EXTRA, openKey));
        }

        public IslandFallbackActivity_ .IntentBuilder_ lessonId(int lessonId) {
            return ((IslandFallbackActivity_ .IntentBuilder_) super.extra(LESSON_ID_EXTRA, lessonId));
        }

    }

}
