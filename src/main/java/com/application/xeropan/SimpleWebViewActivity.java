/*
 * Shows a single web page whose address and title arrive as intent extras, keeping a loading
 * overlay up until the first page finishes loading.
 */
package com.application.xeropan;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.views.NonLeakingWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_simple_webview)
public class SimpleWebViewActivity extends XActivity {


    @FragmentById
    TitleBar titleBar;

    @Extra
    String title;

    @Extra
    String url;

    @ViewById
    XWebView webView;

    @AfterViews
    public void init() {
        // The overlay is shown before loading begins and is hidden only in onPageFinished below.
        showXLoading();
        titleBar.init(this, title);
        webView.loadUrl(url);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NonLeakingWebView.MyWebViewClient(SimpleWebViewActivity.this) {
            // Left empty, so nothing runs when a page starts and the overlay raised in init stays
            // visible.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideXLoading();
            }

            // Navigations to other addresses are loaded in this view
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from handling the navigation itself. A link to
                // any other address is loaded here. A link back to the starting url loads nothing,
                // so the current page stays as it is.
                if (!SimpleWebViewActivity.this.url.equals(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity is closed directly, and the left-to-right animations replace the default
        // back transition.
        finish();
        overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
    }
}
