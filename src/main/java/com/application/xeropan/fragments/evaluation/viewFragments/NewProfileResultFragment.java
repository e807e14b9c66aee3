package com.application.xeropan.fragments.evaluation.viewFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ProgressChangeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The user part of the profile: picture, name, level bar and word counts. The info button opens
 * the level explanation for the host activity's result, under getInfoActivityRequestCode(). A
 * bind may come before the views exist; it is kept and replayed from init.
 */
@EFragment(R.layout.fragment_new_profile_result)
public class NewProfileResultFragment extends EvaluationViewFragment {

    private static final int INFO_ACTIVITY_REQUEST_CODE = 12313;

    /**
     * The OverlayActivity message code of the level explanation.
     */
    private static final int PROFILE_LEVEL_MESSAGE = 1;

    @ViewById
    LinearLayout root;

    @ViewById
    ImageView profileImage;

    @ViewById
    TextView userName, activeCount, passiveCount;

    @ViewById
    ProgressChangeView levelProgress;

    private ProfileFragmentVM profileFragmentVM;
    private boolean isProfile;

    public static int getInfoActivityRequestCode() {
        return INFO_ACTIVITY_REQUEST_CODE;
    }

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
            activeCount.setText(String.valueOf(profileFragmentVM.getActiveExpressionsCount()));
            passiveCount.setText(String.valueOf(profileFragmentVM.getPassiveExpressionsCount()));
            levelProgress.bind(profileFragmentVM.getLevelProgress(), true, true);
            if (isProfile) {
                levelProgress.hidePlusPoints();
            }
        }
    }

    @Click
    void info() {
        if (profileFragmentVM != null) {
            OverlayActivity_.intent(getActivity())
                    .messageCode(PROFILE_LEVEL_MESSAGE)
                    .level(profileFragmentVM.getLevelProgress().getLevel())
                    .startForResult(INFO_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Lays the part out again after the friends above or below it changed size.
     */
    public void refreshMargins() {
        if (isSetupComplete) {
            root.requestLayout();
        }
    }

    public LinearLayout getRoot() {
        return root;
    }
}
