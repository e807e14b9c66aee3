package com.application.xeropan.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.application.xeropan.ErrorHandleActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.ErrorCallback;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.PulseLoadingView_;
import com.application.xeropan.views.tutorial.TutorialLayer;
import com.application.xeropan.views.tutorial.TutorialLayer_;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen. It holds the app-wide services, the loading overlay, the tutorial layer
 * over the window, the exit layer shown while the screen is paused, and the in-app display of
 * push messages: a push that arrives while the screen is in front is shown at once, and the ones
 * posted as system notifications meanwhile are fetched and shown when a screen resumes.
 */
@EActivity
public abstract class XActivity extends FragmentActivity {

    /**
     * The local broadcast GcmIntentService sends with a push ("push" extra) while the app is in
     * front.
     */
    public static final String PUSH_EVENT = "pushEvent";

    private static final String LOGIN_RECOMMENDATION_TAG = "LOGIN_RECOMMENDATION_TAG";

    @App
    public CodeYardApplication app;

    @Bean
    public NotificationHelper notificationHelper;

    @Bean
    public UserActionManager userActionManager;

    @Bean
    public TutorialManager tutorialManager;

    @Bean
    public XAudioManager audioManager;

    @Bean
    public WebServerService webServerService;

    /**
     * The id of the push notification the app was opened from, 0 if none.
     */
    @Extra
    public int notificationIdFromPush;

    private PulseLoadingView loadingView;
    private PulseLoadingView exitLayer;
    private TutorialLayer tutorialLayer;
    private long timeMeasureStart = 0;

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationDTO notification = (NotificationDTO) intent.getSerializableExtra("push");
            if (notification != null) {
                showNotification(notification);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installErrorHandler();
    }

    /**
     * Outside development builds an uncaught exception opens the error screen, which restarts the
     * app, instead of the system's crash dialog.
     */
    private void installErrorHandler() {
        if (!CodeYardApplication.DEVELOPMENT_SHOW_LOCAL_EXCEPTIONS) {
            final Context appContext = getApplicationContext();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Log.e("XActivity", "uncaught exception", throwable);
                    ErrorHandleActivity_.intent(appContext)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .start();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    /**
     * Runs once the screen's views are bound, before the screen's own setup.
     */
    @AfterViews
    public void setupBase() {
        tutorialManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timeMeasureStart = SystemClock.elapsedRealtime();
        hideExitLayer();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter(PUSH_EVENT));
        checkNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        timeMeasureEnd();
    }

    /**
     * Adds the seconds since the screen resumed to the app's time-in-app counter.
     */
    public void timeMeasureEnd() {
        if (timeMeasureStart > 0) {
            long seconds = (SystemClock.elapsedRealtime() - timeMeasureStart) / 1000;
            timeMeasureStart = 0;
            app.saveTimeInApp(seconds);
        }
    }

    // Loading overlay

    public void showXLoading() {
        showXLoading(200, 1f);
    }

    public void showXLoading(int duration) {
        showXLoading(duration, 1f);
    }

    /**
     * Shows the loading overlay, its background fading in over duration ms to alpha. Does
     * nothing while it is shown.
     */
    @UiThread
    public void showXLoading(int duration, float alpha) {
        if (loadingView == null) {
            loadingView = PulseLoadingView_.build(this, duration, alpha);
        }
    }

    public void hideXLoading() {
        hideXLoading(null, true);
    }

    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback) {
        hideXLoading(doneCallback, true);
    }

