/*
 * Subclass of GameHudFragment that supplies its layout, fills its view fields and services, and
 * moves a set of its methods onto other threads. onCreate fetches the application and three
 * service singletons and registers for view notification. onCreateView inflates fragment_game_hud
 * when the superclass returns no view, and onViewCreated then fires onViewChanged, which looks up
 * the view fields and calls init(). The overridden HUD methods are queued on the main thread, a
 * few others run on a background executor, and onDestroyView drops every view reference.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.CeoMessageType;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.views.BottomHudView;
import com.application.xeropan.views.SquareRelativeLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("ALL")
public final class GameHudFragment_
    extends GameHudFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance, so the listener registration made in init_ lands here and
     * fires only for this fragment's view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the fragment; null before onCreateView and after onDestroyView, which makes
     * internalFindViewById return null at those times.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it; whatever notifier was current before is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so app and the service fields are already set when the
        // superclass's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the layout resource is inflated only
        // as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view itself;
            // container only supplies layout parameters.
            contentView_ = inflater.inflate(R.layout.fragment_game_hud, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and each view field lets the destroyed hierarchy be collected while
        // the fragment instance lives on; onViewChanged fills the fields again when a new view is
        // created.
        contentView_ = null;
        coins = null;
        docIcon = null;
        stars = null;
        root = null;
        hudHeader = null;
        profIconContainer = null;
        indicatorCounterTextSwitcher = null;
        xcContainer = null;
        starContainer = null;
        hudBottomView = null;
        motivationalTasksAndCeoMessageContainer = null;
        motivationalContainer = null;
        pipe = null;
        greenBackground = null;
        ceoIconContainer = null;
        ceoIcon = null;
        ceoMessageContainer = null;
        ceoIndicatorCounterTextSwitcher = null;
        loginRecommendationContainer = null;
        starHud = null;
        xcHud = null;
    }

    /**
     * Calls getActivity(), so it relies on running from onCreate, after the fragment is attached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        tutorialManager = TutorialManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GameHudFragment_.FragmentBuilder_ builder() {
        return new GameHudFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the declared field type; an id absent from the layout leaves its
        // field null rather than failing here.
        coins = ((TextView) hasViews.internalFindViewById(R.id.coins));
        docIcon = ((ImageView) hasViews.internalFindViewById(R.id.docIcon));
        stars = ((TextView) hasViews.internalFindViewById(R.id.stars));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        hudHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.hudHeader));
        profIconContainer = ((SquareRelativeLayout) hasViews.internalFindViewById(R.id.profIconContainer));
        indicatorCounterTextSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.indicatorCounterTextSwitcher));
        xcContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.xcHud));
        starContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.starHud));
        hudBottomView = ((BottomHudView) hasViews.internalFindViewById(R.id.hudBottomView));
        motivationalTasksAndCeoMessageContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.motivationalTasksAndCeoMessageContainer));
        motivationalContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.motivationalContainer));
        pipe = ((LinearLayout) hasViews.internalFindViewById(R.id.pipe));
        greenBackground = ((LinearLayout) hasViews.internalFindViewById(R.id.greenBackground));
        ceoIconContainer = ((SquareRelativeLayout) hasViews.internalFindViewById(R.id.ceoIconContainer));
        ceoIcon = ((ImageView) hasViews.internalFindViewById(R.id.ceoIcon));
        ceoMessageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.ceoMessageContainer));
        ceoIndicatorCounterTextSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.ceoIndicatorCounterTextSwitcher));
        loginRecommendationContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.loginRecommendationContainer));
        // xcContainer and starContainer were found by the ids xcHud and starHud, so these aliases
        // make xcHud and starHud refer to the very same two views.
        starHud = starContainer;
        xcHud = xcContainer;
        // init() comes last so it can use every field assigned above.
        init();
    }

    @Override
    public void bind(final HudVM hud, final GameController controller, final boolean loginRecommending) {
        // The superclass call is posted to the main thread's handler with no delay, so it always
        // touches views on the UI thread; the caller returns before it has run, even when already
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.bind(hud, controller, loginRecommending);
            }

        }
        , 0);
    }

    @Override
    public void showOrHideGreenBackground(final boolean isGreen) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showOrHideGreenBackground(isGreen);
            }

        }
        , 0);
    }

    @Override
    void hideMotivBubble(final org.jdeferred.Deferred deferred) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideMotivBubble(deferred);
            }

        }
        , 0);
    }

    @Override
    public void hideProfIconContainer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideProfIconContainer();
            }

        }
        , 0);
    }

    @Override
    public void showMotivationalBubble() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showMotivationalBubble();
            }

        }
        , 0);
    }

    @Override
    public void showMotivationalTask() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showMotivationalTask();
            }

        }
        , 0);
    }

    @Override
    void showCeoBubble() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showCeoBubble();
            }

        }
        , 0);
    }

    @Override
    void hideCeoBubble() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideCeoBubble();
            }

        }
        , 0);
    }

    @Override
    void hideCeoBubble(final boolean showMotivationalBubble) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideCeoBubble(showMotivationalBubble);
            }

        }
        , 0);
    }

    @Override
    public void showCeoIconContainer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showCeoIconContainer();
            }

        }
        , 0);
    }

    @Override
    public void hideCeoIconContainer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideCeoIconContainer();
            }

        }
        , 0);
    }

    @Override
    public void hideHud(final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideHud(duration);
            }

        }
        , 0);
    }

    @Override
    public void hideHud() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideHud();
            }

        }
        , 0);
    }

    @Override
    public void showHud() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.showHud();
            }

        }
        , 0);
    }

    @Override
    public void hideMotivationalTask() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.hideMotivationalTask();
            }

        }
        , 0);
    }

    @Override
    public void clear() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.clear();
            }

        }
        , 0);
    }

    @Override
    public void closeMenu() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameHudFragment_ .super.closeMenu();
            }

        }
        , 0);
    }

    @Override
    public void bindMotivationalFragment(final boolean ignoreIdentifier, final boolean showBubbleImmediately) {
        // The superclass method runs on a BackgroundExecutor worker instead of the caller's
        // thread, so it must reach views only through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameHudFragment_.super.bindMotivationalFragment(ignoreIdentifier, showBubbleImmediately);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler, so a
                    // failure is reported there instead of disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void marNotificationRead(final int notificationId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameHudFragment_.super.marNotificationRead(notificationId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void backPressed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameHudFragment_.super.backPressed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showNextBubble(final CeoMessageType ceoMessageTypeType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameHudFragment_.super.showNextBubble(ceoMessageTypeType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void collectCoin(final int count) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GameHudFragment_.super.collectCoin(count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder returned by builder(); arguments put into it become the new fragment's arguments
     * bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<GameHudFragment_.FragmentBuilder_, GameHudFragment>
    {


        @Override
        public GameHudFragment build() {
            // Always instantiates the subclass, so fragments built here get the view wiring and
            // thread routing above.
            GameHudFragment_ fragment_ = new GameHudFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
