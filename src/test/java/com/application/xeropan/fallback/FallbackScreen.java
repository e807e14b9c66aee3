package com.application.xeropan.fallback;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.fallback.fragments.FallbackIslandFragment;
import com.application.xeropan.fallback.views.IslandFallbackIndicatorView;
import com.application.xeropan.fallback.views.IslandFallbackItemView;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.game.IslandFallbackActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The island home without the engine (IslandFallbackActivity), as a user meets it on a device the
 * app counts as low-end: opened by the splash screen, its pages and topic markers read off the
 * views, touched the way a finger touches them.
 */
public final class FallbackScreen {
    public final ActivityController<IslandFallbackActivity_> controller;
    public final IslandFallbackActivity activity;

    private FallbackScreen(ActivityController<IslandFallbackActivity_> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** A device with little memory: a memory class of 48 MB (with 1 GB of RAM). */
    public static void lowEndDevice() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryClass(48);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1024L << 20;
        shadowOf(manager).setMemoryInfo(memory);
    }

    /** Starts the app from its splash screen and follows it to the fallback home. */
    public static FallbackScreen openFromSplash(Intent splashIntent) {
        android.app.Activity splash = AppRun.launch(splashIntent != null ? splashIntent : SplashActivity_.intent(RuntimeEnvironment.getApplication()).get());
        Intent[] next = new Intent[1];
        AppRun.waitUntil("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        if (!IslandFallbackActivity_.class.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("the splash opened " + next[0].getComponent().getClassName());
        }
        FallbackScreen screen = new FallbackScreen(Robolectric.buildActivity(IslandFallbackActivity_.class, next[0]).setup());
        screen.waitForIsland();
        return screen;
    }

    /** Waits until an island's pages are on the screen. */
    public void waitForIsland() {
        AppRun.waitUntil("the island's pages", () -> island() != null && island().isResumed() && list() != null
                && list().getAdapter() != null && list().getChildCount() > 0);
        AppRun.settle(1000);
    }

    /** The island fragment on show, or null. */
    public FallbackIslandFragment island() {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        return fragment instanceof FallbackIslandFragment ? (FallbackIslandFragment) fragment : null;
    }

    public RecyclerView list() {
        return island() == null || island().getView() == null ? null : (RecyclerView) island().getView().findViewById(R.id.recyclerView);
    }

    /** The page at this position, scrolled to. */
    public IslandFallbackItemView page(int position) {
        list().scrollToPosition(position);
        AppRun.settle(300);
        return (IslandFallbackItemView) list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The markers on the page, in order. */
    public static List<IslandFallbackIndicatorView> markers(IslandFallbackItemView page) {
        List<IslandFallbackIndicatorView> markers = new ArrayList<>();
        for (int i = 0; i < page.getIndicatorContainer().getChildCount(); i++) {
            markers.add((IslandFallbackIndicatorView) page.getIndicatorContainer().getChildAt(i));
        }
        return markers;
    }

    /** The tappable part of the marker whose title is this, on whichever page it is. */
    public View marker(String title) {
        for (int p = 0; p < list().getAdapter().getItemCount(); p++) {
            for (IslandFallbackIndicatorView marker : markers(page(p))) {
                if (title.contentEquals(((TextView) marker.findViewById(R.id.title)).getText())) {
                    return marker.getChildAt(0);
                }
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** A downward fling over the island's pages. */
    public void flingDown() {
        View pages = list();
        long time = SystemClock.uptimeMillis();
        float x = pages.getWidth() / 2f;
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 5; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, 100 + 80 * i, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, 500, 0));
        AppRun.settle(1000);
    }

    /** Opens the HUD's bottom menu with a finger and taps one of its buttons. */
    public void menu(int button) {
        View menu = activity.findViewById(R.id.lessonButton);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            menu.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, menu.getWidth() / 2f, menu.getHeight() / 2f, 0));
        }
        AppRun.settle(1000);
        activity.findViewById(button).performClick();
        AppRun.settle(1000);
    }

    /** The tutorial step on show, or null. */
    public com.application.xeropan.views.tutorial.BaseTutorialView tutorialView() {
        return first(activity.getWindow().getDecorView(), com.application.xeropan.views.tutorial.BaseTutorialView.class);
    }

    /** The shown view of this kind under root, or null. */
    public static <T> T first(View root, Class<T> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user leaves for the screen the home started and comes back. */
    public void comeBack() {
        controller.pause().stop();
        AppRun.settle(200);
        controller.restart().resume();
        AppRun.settle(500);
    }

    /** The activity the home started last, or null. */
    public Intent started() {
        AppRun.settle(300);
        return shadowOf(activity).getNextStartedActivity();
    }
}
