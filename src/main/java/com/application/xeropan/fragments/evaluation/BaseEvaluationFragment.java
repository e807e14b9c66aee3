/*
 * Base class for the lesson-result screens. A subclass's bind makes child result fragments through
 * the build helpers. Each helper creates its fragment with the generated builder and binds it to a
 * view model before returning it, and addFragments then stacks the fragments into a container.
 * After view injection, loading hands control to the subclass's init. showFinishButton binds the
 * finish button and slides it in, and its listeners send DONE and RETRY presses through
 * executeButton to the host ContentActivity. Several methods cast the host activity to
 * ContentActivity or XActivity, so these fragments must be attached to an activity of those types.
 */
package com.application.xeropan.fragments.evaluation;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.StudentGroupResultFragment;
import com.application.xeropan.fragments.StudentGroupResultFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonCrossReferencesFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonCrossReferencesFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonSkillsFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonSkillsFragment_;
import com.application.xeropan.fragments.evaluation.viewFragments.ProfileResultFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.ProfileResultFragment_;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.LessonCrossReferenceItemView;
import com.application.xeropan.views.LoadingIconView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public abstract class BaseEvaluationFragment extends Fragment {
    /**
     * Injected application instance, handed to the PaymentManager that each cross-reference list
     * receives.
     */
    @App
    public CodeYardApplication app;
    /**
     * Injected service, used by that PaymentManager and to fetch a lesson when a cross-reference
     * item is tapped.
     */
    @Bean
    WebServerService webServerService;
    /**
     * Spinner from the layout, hidden by dismissLoading after a subclass has queued its result
     * fragments.
     */
    @ViewById
    public LoadingIconView loadingIcon;
    private boolean isOnButtonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void loading() {
        init();
    }

    /**
     * Subclass setup hook, called once the views exist.
     */
    public abstract void init();

    /**
     * The view model and a fixed false flag go to ProfileResultFragment.bind; the fragment is
     * returned unattached.
     */
    protected Fragment buildProfileFragment(ProfileFragmentVM profileFragmentVM) {
        ProfileResultFragment profileResultFragment = ProfileResultFragment_.builder().build();
        profileResultFragment.bind(profileFragmentVM, false);
        return profileResultFragment;
    }

    protected Fragment buildSkillsFragment(LessonSkillsVM lessonSkillsVM) {
        LessonSkillsFragment lessonSkillsFragment = LessonSkillsFragment_.builder().build();
        lessonSkillsFragment.bind(lessonSkillsVM);
        return lessonSkillsFragment;
    }

    protected Fragment buildEvaluateLessonFragment(EvaluateLessonVM evaluateLessonVM) {
        EvaluationRatingFragment evaluationRatingFragment = EvaluationRatingFragment_.builder().build();
        evaluationRatingFragment.bind(evaluateLessonVM);
        return evaluationRatingFragment;
    }

    /**
     * withTitle is passed through, and the third argument to StudentGroupResultFragment.bind is
     * always true.
     */
    protected Fragment buildStudentGroupResultFragment(List<FriendDTO> studentGroup, boolean withTitle) {
        StudentGroupResultFragment studentGroupResultFragment = StudentGroupResultFragment_.builder().build();
        studentGroupResultFragment.bind(studentGroup, withTitle, true);
        return studentGroupResultFragment;
    }

    /**
     * Builds the list titled with R.string.grammar. Tapping an item shows the activity's loading
     * overlay and fetches that item's lesson by id. On success the lesson is started through
     * showAdBeforeFinish with FINISH_AND_START only when its payment status is AVAILABLE; any
     * other status just hides the overlay. A failure hides the overlay and passes the error to the
     * activity's error handler.
     */
    protected Fragment buildCrossReferenceFragment(List<? extends CrossReferenceItemVM> crossReferences) {
        LessonCrossReferencesFragment lessonCrossReferencesFragment = LessonCrossReferencesFragment_.builder().build();
        lessonCrossReferencesFragment.bind(getString(R.string.grammar), crossReferences, new PaymentManager(app, webServerService, getContentActivity().getTitleBar()), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContentActivity().showXLoading();
                // Casts the clicked view to LessonCrossReferenceItemView to read its model's
                // lesson id; any other view type would throw ClassCastException.
                LessonCrossReferenceItemView lessonCrossReferenceItemView = (LessonCrossReferenceItemView) view;
                webServerService.getLesson(lessonCrossReferenceItemView.getModel().getLessonId(), new Callback<LessonDTO>() {
                    @Override
                    public void success(LessonDTO lesson, Response response) {
                        // Both branches hide the overlay; only an available lesson goes on to
                        // finish this screen and open that lesson.
                        if (lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                            getContentActivity().hideXLoading();
                            ((ContentActivity)getActivity()).showAdBeforeFinish(ContentActivity.FinishType.FINISH_AND_START, lesson);
                        } else {
                            getContentActivity().hideXLoading();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        getContentActivity().hideXLoading();
                        ((XActivity) getActivity()).getErrorHandler().failure(getActivity(), error, null);
                    }
                });
            }
        });
        return lessonCrossReferencesFragment;
    }

    /**
     * Subclasses pass their own scrollView field here together with the model.
     */
    protected Fragment buildLearnedWordsFragment(LearnedWordsVM learnedWordsVM, ScrollView scrollView) {
        LearnedWordsFragment learnedWordsFragment = LearnedWordsFragment_.builder().build();
        learnedWordsFragment.bind(learnedWordsVM);
        learnedWordsFragment.setScrollView(scrollView);
        return learnedWordsFragment;
    }

    /**
     * Each fragment gets its own transaction and commit, so fragments are appended to the
     * container in argument order. The activity's fragment manager is used, so containerId is
     * looked up in the activity's view hierarchy.
     */
    protected void addFragments(int containerId, Fragment... fragments) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        for(Fragment fragment : fragments) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same fade-in resource is used for both the enter and the exit animation.
            fragmentTransaction.setCustomAnimations(R.anim.evaluation_fade_in, R.anim.evaluation_fade_in);
            fragmentTransaction.add(containerId, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * All removals share one transaction and null entries are skipped. commitAllowingStateLoss
     * lets the commit go through even after the activity has saved its state.
     */
    protected void removeFragments(Fragment... fragments) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        for(Fragment fragment : fragments) {
            if(fragment != null) {
                // An exception from remove is printed, and the loop goes on with the remaining
                // fragments.
                try {
                    fragmentTransaction.remove(fragment);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Throws ClassCastException if the host activity is not an XActivity.
     */
    public XActivity getXActivity() {
        return (XActivity) super.getActivity();
    }

    /**
     * Throws ClassCastException if the host activity is not a ContentActivity.
     */
    public ContentActivity getContentActivity() {
        return (ContentActivity) super.getActivity();
    }

    /**
     * Runs on the UI thread because subclasses call it from a timer callback. When the activity
     * reports it was started from the content start, the button gets both a done and a retry
     * listener; otherwise it gets only done. The button then animates translationY from its
     * current value to 0 over 300 ms, easing in and out.
     */
    @UiThread
    public void showFinishButton(ButtonView evaluationButtonView, boolean isMonster) {
        if(((ContentActivity)getActivity()).isStartFromContentStart()) {
            evaluationButtonView.bind(getButtonClickListener(ButtonView.ButtonType.DONE_BUTTON, isMonster), getButtonClickListener(ButtonView.ButtonType.RETRY_BUTTON, isMonster));
        } else {
            evaluationButtonView.bind(getButtonClickListener(ButtonView.ButtonType.DONE_BUTTON, isMonster));
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(evaluationButtonView, "translationY", evaluationButtonView.getTranslationY(), 0f);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

    }

    /**
     * Each call returns a new listener that, on click, passes the captured buttonType to
     * executeButton.
     */
    public View.OnClickListener getButtonClickListener(final ButtonView.ButtonType buttonType, final boolean isMonster) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeButton(buttonType);
            }
        };
    }

    /**
     * Maps DONE_BUTTON to FINISH_WITH_LESSON_RESULT and RETRY_BUTTON to FINISH_RETRY_LESSON, with
     * no lesson in either case; any other type does nothing.
     */
    public void executeButton(ButtonView.ButtonType buttonType) {
        isOnButtonClicked = false;
        switch (buttonType) {
            case DONE_BUTTON:
                ((ContentActivity)getActivity()).showAdBeforeFinish(ContentActivity.FinishType.FINISH_WITH_LESSON_RESULT, null);
                break;
            case RETRY_BUTTON:
                ((ContentActivity)getActivity()).showAdBeforeFinish(ContentActivity.FinishType.FINISH_RETRY_LESSON, null);
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the UI thread. Hides the spinner and stops its animation.
     */
    @UiThread
    public void dismissLoading() {
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.stopAnimation();
    }
}
