package com.application.xeropan.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebView built on the application context, so it does not keep its activity alive. Its client
 * holds the activity only weakly.
 */
public class NonLeakingWebView extends WebView {

    public NonLeakingWebView(Context context) {
        super(context.getApplicationContext());
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    /**
     * Opens the links of the page with the activity, as long as it is still there.
     */
    public static class MyWebViewClient extends WebViewClient {

        protected final WeakReference<Activity> activityRef;

        public MyWebViewClient(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = activityRef.get();
            if (activity != null) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this link
                }
            }
            return true;
        }
    }
}