    /**
     * Hides the loading overlay. The callback runs once it is gone (callbackOnEnd) or shortly
     * after it starts to fade; without an overlay it runs at once.
     */
    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback, boolean callbackOnEnd) {
        PulseLoadingView view = loadingView;
        loadingView = null;
        if (view != null) {
            view.hide(doneCallback, callbackOnEnd);
        } else if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    // Exit layer

    /**
     * Covers the screen while it is paused; onResume takes the cover away.
     */
    public void showExitLayer() {
        if (exitLayer == null) {
            exitLayer = PulseLoadingView_.build(this, true);
        }
    }

    public void hideExitLayer() {
        if (exitLayer != null) {
            exitLayer.hide(null, true);
            exitLayer = null;
        }
    }

    // Errors and notifications

    public ErrorCallback getErrorHandler() {
        return app.getErrorHandler();
    }

    @UiThread
    public void showNotification(NotificationDTO notification) {
        notificationHelper.showMessage(this, notification);
    }

    public void showNotification(NotificationDTO notification, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        notificationHelper.showMessageOnce(this, notification, positiveListener, negativeListener);
    }

    /**
     * Takes the ids of the pushes that were posted as system notifications and fetches them to
     * show them in the app.
     */
    @UiThread
    public void checkNotifications() {
        ArrayList<Integer> pushIds = app.getSettings().getPushNotifications();
        if (pushIds != null && !pushIds.isEmpty()) {
            app.getSettings().storePushNotifications(new ArrayList<Integer>());
            fetchPushMessages(pushIds);
        }
    }

    @Background
    public void fetchPushMessages(ArrayList pushIds) {
        for (Object pushId : pushIds) {
            webServerService.getNotification((Integer) pushId, new Callback<NotificationDTO>() {
                @Override
                public void success(NotificationDTO notification, Response response) {
                    if (notification != null && notification.isValid()) {
                        notification.setIsPush(true);
                        notificationHelper.addNotification(notification);
                        showPushes();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("PUSH_MESSAGE", "fetch failed: " + error);
                }
            });
        }
    }

    /**
     * Shows the queued push messages.
     */
    @UiThread
    public void showPushes() {
        notificationHelper.showMessage(this, true);
    }

    public int getNotificationIdFromPush() {
        return notificationIdFromPush;
    }

    public void clearNotificationIdFromPush() {
        notificationIdFromPush = 0;
    }

    // Tutorial layer

    public TutorialManager getTutorialManager() {
        return tutorialManager;
    }

    @UiThread
    public void addTutorialLayer() {
        getTutorialLayer();
    }

    /**
     * The layer over the window that holds the tutorial views; made on first use. Every call
     * makes it take touches again.
     */
    public TutorialLayer getTutorialLayer() {
        if (tutorialLayer == null) {
            tutorialLayer = TutorialLayer_.build(this, true);
        }
        setTutorialClickable(true);
        return tutorialLayer;
    }

    public void removeTutorialLayer() {
        if (tutorialLayer != null) {
            tutorialLayer.clearDecorView();
            tutorialLayer = null;
        }
    }

    /**
     * Fades the layer out over 300 ms, then removes it.
     */
    public void removeTutorialLayerAnimated() {
        if (tutorialLayer == null) {
            return;
        }
        tutorialLayer.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeTutorialLayer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeTutorialLayer();
            }
        }).start();
    }

    public boolean isHaveTutorialLayer() {
        return tutorialLayer != null;
    }

    public void setTutorialClickable(boolean value) {
        if (tutorialLayer != null) {
            tutorialLayer.setHandleTouch(value);
            tutorialLayer.setClickable(value);
        }
    }

    /**
     * Tells the server that the user finished the tutorial lessons; the answer's user is stored.
     */
    @Background
    public void endTutorial(final Callback<ProfileDTO> callback) {
        webServerService.updateTutorialComplete(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid()) {
                    app.setUser(profileDTO.getUser());
                }
                if (callback != null) {
                    callback.success(profileDTO, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    // Options

    public void setOption(String key, int value) {
        setOption(key, value, null);
    }

    public void setOption(String key, String value) {
        setOption(key, value, null);
    }

    @Background
    public void setOption(String key, int value, Callback<OptionsDTO> callback) {
        sendOption(key, String.valueOf(value), callback);
    }

    /**
     * Sends {"option": {key: value}} to the server.
     */
    @Background
    public void setOption(String key, String value, Callback<OptionsDTO> callback) {
        sendOption(key, value, callback);
    }

    private void sendOption(String key, String value, final Callback<OptionsDTO> callback) {
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put(key, value);
        HashMap<String, HashMap<String, String>> option = new HashMap<>();
        option.put("option", keyValue);
        webServerService.setOption(option, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                if (callback != null) {
                    callback.success(optionsDTO, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * Hands a result on to the login recommendation over the island, when it is shown.
     */
    public void loginRecommendationFragmentResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LOGIN_RECOMMENDATION_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
