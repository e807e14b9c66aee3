/*
 * Shows the help page named by the knowledgeBaseLink string in a web view with JavaScript enabled,
 * keeping every navigation inside that view. Loading shows from init and is hidden whenever a page
 * finishes.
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
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * The help screen: the app's help pages, shown in a web view the way SimpleWebViewActivity shows
 * a page. Links between the help pages open in the same view.
 */
@EActivity(R.layout.activity_knowledge_base)
public class KnowledgeBaseActivity extends XActivity {

    @FragmentById
    TitleBar titleBar;

    @ViewById
    XWebView webView;

    @AfterViews
    void init() {
        showXLoading();
        titleBar.init(this, getString(R.string.KnowledgeBaseActivity_title));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NonLeakingWebView.MyWebViewClient(KnowledgeBaseActivity.this) {
            // Overridden with an empty body, so the base client's onPageStarted does not run and
            // later page loads show no loading.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideXLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same view and true is returned, so no URL is
                // handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getString(R.string.knowledgeBaseLink));
    }

    /**
     * Back closes the screen, as on SimpleWebViewActivity.
     */
    @Override
    public void onBackPressed() {
        // Back does not step through the pages viewed; it always finishes the screen and plays the
        // left-to-right animation.
        finish();
        overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
    }
}
