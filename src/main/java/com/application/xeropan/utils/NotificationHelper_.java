/*
 * Wraps NotificationHelper as one lazily created, process-wide instance and moves its dialog and
 * callback methods onto the main thread. getInstance_ builds the object from the application
 * context and fills the inherited app and webServerService fields through init_ before returning
 * it. Each overridden method captures its arguments in a Runnable that calls the same superclass
 * method, and hands it to UiThreadExecutor. The base logic therefore runs on the main thread,
 * queued rather than inline, whichever thread the caller is on.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.view.View;

import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationHelper_
    extends NotificationHelper
{

    private Context context_;
    /**
     * Once set, this is never replaced, so the Context given to any later getInstance_ call is
     * ignored.
     */
    private static NotificationHelper_ instance_;

    private NotificationHelper_(Context context) {
        context_ = context;
    }

    public static NotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is swapped for null while the instance is built, and
            // restored afterwards, so nothing done during construction reaches a notifier the
            // caller has installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context rather than the caller's keeps the long-lived
            // singleton from holding on to an Activity.
            instance_ = new NotificationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Sets fields declared in NotificationHelper; getInstance_ calls this right after
        // construction, so they are filled before the instance is handed out.
        app = CodeYardApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(context_);
    }

    public void showMessage(final Context context, final boolean isOnlyPushes) {
        // With an empty task id and zero delay the call is posted to the main thread at once, with
        // no id to cancel it by; each method below follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, isOnlyPushes);
            }
        }, 0L);
    }

    public void showMessageOnce(final Context context, final NotificationDTO data, final View.OnClickListener okCallback, final View.OnClickListener cancelCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.showMessageOnce(context, data, okCallback, cancelCallback);
            }
        }, 0L);
    }

    public void showMessage(final Context context, final NotificationDTO data, final View.OnClickListener okCallback, final View.OnClickListener cancelCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, data, okCallback, cancelCallback);
            }
        }, 0L);
    }

    public void showMessage(final Context context, final NotificationDTO data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.showMessage(context, data);
            }
        }, 0L);
    }

    /**
     * Package-private, like okCallback and closeCallback, so only code in this package can trigger
     * it; the superclass body still runs on the main thread.
     */
    void cancelCallback() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.cancelCallback();
            }
        }, 0L);
    }

    public void onClickHandleAndDisableCancelCallback(final View.OnClickListener callback, final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.onClickHandleAndDisableCancelCallback(callback, view);
            }
        }, 0L);
    }

    void okCallback() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.okCallback();
            }
        }, 0L);
    }

    void closeCallback() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NotificationHelper_.super.closeCallback();
            }
        }, 0L);
    }

}
