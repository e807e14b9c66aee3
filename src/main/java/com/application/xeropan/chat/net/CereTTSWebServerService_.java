/*
 * Subclass that turns the service into a lazily created singleton. The first getInstance_ call
 * builds the instance on the application context rather than the caller's context, injects the
 * application, and then runs the base init. Every later call returns that same instance.
 */
package com.application.xeropan.chat.net;

import android.content.Context;

import com.application.xeropan.android.CodeYardApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CereTTSWebServerService_
    extends CereTTSWebServerService
{

    private static CereTTSWebServerService_ instance_;
    private Context context_;

    private CereTTSWebServerService_(Context context) {
        context_ = context;
    }

    public static CereTTSWebServerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared during construction and restored
            // afterwards, so building this non-view bean registers no view listeners anywhere.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CereTTSWebServerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        app = CodeYardApplication_.getInstance();
        init();
    }

}
