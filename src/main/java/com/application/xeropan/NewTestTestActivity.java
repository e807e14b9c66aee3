/*
 * Test screen that swaps fragments into one container from buttons. Three buttons replace the
 * contents of testLayout with a prebuilt fragment and show it in place of testLayoutForFragment,
 * while one button launches the splash screen. The fragments are built once in init, after the
 * views are bound, so every click reuses the same instances.
 */
package com.application.xeropan;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.LevelChooserFragment;
import com.application.xeropan.fragments.LevelChooserFragment_;
import com.application.xeropan.fragments.NewLanguageChooserFragment;
import com.application.xeropan.fragments.NewLanguageChooserFragment_;
import com.application.xeropan.fragments.NewStartFragment;
import com.application.xeropan.fragments.NewStartFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_test_test)
public class NewTestTestActivity extends XActivity {

    @ViewById
    RelativeLayout testLayoutForFragment;

    @ViewById
    RelativeLayout testLayout;
    @ViewById
    LinearLayout root;

    private LevelChooserFragment levelChooserFragment;
    private LevelListFragment levelListFragment;
    private NewStartFragment newStartFragment;


    private NewLanguageChooserFragment newLanguageChooserFragment;

    @Click(R.id.dokiButton)
    void dokiButtonClicked() {
        // Hiding the other layout leaves testLayout as the only visible area; the handlers order
        // the visibility calls and the commit differently but reach the same end state.
        testLayoutForFragment.setVisibility(View.GONE);
        testLayout.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.testLayout, newStartFragment);
        ft.commit();
    }

    @ViewById
    Button dokiButton;


    @Click(R.id.languageChooserButton)
    void languageChooserButtonClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.testLayout, newLanguageChooserFragment);
        ft.commit();
        testLayout.setVisibility(View.VISIBLE);
        testLayoutForFragment.setVisibility(View.GONE);

    }

    @ViewById
    Button languageChooserButton;

    @ViewById
    Button levelChooserButton;

    @Click(R.id.levelChooserButton)
    void levelChooserButtonClicked() {
        // Starts the splash screen instead of swapping a fragment, so testLayout keeps whatever it
        // currently shows.
        SplashActivity_.intent(this).start();
    }

    @ViewById
    Button levelListButton;

    @Click(R.id.levelListButton)
    void levelListButtonButtonClicked() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.testLayout, levelListFragment);
        ft.commit();
        testLayoutForFragment.setVisibility(View.GONE);
        testLayout.setVisibility(View.VISIBLE);
    }

    @Click(R.id.newSocialLoginButton)
    void setNewSocialLoginFragmentButtonClicked() {

    }


    @AfterViews
    void init() {
        // Each fragment is created only here, so repeated clicks replace testLayout's contents
        // with the same instance rather than a new one.
        levelChooserFragment = LevelChooserFragment_.builder().build();
        newStartFragment = NewStartFragment_.builder().build();
        newLanguageChooserFragment = NewLanguageChooserFragment_.builder().build();
        levelListFragment = LevelListFragment_.builder().build();

    }

}
