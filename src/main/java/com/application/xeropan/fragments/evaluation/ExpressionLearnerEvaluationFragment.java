/*
 * Result screen for expression-learner lessons. bind adds only the profile, rating and
 * learned-words fragments, in that order, with no skills, grammar or student-group sections. The
 * learned-words list shows its end separator and is not marked as in a test. After the fragments
 * are added, the spinner is hidden and the finish button slides in 500 ms later.
 */
package com.application.xeropan.fragments.evaluation;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.ObservableScrollView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_base_evaluation)
public class ExpressionLearnerEvaluationFragment extends BaseEvaluationFragment {

    /**
     * Filled from the fragment arguments by the generated builder.
     */
    @FragmentArg
    int lessonNumber;
    Fragment profileResultFragment;
    Fragment evaluationLessonFragment;
    Fragment learnedWordsFragment;

    @ViewById
    LinearLayout root;
    @ViewById
    ObservableScrollView scrollView;
    @ViewById
    ButtonView doneButton;

    @Override
    public void init() {

    }

    /**
     * Takes no skills, cross-reference or friends input, so this screen has no group to refresh.
     */
    @UiThread
    public void bind(LessonResultResponse lessonResultResponse, UserDTO user, EvaluateLessonVM evaluateLessonVM, LearnedWordsVM learnedWordsVM, boolean isMonster) {
        profileResultFragment = buildProfileFragment(user.buildProfileFragmentVM(lessonResultResponse.getLevelPointsIncreased()));
        evaluationLessonFragment = buildEvaluateLessonFragment(evaluateLessonVM);
        learnedWordsFragment = buildLearnedWordsFragment(learnedWordsVM, scrollView);
        ((LearnedWordsFragment) learnedWordsFragment).showEndSeparator();
        ((LearnedWordsFragment) learnedWordsFragment).setIsInTest(false);
        addFragments(R.id.fragmentContainer, profileResultFragment, evaluationLessonFragment, learnedWordsFragment);

        dismissLoading();
        // The finish button appears 500 ms after the three fragments are committed.
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                showFinishButton(doneButton, isMonster);
            }
        });
    }
}
