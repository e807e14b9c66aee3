/*
 * Result screen for campaign lessons. bind builds the profile, rating, skills, grammar and
 * student-group fragments, adds learned words only for lessons that are not OVERALL_LESSON, and
 * shows the student group only when the user's tutorial succeeded. It then hides the spinner and
 * slides the finish button in after 500 ms. Getters expose the stars, cross-references, scroll
 * view and done button to callers, and refreshStudentGroup updates the group in place.
 */
package com.application.xeropan.fragments.evaluation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fragments.StudentGroupResultFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.ObservableScrollView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_base_evaluation)
public class CampaignLessonEvaluationFragment extends BaseEvaluationFragment {

    Fragment profileResultFragment;
    Fragment evaluationLessonFragment;
    Fragment lessonSkillsFragment;
    Fragment grammarFragment;
    Fragment learnedWordsFragment;
    Fragment studentGroupFragment;

    @ViewById
    LinearLayout root;
    @ViewById
    ObservableScrollView scrollView;
    @ViewById
    ButtonView doneButton;

    /**
     * No setup is needed here; all the work happens in bind.
     */
    @Override
    public void init() {

    }

    /**
     * The order of the arguments to addFragments is the order on screen. For example, an
     * OVERALL_LESSON for a user whose tutorial succeeded gives profile, student group, rating,
     * skills, grammar. Any other lesson type for a user whose tutorial did not succeed gives
     * profile, rating, skills, learned words, grammar.
     */
    @UiThread
    public void bind(LessonResultResponse lessonResultResponse, UserDTO user, EvaluateLessonVM evaluateLessonVM, LessonSkillsVM lessonSkillsVM, LearnedWordsVM learnedWordsVM, List<? extends CrossReferenceItemVM> crossReferenceVMs, List<FriendDTO> students, boolean isMonster, LessonType lessonType) {
        profileResultFragment = buildProfileFragment(user.buildProfileFragmentVM(lessonResultResponse.getLevelPointsIncreased()));
        evaluationLessonFragment = buildEvaluateLessonFragment(evaluateLessonVM);
        lessonSkillsFragment = buildSkillsFragment(lessonSkillsVM);
        grammarFragment = buildCrossReferenceFragment(crossReferenceVMs);
        // The student-group fragment is built in every case, even when it is not added, so
        // refreshStudentGroup finds it non-null after bind.
        studentGroupFragment = buildStudentGroupResultFragment(students, true);

        if (lessonType == LessonType.OVERALL_LESSON) {
            if (user.isTutorialSuccess()) {
                addFragments(R.id.fragmentContainer, profileResultFragment, studentGroupFragment, evaluationLessonFragment, lessonSkillsFragment, grammarFragment);
            } else {
                addFragments(R.id.fragmentContainer, profileResultFragment, evaluationLessonFragment, lessonSkillsFragment, grammarFragment);
            }

        } else {
            // Learned words is tied to this screen's scroll view and flagged as in a test.
            learnedWordsFragment = buildLearnedWordsFragment(learnedWordsVM, scrollView);
            ((LearnedWordsFragment) learnedWordsFragment).setIsInTest(true);

            if (user.isTutorialSuccess()) {
                addFragments(R.id.fragmentContainer, profileResultFragment, studentGroupFragment, evaluationLessonFragment, lessonSkillsFragment, learnedWordsFragment, grammarFragment);
            } else {
                addFragments(R.id.fragmentContainer, profileResultFragment, evaluationLessonFragment, lessonSkillsFragment, learnedWordsFragment, grammarFragment);
            }
        }

        dismissLoading();
        // The finish button is shown 500 ms after the fragment transactions are committed.
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                showFinishButton(doneButton, isMonster);
            }
        });
    }

    /**
     * Valid only after bind; before that the field is null and this call throws.
     */
    public View getStarsView() {
        return ((EvaluationRatingFragment)evaluationLessonFragment).getStarsView();
    }

    /**
     * getView returns null until the grammar fragment's view has been created.
     */
    public View getCrossReferencesView() {
        return grammarFragment.getView();
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    public ButtonView getDoneButton() {
        return doneButton;
    }

    /**
     * Does nothing before bind, while the field is still null.
     */
    public void refreshStudentGroup(List<FriendDTO> studentGroup) {
        if(studentGroupFragment != null) {
            ((StudentGroupResultFragment)studentGroupFragment).refresh(studentGroup, true);
        }

    }
}
