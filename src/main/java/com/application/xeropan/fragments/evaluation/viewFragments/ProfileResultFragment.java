package com.application.xeropan.fragments.evaluation.viewFragments;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ProgressChangeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The user part of a lesson result: picture, name and the level bar with the points the lesson
 * gave. On the profile (isProfile) the gained points are not shown. A bind may come before the
 * views exist; it is kept and replayed from init.
 */
@EFragment(R.layout.fragment_profile_result)
public class ProfileResultFragment extends EvaluationViewFragment {

    @ViewById
    LinearLayout root;

    @ViewById
    ImageView profileImage;

    @ViewById
    TextView userName;

    @ViewById
    ProgressChangeView levelProgress;

    private ProfileFragmentVM profileFragmentVM;
    private boolean isProfile;

    @AfterViews
    void init() {
        isSetupComplete = true;
        if (profileFragmentVM != null) {
            bind(profileFragmentVM, isProfile);
        }
    }

    public void bind(ProfileFragmentVM profileFragmentVM, boolean isProfile) {
        this.profileFragmentVM = profileFragmentVM;
        this.isProfile = isProfile;
        if (isSetupComplete) {
            userName.setText(profileFragmentVM.getName());
            if (profileFragmentVM.getProfileImageUrl() != null) {
                UiUtils.displayImage(profileFragmentVM.getProfileImageUrl(), profileImage, UiUtils.ImageOption.SQUARE);
            }
            levelProgress.bind(profileFragmentVM.getLevelProgress(), true, true);
            if (isProfile) {
                levelProgress.hidePlusPoints();
            }
        }
    }
}
