/*
 * Extends LessonListActivity and wires it up at creation. It fetches the application instance and
 * singleton helpers, copies intent extras into inherited fields, binds views once a layout is set,
 * and moves a set of inherited methods onto the main thread or a background executor. onCreate
 * installs this instance's view-change notifier around super.onCreate, so the registration made in
 * init_ attaches to it. setContentView then fires that notifier, which calls onViewChanged to bind
 * views and run setupBase and init. IntentBuilder_ writes the extras that injectExtras_ reads
 * back, using the same keys.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.BuyButtonView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonListActivity_ extends LessonListActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them. Changing one string breaks the round trip for that value.
     */
    public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    public static final String MODE_EXTRA = "mode";
    public static final String ID_EXTRA = "id";
    public static final String LEVEL_EXTRA = "level";
    /**
     * Only this instance's onViewChanged is registered here. The setContentView overloads below
     * trigger it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_, so registerOnViewChangedListener attaches this
        // activity to its own notifier. The previous notifier is restored afterwards. Beans and
        // extras are injected before super.onCreate, so superclass onCreate code already sees
        // them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored. The override below fires
        // onViewChanged, so view fields and titleBar stay null until this line returns.
        setContentView(R.layout.activity_lesson_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast to whatever T the caller expects. A mismatched view type fails
        // with ClassCastException where the result is assigned, and a missing id returns null.
        return ((T) findViewById(id));
    }

    /**
     * Fills the inherited dependency fields, then reads the extras last.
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
        // Each overload notifies only after super has inflated or attached the content, so the
        // lookups in onViewChanged can find the new views.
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
     * These three overloads pick the IntentBuilder_ constructor, which decides how startForResult
     * launches the activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in whatever content was just set, so a layout without one of these
        // ids leaves that field null. titleBar is a support fragment, so it comes from the support
        // fragment manager rather than a view lookup. setupBase and init run only after every
        // field is assigned.
        lessonsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.lessonsRecyclerView));
        buyAll = ((BuyButtonView) hasViews.internalFindViewById(R.id.buyAll));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        coinValue = ((TextView) hasViews.internalFindViewById(R.id.coinValue));
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite their field, so absent extras keep the field
        // defaults. With no extras bundle at all, nothing changes.
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
            if (extras_.containsKey(MODE_EXTRA)) {
                // The serializable value is cast to Mode. A value of another type under this key
                // throws ClassCastException.
                mode = ((Mode) extras_.getSerializable(MODE_EXTRA));
            }
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getInt(ID_EXTRA);
            }
            if (extras_.containsKey(LEVEL_EXTRA)) {
                level = extras_.getInt(LEVEL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are re-read when the intent is replaced. Keys present in the new intent
        // overwrite earlier values, and keys missing from it keep the old ones.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // The superclass call is queued on the main thread with zero delay and an empty id, so it
        // runs after this method returns. The same pattern repeats for every UI-bound override
        // down to tutorial.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int percent, final float percentageTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.showXLoading(percent, percentageTime);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(final NotificationDTO notification) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.showNotification(notification);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.addTutorialLayer();
            }

        }
        , 0);
    }

    @Override
    public void initBuyAllButton(final int pricingId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.initBuyAllButton(pricingId);
            }

        }
        , 0);
    }

    @Override
    void showBuyAllPopup(final PricingDTO pricingDTO) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.showBuyAllPopup(pricingDTO);
            }

        }
        , 0);
    }

    @Override
    public void animateInScreen(final boolean shouldShowTutorial) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.animateInScreen(shouldShowTutorial);
            }

        }
        , 0);
    }

    @Override
    void tutorial() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LessonListActivity_.super.tutorial();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList arrayList) {
        // The superclass call runs on BackgroundExecutor's worker threads (empty id, zero delay,
        // empty serial), so the caller does not wait for it. Any Throwable is handed to the
        // default uncaught-exception handler instead of being lost inside the executor. The same
        // wrapping is used for endTutorial and both setOption overloads.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.fetchPushMessages(arrayList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void endTutorial(final retrofit.Callback<ProfileDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The int and String overloads of setOption are dispatched separately, so each keeps its own
     * superclass target.
     */
    @Override
    public void setOption(final String optionKey, final int optionValue, final retrofit.Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(optionKey, optionValue, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String optionKey, final String optionValue, final retrofit.Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LessonListActivity_.super.setOption(optionKey, optionValue, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Carries the launch intent plus, at most, one fragment. When a fragment is set,
     * startForResult launches from it so the result goes back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LessonListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), LessonListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LessonListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch source is chosen in this order: support fragment, then platform fragment,
            // then an Activity context, and finally a plain startActivity. The plain call has no
            // request code, because a non-activity context cannot receive a result. The
            // support-fragment branch does not pass lastOptions.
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
            // A PostActivityStarter is returned around the same context whichever branch ran.
            return new PostActivityStarter(context);
        }

        /**
         * The typed setters store each value under the key injectExtras_ looks for. The mode
         * setter stores the enum as a Serializable.
         */
        public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

        public IntentBuilder_ mode(Mode mode) {
            return super.extra(MODE_EXTRA, mode);
        }

        public IntentBuilder_ id(int id) {
            return super.extra(ID_EXTRA, id);
        }

        public IntentBuilder_ level(int level) {
            return super.extra(LEVEL_EXTRA, level);
        }

    }

}
