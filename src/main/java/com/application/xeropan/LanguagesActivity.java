/*
 * Hosts the language chooser fragment, and when its next action fires, sends app.getAppLocale() to
 * the server from a background thread. On a valid answer the returned user replaces the app's user
 * and the screen closes. On an invalid answer the screen stays open with an error; on a network
 * failure it also offers a retry.
 */
package com.application.xeropan;

import android.view.View;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.NewLanguageChooserFragment;
import com.application.xeropan.fragments.NewLanguageChooserFragment_;
import com.application.xeropan.fragments.NewLoginFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.XErrorContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Chooses the app's language with the flags of the start screen's language panel. Tapping a flag
 * switches the app to that language; "next" sends it to the server and closes the screen.
 */
@EActivity(R.layout.activity_languages)
public class LanguagesActivity extends XActivity {

    @FragmentById
    TitleBar titleBar;

    /**
     * Created in code rather than declared in the layout, so a transaction adds it to
     * languageChooserContainer.
     */
    private NewLanguageChooserFragment languageChooserFragment;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.LanguagesActivity_title));

        languageChooserFragment = NewLanguageChooserFragment_.builder().build();
        // The next listener is set on the fragment before the fragment is committed.
        languageChooserFragment.setOnNextClickListener(new NewLoginFragment.OnNextClickListener() {
            @Override
            public void onNext() {
                showXLoading();
                updateLanguage();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.languageChooserContainer, languageChooserFragment).commit();
    }

    @Background
    void updateLanguage() {
        // The locale is read when the request is sent, so it is whatever the chooser last switched
        // the app to.
        webServerService.updateLanguage(app.getAppLocale(), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                notifyLanguageUpdated(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                getErrorHandler().failure(LanguagesActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showXLoading();
                        // Retry shows loading again and sends the locale as it stands at that
                        // moment.
                        updateLanguage();
                    }
                });
            }
        });
    }

    @UiThread
    void notifyLanguageUpdated(ProfileDTO profile) {
        hideXLoading();
        if (profile.isValid()) {
            // The user from the server is stored before the screen closes, so the app's user
            // carries the language the server saved.
            app.setUser(profile.getUser());
            finish();
        } else {
            getErrorHandler().failure(LanguagesActivity.this, new XErrorContainer(profile.getErrors()));
        }
    }
}
