/*
 * Builds the result screen for a random lesson from profile result, star rating, lesson skills and
 * learned-words fragments, with no student group section. bind runs on the UI thread, builds each
 * child fragment, hands them to addFragments in that order, dismisses loading and then schedules
 * the finish button through RunTask.
 */
package com.application.xeropan.fragments.evaluation;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.application.xeropan.R;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_base_evaluation)
public class RandomLessonEvaluationFragment extends BaseEvaluationFragment {

    @FragmentArg
    int lessonNumber;

    @ViewById
    LinearLayout root;
    @ViewById
    ButtonView doneButton;
    @ViewById
    ScrollView scrollView;
    Fragment profileResultFragment;
    Fragment evaluationLessonFragment;
    Fragment lessonSkillsFragment;
    Fragment learnedWordsFragment;

    @Override
    public void init() {

    }

    /**
     * isMonster is final so the anonymous TimerCallback can capture it; response and loggedInUser
     * must be non-null because both are dereferenced unchecked.
     */
    @UiThread
    public void bind(LessonResultResponse response, UserDTO loggedInUser, final EvaluateLessonVM evaluateLessonVM, LessonSkillsVM lessonSkillsVM, LearnedWordsVM learnedWordVMS, List<? extends CrossReferenceItemVM> grammarVM, final boolean isMonster) {

        profileResultFragment = buildProfileFragment(loggedInUser.buildProfileFragmentVM(response.getLevelPointsIncreased()));

        evaluationLessonFragment = buildEvaluateLessonFragment(evaluateLessonVM);

        lessonSkillsFragment = buildSkillsFragment(lessonSkillsVM);

        // The learned-words fragment receives this fragment's scrollView; the cast assumes
        // buildLearnedWordsFragment returns a LearnedWordsFragment, and setIsInTest(false) is
        // applied before the fragment is added.
        learnedWordsFragment = buildLearnedWordsFragment(learnedWordVMS, scrollView);
        ((LearnedWordsFragment)learnedWordsFragment).setIsInTest(false);

        addFragments(
                R.id.fragmentContainer,
                profileResultFragment,
                evaluationLessonFragment,
                lessonSkillsFragment,
                learnedWordsFragment);

        dismissLoading();


        // The finish button is scheduled only after loading is dismissed, with 500 passed to
        // RunTask; showFinishButton runs in complete().
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                showFinishButton(doneButton, isMonster);
            }
        });
    }


}
