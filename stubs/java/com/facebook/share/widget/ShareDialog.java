/* Stand-in for the Facebook SDK's ShareDialog (Facebook sharing is not rebuilt here): showing
 * content "posts" it at once, keeps it as the last shared content and reports success on the main
 * thread to the registered callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static ShareContent lastShared;
    private static int posts;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static ShareContent getLastShared() {
        return lastShared;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lastShared = content;
                posts++;
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result("post-" + posts));
                }
            }
        });
    }
}
