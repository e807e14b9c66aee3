/*
 * Launches the app for a person to look at, not to check. main starts the servers outside
 * Robolectric and runs the single @Test method through JUnitCore, which sets up the manifest's
 * Application. It then prints each failure's trace, stops the servers and exits with 0 on success,
 * 1 otherwise. The test starts the launcher activity, runs three seconds of main-looper time,
 * draws the decor view into a PNG and prints the texts on screen.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.Servers;

/**
 * The start (README): the stand-in servers on 127.0.0.1, then the app in Robolectric from the
 * manifest's launcher activity with the real Application class. It saves target/screen.png and
 * prints the texts shown. Not a test: `mvn -B -q test-compile exec:exec@start` runs its main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    public static void main(String[] args) {
        Servers servers = AppRun.startServers();
        System.out.println("servers: " + servers.apiUrl() + " " + servers.chatUrl() + " " + servers.ttsUrl());
        // The servers outlive this run because they are started before it and stopped after it, so
        // the app's service beans talk to them for the whole test.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        servers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppRun.playableMedia();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppRun.launch(launcher);
        // Three seconds of looper clock let the first screen run its posted and delayed work
        // before it is drawn.
        AppRun.settle(3000);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the 360 by 640 dp hdpi
        // qualifiers; NATIVE graphics mode makes draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
        for (String text : AppRun.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
