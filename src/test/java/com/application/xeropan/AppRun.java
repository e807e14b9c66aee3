package com.application.xeropan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.views.PulseLoadingView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.Servers;
import server.User;

/**
 * Runs the app in Robolectric against the stand-in servers: the servers on free ports, waiting
 * while the main looper, the network and the background threads answer, and following the
 * screens the app starts.
 */
public final class AppRun {
    private static final long TIMEOUT_MS = 60000;
    /** The longest timer the app sets (an info bar's ten seconds), and a little. */
    private static final long TIMERS_MS = 11000;

    private AppRun() {
    }

    /**
     * Fresh stand-in servers. Under Maven the ports come from the endpoint properties that
     * surefire sets (free ports reserved for the run), so the app's long-lived service beans,
     * made with the first Application, keep talking to the servers of the test at hand.
     */
    public static Servers startServers() {
        String api = System.getProperty(Servers.API_URL_PROPERTY);
        if (api == null) {
            return Servers.start(0).useInApp();
        }
        return Servers.start(port(api), port(System.getProperty(Servers.CHAT_URL_PROPERTY)), port(System.getProperty(Servers.TTS_URL_PROPERTY)));
    }

    /**
     * Lets the app's pending timers fire and their work run, stops the servers and drops the app's
     * singleton beans, so the next test's app makes its own. A timer's work left over would reach
     * the main looper while Robolectric sets up the next test, with no application yet.
     */
    public static void stop(Servers servers) {
        long end = System.currentTimeMillis() + TIMERS_MS;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = timerPending() ? 0 : quiet + 1) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        servers.stop();
        File generated = new File("target/classes/com/application/xeropan");
        try (Stream<Path> files = Files.walk(generated.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                String name = generated.toPath().getParent().getParent().getParent().relativize(file).toString();
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // this test's screens stay subscribed to the app's event bus: the next app gets a new bus
            Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A java.util.Timer of the app waits for a task's time or runs it. */
    private static boolean timerPending() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    private static int port(String url) {
        return URI.create(url).getPort();
    }

    /** The device plays every sound (Robolectric's media player knows no file by itself): a second each. */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Signs in as a new device user, as the start screen's login without registration does
     * (BaseLoginFragment.loginWithoutUser, then app.setUser), with the tutorial skipped. Returns
     * the server's user.
     */
    public static User signIn(Servers servers) {
        CodeYardApplication app = (CodeYardApplication) RuntimeEnvironment.getApplication();
        final UserDTO[] user = new UserDTO[1];
        WebServerService_.getInstance_(app).loginWithoutProvider(app.getAndroidId(),
                app.getSettings().getGcmToken(), "Robolectric", app.getCurrentLocale(), true,
                new Callback<UserDTO>() {
                    @Override
                    public void success(UserDTO dto, Response response) {
                        user[0] = dto;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError("sign-in failed", error);
                    }
                });
        waitUntil("sign-in", () -> user[0] != null);
        app.setUser(user[0]);
        return servers.store().userByToken(user[0].getAccessToken());
    }

    /**
     * The answer to a call of the API server made through the app's WebServerService, e.g.
     * {@code call("lesson", cb -> WebServerService_.getInstance_(app).getLesson(11, cb))}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(String what, java.util.function.Consumer<Callback<T>> request) {
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                answer[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        waitUntil(what, () -> answer[0] != null);
        if (answer[0] instanceof RetrofitError) {
            throw new AssertionError(what + " failed", (RetrofitError) answer[0]);
        }
        return (T) answer[0];
    }

    /** Runs the main looper (its clock 50 ms a step) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Lets the app run for the given time of its main looper's clock. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Waits for the screen that the given one starts, and brings it up. */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen started by " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the views shown on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under the view (e.g. a dialog's decor view), in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * A finger's tap on the middle of the view, as its window hands it out from the top: a press
     * and a release, then the click they post runs. A view scrolled out of sight is first
     * scrolled into it, as the user would, who also waits for a loading overlay to go; a view
     * not shown can't be tapped.
     */
    public static void tap(View view) {
        waitUntil("the loading overlay to go", () -> !loading(view.getRootView()));
        if (!view.isShown()) {
            throw new AssertionError("a finger can't tap what is not on screen: " + view);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the shown view under root that has this text (or the nearest clickable view holding
     * it), once it is shown: a step that waits for a loading overlay to go may show it late.
     */
    public static void click(View root, String text) {
        View[] found = new View[1];
        waitUntil("\"" + text + "\" on the screen", () -> (found[0] = find(root, text)) != null);
        View view = found[0];
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean loading(View root) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i) instanceof PulseLoadingView) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
