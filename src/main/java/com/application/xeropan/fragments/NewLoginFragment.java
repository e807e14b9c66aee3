/*
 * Hosts a two-step flow inside its fragmentContainer: a language chooser comes first and a social
 * login screen follows. init runs once views are bound and places a LanguageChooserFragment in the
 * container, and that fragment's next callback calls showLoginFragment, which replaces it with an
 * animated SocialLoginFragment. Activity results reaching this fragment are passed on to the login
 * fragment once it exists.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.game.presentation.GameController;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_login)
public class NewLoginFragment extends Fragment {
    @ViewById
    RelativeLayout fragmentContainer;

    /**
     * Stays null until showLoginFragment runs; onActivityResult relies on that to decide whether
     * to forward.
     */
    SocialLoginFragment socialLoginFragment;

    @AfterViews
    void init() {
        final LanguageChooserFragment languageChooserFragment = LanguageChooserFragment_.builder().build();
        languageChooserFragment.setOnNextClickListener(new OnNextClickListener() {
            @Override
            public void onNext() {
                // The listener removes itself before the switch, making the transition one-shot
                // from this host's side.
                languageChooserFragment.setOnNextClickListener(null);
                showLoginFragment();
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, languageChooserFragment).commit();
    }

    public void showLoginFragment() {
        socialLoginFragment = SocialLoginFragment_.builder().build();
        // A controller is supplied only under IslandFallbackActivity, and the cast assumes that
        // activity is also a GameController.
        if (getActivity() instanceof IslandFallbackActivity) {
            socialLoginFragment.setController((GameController)getActivity());
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The animations must be set before replace so they apply to the login fragment entering
        // and the chooser leaving.
        transaction.setCustomAnimations(R.anim.login_fragment_in, R.anim.login_fragment_out);
        transaction.replace(R.id.fragmentContainer, socialLoginFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive before the login screen is shown are dropped after the superclass
        // handling.
        if (socialLoginFragment != null) {
            socialLoginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback the chooser uses to report that the user wants to move on.
     */
    public interface OnNextClickListener {
        void onNext();
    }
}
