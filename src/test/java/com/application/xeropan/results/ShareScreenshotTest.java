/*
 * Starts lesson 301 from the intent EvaluationTest.fromStartScreen builds, opens the first
 * exercise page's help bar and taps its Facebook item. It then launches the captured
 * ShowScreenShotActivity intent itself and taps share. The test installs a Facebook app package
 * before anything else. It checks both the screenshot bytes in the intent and the bitmap in the
 * last content the share dialog shared.
 */
package com.application.xeropan.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.application.xeropan.AppRun;
import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.ShowScreenShotActivity_;
import com.application.xeropan.core.TestFragment;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Servers;

/**
 * "Ask your friends on Facebook" in a lesson's help bar: the screenshot of the page goes to
 * ShowScreenShotActivity, whose share button posts it through the Facebook share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotTest {
    private Servers servers;

    @Before
    public void setUp() {
        servers = AppRun.startServers();
        AppRun.playableMedia();
        AppRun.signIn(servers);
    }

    @After
    public void tearDown() {
        AppRun.stop(servers);
    }

    /** Lesson 301's first exercise, with the help bar's Facebook item tapped. */
    private static ContentActivity askFriends() {
        ContentActivity lesson = (ContentActivity) AppRun.launch(EvaluationTest.fromStartScreen(301));
        AppRun.waitUntil("the lesson's pages", () -> lesson.getmAdapter() != null && lesson.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        // Walks the adapter from page 0 to the first TestFragment.
        int exercise = 0;
        while (!(lesson.getmAdapter().getItem(exercise) instanceof TestFragment)) {
            exercise++;
        }
        lesson.getPager().setCurrentItem(exercise, false);
        AppRun.settle(500);
        // The help button sits in the exercise page's own view, so that page is made current and
        // settled first.
        lesson.getmAdapter().getItem(exercise).getView().findViewById(R.id.helpButton).performClick();
        AppRun.settle(300);
        // The Facebook item is found by its string inside the bottom sheet the help button opened.
        AppRun.click(lesson.findViewById(R.id.bottomSheetLayout), lesson.getString(R.string.BottomBarView_help));
        AppRun.settle(500);
        return lesson;
    }

    @Test
    public void theScreenshotIsSharedOnFacebook() {
        // Registers a package named com.facebook.katana before the lesson starts, so a check for
        // the installed Facebook app finds it.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);

        ContentActivity lesson = askFriends();
        // Takes the intent the help item started without running it; the test launches it itself
        // below.
        Intent show = shadowOf(lesson).getNextStartedActivity();
        assertEquals(ShowScreenShotActivity_.class.getName(), show.getComponent().getClassName());
        // A non-empty byte array shows that a screenshot was put in the intent.
        assertTrue(show.getByteArrayExtra("screenshot").length > 0);

        ShowScreenShotActivity_ screenshot = (ShowScreenShotActivity_) AppRun.launch(show);
        screenshot.findViewById(R.id.shareButton).performClick();
        // Waits for the screenshot screen to finish after sharing, then reads the last content
        // handed to ShareDialog.
        AppRun.waitUntil("the post", screenshot::isFinishing);
        SharePhotoContent shared = (SharePhotoContent) ShareDialog.getLastShared();
        assertNotNull(shared.getPhotos().get(0).getBitmap());
    }
}
