/*
 * Result screen for grammar lessons. bind builds the result fragments from the given view models
 * and adds, in this order, profile, student group, rating, skills and grammar. It then hides the
 * spinner and slides the finish button in 500 ms later. refreshStudentGroup updates the friends
 * list after bind.
 */
package com.application.xeropan.fragments.evaluation;

import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.application.xeropan.R;
import com.application.xeropan.fragments.StudentGroupResultFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LearnedWordsFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.dto.FriendDTO;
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
public class GrammarLessonEvaluationFragment extends BaseEvaluationFragment {

    /**
     * Filled from the fragment arguments by the generated builder.
     */
    @FragmentArg
    int lessonNumber;
    Fragment profileResultFragment;
    Fragment evaluationLessonFragment;
    Fragment lessonSkillsFragment;
    Fragment grammarFragment;
    Fragment studentGroupFragment;
    Fragment learnedWordsFragment;

    @ViewById
    LinearLayout root;
    @ViewById
    ScrollView scrollView;
    @ViewById
    ButtonView doneButton;

    @Override
    public void init() {

    }

    /**
     * Unlike the daily screen, this one always adds the grammar section, even for an empty
     * cross-reference list.
     */
    @UiThread
    public void bind(LessonResultResponse lessonResultResponse, UserDTO user, EvaluateLessonVM evaluateLessonVM, LessonSkillsVM lessonSkillsVM, LearnedWordsVM learnedWordsVM, List<? extends CrossReferenceItemVM> crossReferenceVMs, List<FriendDTO> friends, boolean isMonster) {
        profileResultFragment = buildProfileFragment(user.buildProfileFragmentVM(lessonResultResponse.getLevelPointsIncreased()));
        evaluationLessonFragment = buildEvaluateLessonFragment(evaluateLessonVM);
        lessonSkillsFragment = buildSkillsFragment(lessonSkillsVM);
        // Tapping an item here starts the linked lesson through the shared cross-reference handler
        // in the base class.
        grammarFragment = buildCrossReferenceFragment(crossReferenceVMs);
        learnedWordsFragment = buildLearnedWordsFragment(learnedWordsVM, scrollView);
        studentGroupFragment = buildStudentGroupResultFragment(friends, true);
        ((LearnedWordsFragment) learnedWordsFragment).setIsInTest(true);
        addFragments(R.id.fragmentContainer, profileResultFragment, studentGroupFragment, evaluationLessonFragment, lessonSkillsFragment, grammarFragment);

        // The spinner is hidden only after every transaction has been committed.
        dismissLoading();
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                showFinishButton(doneButton, isMonster);
            }
        });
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
