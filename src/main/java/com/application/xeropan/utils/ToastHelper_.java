/*
 * Exposes ToastHelper as one lazily created instance built from the application context, with its
 * translateHelper field filled from the TranslateHelper_ instance. It queues showCustomToast onto
 * the main thread, so the method can be called from any thread.
 */
package com.application.xeropan.utils;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToastHelper_
    extends ToastHelper
{

    private Context context_;
    /**
     * Once set, this is never replaced, so the Context given to any later getInstance_ call is
     * ignored.
     */
    private static ToastHelper_ instance_;

    private ToastHelper_(Context context) {
        context_ = context;
    }

    public static ToastHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ToastHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // getInstance_ calls this right after construction, so translateHelper is set before the
        // instance is returned.
        translateHelper = TranslateHelper_.getInstance_(context_);
    }

    public void showCustomToast(final Context context, final String text) {
        // Posted to the main thread with an empty task id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ToastHelper_.super.showCustomToast(context, text);
            }
        }, 0L);
    }

}
