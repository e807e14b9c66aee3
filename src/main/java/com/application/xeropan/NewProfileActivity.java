/*
 * Shows the user's profile screen. It fetches the profile with league data off the main thread and
 * fills the result, friends, statistics chart, stars, skills and league sections, then may run a
 * two-step tutorial overlay. The first resume does a full bind, later resumes only rebind the
 * friends list, and a resume right after the info screen returns skips fetching. The root stays
 * hidden until bindUi shows it and the loading overlay has finished hiding, and only then is the
 * tutorial started. The annotated methods change thread only when called on a NewProfileActivity_
 * instance.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.ProfileFriendsFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.NewProfileResultFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.views.BarChart;
import com.application.xeropan.views.LeagueExpandableView;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.SkillsExpandableView;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number34TutorialView_;
import com.application.xeropan.views.tutorial.Number36TutorialView;
import com.application.xeropan.views.tutorial.Number36TutorialView_;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_new_profile)
public class NewProfileActivity extends XActivity {

    @ViewById
    RelativeLayout root;


    @FragmentById
    TitleBar titleBar;

    @FragmentById
    NewProfileResultFragment profileResult;

    @ViewById
    LinearLayout profileResultContainer;

    @FragmentById
    ProfileFriendsFragment profileFriends;

    @ViewById
    LinearLayout statisticContainer;

    @ViewById
    BarChart barChart;

    @ViewById
    LinearLayout scrollViewRoot;

    @ViewById
    ObservableScrollView scrollView;


    @FragmentById
    EvaluationRatingFragment starsFragment;

    @ViewById
    SkillsExpandableView expandableSkills;

    @ViewById
    LeagueExpandableView expandableLeague;

    @ViewById
    View gapAfterLeague;

    /**
     * False until the first fetch is requested, and again if that fetch fails. After that, a resume
     * only rebinds the friends list instead of rebuilding every section.
     */
    boolean isInitialized = false;

    /**
     * Requests the loading overlay before any layout exists; in NewProfileActivity_ this runs
     * before setContentView binds the views and calls init.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showXLoading();
    }

    @AfterViews
    public void init() {
        // Kept hidden until bindUi reveals it after the first full bind, so the sections are not
        // seen before they are filled.
        root.setVisibility(View.GONE);
        titleBar.init(this, getString(R.string.profile));
        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.PROFILE);

    }

    /**
     * Set by onActivityResult, which Android calls before onResume when a launched activity
     * returns; onResume reads it once and then clears it.
     */
    private boolean isInfoActivityStarted = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the info screen's request code suppresses the reload; a result with any other code
        // lets the next onResume fetch as usual.
        if (requestCode == NewProfileResultFragment.getInfoActivityRequestCode()) {
            isInfoActivityStarted = true;
        } else {
            isInfoActivityStarted = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the info screen keeps the current profile without reloading
        if (!isInfoActivityStarted) {
            showXLoading(0);
            // isInitialized is set as soon as the request is issued, not when it succeeds, so a
            // second resume while the first fetch is still running takes the light refresh path;
            // failure() resets it so a failed first load is retried in full.
            if (isInitialized) {
                refreshProfile();
            } else {
                fetchProfile(false);
                isInitialized = true;
            }

        }
        // Cleared on every resume so the skip applies to one resume only.
        isInfoActivityStarted = false;
    }


    /**
     * Light refresh used on later resumes: the same profile request with rebindStudentGroup true,
     * so only the friends list and margins are updated.
     */
    public void refreshProfile() {
        fetchProfile(true);
    }

    /**
     * Runs on a background thread when called through NewProfileActivity_. The flag picks between
     * a friends-only rebind (true) and a full rebind of every section that also stores the user on
     * the app (false).
     */
    @Background
    void fetchProfile(final boolean rebindStudentGroup) {
        webServerService.getProfileWithLeague(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO response, Response response2) {

                if (rebindStudentGroup) {
                    profileFriends.bind(response.getFriends());
                    profileResult.refreshMargins();
                    // The light path hides the loading overlay itself because it never reaches
                    // bindUi.
                    hideXLoading();
                } else {

                    final UserDTO user = response.getUser();

                    // Stores the fresh user on the application object before the sections are
                    // built from it.
                    app.setUser(user);
                    profileFriends.bind(response.getFriends());
                    profileResult.bind(user.buildProfileFragmentVM(), true);
                    // An empty statistics list hides the whole statistic container instead of
                    // binding an empty chart.
                    if (response.getStatistics().size() == 0) {
                        statisticContainer.setVisibility(View.GONE);
                    } else {
                        barChart.bind(response.getStatistics());
                    }
                    starsFragment.bind(new EvaluateLessonVM(3, response.getMaxStars(), response.getCurrentStars(), null));
                    expandableSkills.setScrollView(scrollView);
                    expandableSkills.setExpandToScreenSize(false);
                    expandableSkills.bind(user.getSkillProgress(getResources()));


                    // The league section is bound only when the top list has exactly 10 users;
                    // with, say, 7 entries, hideBind() hides it and the gap after it is removed as
                    // well.
                    if (response.getLeague().getTopUsers().size() == 10) {
                        gapAfterLeague.setVisibility(View.VISIBLE);
                        expandableLeague.setScrollView(scrollView);
                        expandableLeague.setExpandToScreenSize(false);
                        expandableLeague.bind(response.getLeague().getUser().getPlacement(), response.getLeague());
                    } else {
                        expandableLeague.hideBind();
                        gapAfterLeague.setVisibility(View.GONE);
                    }

                    // After a full rebind, a league section that is already open also gets its
                    // flags shown again.
                    if (expandableLeague != null && expandableLeague.getIsOpened()) {
                        expandableLeague.setFlagsVisible();
                    }

                    // Hands over to the main thread to reveal the screen; the tutorial chain
                    // starts from there.
                    bindUi(response);



                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a failed full load resets isInitialized, so the next resume retries the
                // full bind; a failed light refresh leaves it set.
                if (!rebindStudentGroup) {
                    isInitialized = false;
                }
                getErrorHandler().failure(NewProfileActivity.this, error, null);
            }

        });
    }

    @UiThread
    void bindUi(ProfileDTO response) {
        root.setVisibility(View.VISIBLE);
        // The tutorial waits for the overlay's DoneCallback, so it starts only after the loading
        // view has finished hiding.
        hideXLoading(new PulseLoadingView.DoneCallback() {
            @Override
            public void onDone() {
                initTutorial();

            }
        });
    }

    @UiThread
    public void initTutorial() {
        // The flag is read from the app's local settings and is set by the PROFILE_2 click
        // handler, so the tutorial is offered on each full load until the user finishes its last
        // step.
        boolean tutorialCompleted = ((CodeYardApplication) getApplication()).getSettings().IsProfileTutorialCompleted();
        if (!tutorialCompleted) {
            tutorialManager.setCurrentState(TutorialManager.State.PROFILE_1);
            tutorial();
        }
    }

    /**
     * Advances the tutorial state first, then shows the step for the new state. With delayed true,
     * a new Timer calls tutorial() about 200 ms later on the timer's own thread; tutorial() still
     * runs on the main thread because NewProfileActivity_ posts it there.
     */
    public void nextTutorial(boolean delayed) {
        tutorialManager.next();
        if (delayed) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    tutorial();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 200);
        } else {
            tutorial();
        }
    }

    /**
     * Holds the view built for the PROFILE_2 step; it is reassigned each time that step is shown.
     */
    Number36TutorialView number36TutorialView;

    @UiThread
    void tutorial() {
        Log.d("CURRENT TUTORIAL", tutorialManager.getCurrentState().toString());
        switch (tutorialManager.getCurrentState()) {
            case PROFILE_1:
                // The first step highlights the profile result fragment's root view; tapping it
                // moves straight to PROFILE_2 with no delay.
                getTutorialLayer().addTutorialView(Number34TutorialView_.build(new BaseTutorialView.Builder(this).setView(profileResult.getRoot())), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextTutorial(false);
                    }

                });

                break;
            case PROFILE_2:
                // Scrolls so the friends section sits near the top: the target y is the result
                // container's measured height minus the gap_mini dimension, e.g. a 600 px
                // container with a 16 px gap scrolls to y = 584.
                scrollView.smoothScrollTo(0, profileResultContainer.getMeasuredHeight() - (int) getResources().getDimension(R.dimen.gap_mini));

                number36TutorialView = Number36TutorialView_.build(new BaseTutorialView.Builder(this).setView(profileFriends.getView()));
                getTutorialLayer().addTutorialView(number36TutorialView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CodeYardApplication) getApplication()).getSettings().setProfileTutorialCompleted(true);
                        // The local settings flag has just been set, so initTutorial skips the
                        // tutorial on later loads whatever the result of this background server
                        // update.
                        setProfileTutorialCompleted();
                        removeTutorialLayer();
                    }
                });

                break;
            // Any state other than the two profile steps tears down an existing tutorial layer, so
            // calling tutorial() after the last step removes the overlay.
            default:
                if (isHaveTutorialLayer()) {
                    // Tutorial clicks are turned off before the layer is removed.
                    setTutorialClickable(false);
                    removeTutorialLayer();
                }
                break;
        }
    }

    @Background
    public void setProfileTutorialCompleted() {
        // Builds the request body as a nested map, {"option": {"tutorial_profile_completed":
        // "true"}}, and sends it; both success and failure are ignored, so the local setting stays
        // the only record if the call fails.
        HashMap<String, String> option = new HashMap<String, String>();
        option.put("tutorial_profile_completed", String.valueOf(true));
        HashMap<String, HashMap<String, String>> options = new HashMap<String, HashMap<String, String>>();
        options.put("option", option);
        webServerService.setOption(options, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
