/*
 * Loads one user's profile by the userId extra and fills the title, level card, stars and skill
 * list from it. fetchProfile sends the request from a background thread, and bindUi fills the
 * views on the UI thread. Loading shows from init until an answer or failure arrives. The content
 * root is hidden in init and made visible only at the end of a valid bindUi, so a half-filled
 * profile is not shown.
 */
package com.application.xeropan;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.NewProfileResultFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.views.SkillsExpandableView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Another user's profile, loaded from the server by userId: level, stars and skills, shown like
 * the user's own profile.
 */
@EActivity(R.layout.activity_friend_profile)
public class FriendProfileActivity extends XActivity {

    /**
     * Id of the user to show, read from the intent and sent unchanged to getFriendProfile on each
     * attempt.
     */
    @Extra
    int userId;

    @FragmentById
    TitleBar titleBar;

    @FragmentById
    NewProfileResultFragment profileResult;

    @FragmentById
    EvaluationRatingFragment starsFragment;

    @ViewById
    ScrollView scrollView;

    @ViewById
    LinearLayout root;

    @ViewById
    SkillsExpandableView expandableSkills;

    @AfterViews
    void init() {
        root.setVisibility(View.GONE);
        titleBar.init(this, getString(R.string.profile));
        showXLoading();
        fetchProfile();
    }

    @Background
    void fetchProfile() {
        webServerService.getFriendProfile(userId, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profile, Response response) {
                bindUi(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                // Retry shows loading again and repeats the same request for the same userId.
                getErrorHandler().failure(FriendProfileActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showXLoading();
                        fetchProfile();
                    }
                });
            }
        });
    }

    @UiThread
    void bindUi(ProfileDTO profile) {
        hideXLoading();
        // An invalid profile returns before root is shown, so only the error is visible.
        if (!profile.isValid()) {
            getErrorHandler().failure(FriendProfileActivity.this, new XErrorContainer(profile.getErrors()));
            return;
        }
        UserDTO user = profile.getUser();
        // The title set to the generic profile string in init is replaced here by the user's name.
        titleBar.init(this, user.getName());
        profileResult.bind(user.buildProfileFragmentVM(), true);
        starsFragment.bind(new EvaluateLessonVM(3, profile.getMaxStars(), profile.getCurrentStars(), null));
        // The skill view gets the scroll view and its expand setting before bind hands it the
        // skills.
        expandableSkills.setScrollView(scrollView);
        expandableSkills.setExpandToScreenSize(false);
        expandableSkills.bind(user.getSkillProgress(getResources()));
        root.setVisibility(View.VISIBLE);
    }
}
