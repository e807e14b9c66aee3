package com.application.xeropan.island;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.SceneManager;
import com.application.xeropan.game.presentation.XSprite;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.net.WebServerService_;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.Servers;
import server.User;

/**
 * The island home (GameActivity) as the user meets it on a device the app counts as high-end:
 * opened by the splash screen, the stand-in engine's scene read for what it shows, and touches
 * given to the render surface the way a finger gives them.
 */
public final class IslandScreen {
    public final ActivityController<? extends GameActivity> controller;
    public final GameActivity activity;

    private IslandScreen(ActivityController<? extends GameActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * A fresh process for the game's own singletons (Robolectric keeps static fields from test to
     * test): no background track, no scene, no island load under way.
     */
    public static void freshProcess() {
        try {
            java.lang.reflect.Field music = com.application.xeropan.game.BackgroundAudioManager.class.getDeclaredField("audioManager");
            music.setAccessible(true);
            music.set(null, null);
            for (java.lang.reflect.Field field : SceneManager.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(SceneManager.getInstance(), field.get(new SceneManager()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A device with memory enough for the engine home (not the fallback one). */
    public static void highEndDevice() {
        freshProcess();
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryClass(256);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L << 20;
        shadowOf(manager).setMemoryInfo(memory);
    }

    /** Signs in with a Facebook account, as the start screen's Facebook login does; a registered user. */
    public static User signInRegistered(Servers servers, boolean tutorialDone) {
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        final UserDTO[] user = new UserDTO[1];
        WebServerService_.getInstance_(app).login("facebook", "token-" + app.getAndroidId(), app.getSettings().getGcmToken(),
                app.getAndroidId(), "Robolectric", app.getCurrentLocale(), tutorialDone, tutorialDone, new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO dto, Response response) {
                        user[0] = dto;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError("sign-in failed", error);
                    }
                });
        AppRun.waitUntil("sign-in", () -> user[0] != null);
        app.setUser(user[0]);
        return servers.store().userByToken(user[0].getAccessToken());
    }

    /** Sends a lesson won with every answer right, as the lesson screen sends its result. */
    public static void win(int lessonId) {
        LessonResult result = new LessonResult();
        for (int i = 1; i <= 3; i++) {
            TestResultModel test = new TestResultModel();
            test.setTestId(i);
            test.setResult(true);
            result.addTestResult(test);
        }
        final boolean[] done = new boolean[1];
        WebServerService_.getInstance_(RuntimeEnvironment.getApplication()).evaluateLesson(lessonId, result, new Callback<LessonResultResponse>() {
            @Override
            public void success(LessonResultResponse response, Response raw) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError("result not taken", error);
            }
        });
        AppRun.waitUntil("the result", () -> done[0]);
    }

    /** Starts the app from the launcher (the splash screen, with a link's data if given) and follows it home. */
    public static IslandScreen openFromSplash(Uri link) {
        Intent splashIntent = SplashActivity_.intent(RuntimeEnvironment.getApplication()).get();
        splashIntent.setData(link);
        android.app.Activity splash = AppRun.launch(splashIntent);
        Intent[] next = new Intent[1];
        AppRun.waitUntil("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        shadowOf(splash).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends GameActivity> type = (Class<? extends GameActivity>) classOf(next[0]);
        IslandScreen screen = new IslandScreen(Robolectric.buildActivity(type, next[0]).setup());
        screen.waitForIsland();
        return screen;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until this screen's island scene shows its topics, zoomed in. */
    public void waitForIsland() {
        AppRun.waitUntil("the island's topics", () -> scene() != null && !indicators(false).isEmpty()
                && scale(indicators(false).get(0)) > 0.999f && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        AppRun.settle(300);
    }

    /** The island scene of this screen, or null while another scene shows. */
    public GameScene scene() {
        Object scene = SceneManager.getInstance().getCurrentScene();
        return scene instanceof GameScene && ((GameScene) scene).getGameActivity() == activity ? (GameScene) scene : null;
    }

    /** The texts the scene shows (topic names and percentages), in scene order. */
    public List<String> sceneTexts() {
        List<String> texts = new ArrayList<>();
        for (XSprite indicator : indicators()) {
            for (int i = 0; i < indicator.getChildCount(); i++) {
                if (indicator.getChildByIndex(i) instanceof Text) {
                    texts.add(((Text) indicator.getChildByIndex(i)).getText().toString());
                }
            }
        }
        return texts;
    }

    /** The names on the island's topic indicators, shown or not, in scene order. */
    public List<String> topicNames() {
        List<String> names = new ArrayList<>();
        for (XSprite indicator : indicators(false)) {
            for (int i = 0; i < indicator.getChildCount(); i++) {
                if (indicator.getChildByIndex(i) instanceof Text && !((Text) indicator.getChildByIndex(i)).getText().toString().endsWith("%")) {
                    names.add(((Text) indicator.getChildByIndex(i)).getText().toString());
                }
            }
        }
        return names;
    }

    /** The visible topic indicators of the scene. */
    public List<XSprite> indicators() {
        return indicators(true);
    }

    private List<XSprite> indicators(boolean visibleOnly) {
        List<XSprite> found = new ArrayList<>();
        if (scene() != null) {
            collect(scene(), visibleOnly, found);
        }
        return found;
    }

    private static void collect(IEntity entity, boolean visibleOnly, List<XSprite> found) {
        if (entity instanceof XSprite && (entity.isVisible() || !visibleOnly) && entity.getChildCount() > 0) {
            found.add((XSprite) entity);
        }
        for (int i = 0; i < entity.getChildCount(); i++) {
            collect(entity.getChildByIndex(i), visibleOnly, found);
        }
    }

    /** The indicator of the topic with this name. */
    public XSprite indicator(String name) {
        for (XSprite indicator : indicators()) {
            for (int i = 0; i < indicator.getChildCount(); i++) {
                if (indicator.getChildByIndex(i) instanceof Text
                        && ((Text) indicator.getChildByIndex(i)).getText().toString().equals(name.toUpperCase())) {
                    return indicator;
                }
            }
        }
        throw new AssertionError("no indicator " + name + " in " + sceneTexts());
    }

    private static float scale(IEntity entity) {
        float scale = 1;
        for (IEntity e = entity; e != null; e = e.getParent()) {
            scale *= e.getScaleX();
        }
        return scale;
    }

    /** The scene x of the entity's centre. */
    public static float sceneX(IEntity entity) {
        return entity.getSceneCenterCoordinates()[0];
    }

    /** A tap on the centre of the entity, through the render surface. */
    public void tap(IEntity entity) {
        float[] center = entity.getSceneCenterCoordinates();
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(time, MotionEvent.ACTION_UP, center[0], center[1]);
        AppRun.settle(300);
    }

    /** A finger put down at the scene point, moved by dx in ten steps and lifted. */
    public void drag(float x, float y, float dx) {
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(time, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
            AppRun.settle(50);
        }
        touch(time, MotionEvent.ACTION_UP, x + dx, y);
        AppRun.settle(1000);
    }

    private void touch(long downTime, int action, float sceneX, float sceneY) {
        View surface = activity.getRenderSurfaceView();
        Camera camera = activity.getEngine().getCamera();
        float x = surface.getWidth() > 0 ? (sceneX - camera.getXMin()) * surface.getWidth() / camera.getWidth() : sceneX;
        float y = surface.getHeight() > 0 ? (sceneY - camera.getYMin()) * surface.getHeight() / camera.getHeight() : sceneY;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts shown in the view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown()) {
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The user sends the message on show away (back, or its time running out). */
    public static void dismissMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        AppRun.settle(500);
    }

    /** The texts of the message on show (notification dialog or bar). */
    public static List<String> messageTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** Opens the bottom menu and taps one of its buttons. */
    public void menu(int button) {
        openMenu();
        activity.findViewById(button).performClick();
        AppRun.settle(1000);
    }

    /** A finger tap on the menu button. */
    public void openMenu() {
        View button = activity.findViewById(R.id.lessonButton);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, button.getWidth() / 2f, button.getHeight() / 2f, 0);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
        AppRun.settle(1000);
    }

    /** The tutorial step on show, or null. */
    public com.application.xeropan.views.tutorial.BaseTutorialView tutorialView() {
        android.view.ViewGroup layer = activity.findViewById(R.id.tutorialLayer);
        for (View view : descendants(layer)) {
            if (view instanceof com.application.xeropan.views.tutorial.BaseTutorialView) {
                return (com.application.xeropan.views.tutorial.BaseTutorialView) view;
            }
        }
        return null;
    }

    /** The tutorial's skip button. */
    public View tutorialSkipButton() {
        for (View view : descendants(activity.findViewById(R.id.tutorialLayer))) {
            if (view instanceof com.application.xeropan.views.TutorialSkipButtonView) {
                return view;
            }
        }
        throw new AssertionError("no skip button");
    }

    private static List<View> descendants(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.addAll(descendants(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The user leaves the home for good. */
    public void close() {
        controller.pause();
        AppRun.settle(200);
        controller.stop();
        AppRun.settle(200);
        controller.destroy();
        AppRun.settle(200);
    }

    /** The user leaves for the screen the home started and comes back. */
    public void comeBack() {
        controller.pause().stop();
        AppRun.settle(200);
        controller.restart().resume();
        AppRun.settle(500);
    }

    /** The activity started last by the home, or null. */
    public Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
