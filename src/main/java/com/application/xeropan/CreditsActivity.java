package com.application.xeropan;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the credits of the app, opened from the start screen. CreditsActivity_ binds the views and
 * calls init once they exist.
 */
@EActivity(R.layout.activity_credits)
public class CreditsActivity extends XActivity {

    @ViewById
    TextView text;

    @ViewById
    RelativeLayout root;

    @AfterViews
    void init() {
        ((TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar)).init(this, getString(R.string.CreditsActivity_title));
        text.setText(Html.fromHtml(getString(R.string.CreditsActivity_text)));
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
