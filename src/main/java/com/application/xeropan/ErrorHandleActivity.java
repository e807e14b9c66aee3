/*
 * Shows the error screen, then after RunTask's 5000 timer restarts the app at SplashActivity in a
 * fresh task, unless this activity was destroyed first.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.utils.RunTask;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_error_handle)
public class ErrorHandleActivity extends XActivity {

    /**
     * Set in onDestroy so a timer callback that fires after the screen is gone does nothing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTimer();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void startSplash() {
        // NEW_TASK together with CLEAR_TASK empties the task, so the splash becomes its only
        // activity and Back cannot return here.
        SplashActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
        finish();
    }

    private void startTimer() {
        RunTask.statTask(5000, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                if (destroyed) {
                    return;
                }
                startSplash();
            }
        });
    }
}
