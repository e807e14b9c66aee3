/*
 * Builds the result screen shown after a monster lesson from child fragments for the profile
 * result, the student group result, the star rating and the lesson skills, plus a grammar
 * cross-reference section when grammar items exist. bind runs on the UI thread, fills the fragment
 * fields, dismisses loading and then schedules the finish button. getEvaluationLessonFragment and
 * refreshStudentGroup reach those stored fragments, so they depend on bind having run first.
 */
package com.application.xeropan.fragments.evaluation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.fragments.StudentGroupResultFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.ObservableScrollView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_base_evaluation)
public class MonsterLessonEvaluationFragment extends BaseEvaluationFragment {

    @FragmentArg
    int lessonNumber;

    @ViewById
    LinearLayout root;
    @ViewById
    ButtonView doneButton;
    @ViewById
    ObservableScrollView scrollView;
    /**
     * These fields stay null until bind assigns them; grammarFragment also stays null whenever the
     * grammar list is empty.
     */
    Fragment profileResultFragment;
    Fragment studentGroupFragment;
    Fragment evaluationLessonFragment;
    Fragment lessonSkillsFragment;
    Fragment grammarFragment;

    @Override
    public void init() {
    }

    @UiThread
    public void bind(LessonResultResponse response, UserDTO loggedInUser, final EvaluateLessonVM evaluateLessonVM, LessonSkillsVM lessonSkillsVM, LearnedWordsVM learnedWordsVM, List<? extends CrossReferenceItemVM> grammarVM, List<FriendDTO> friendDTOs, final boolean isMonster) {

        profileResultFragment = buildProfileFragment(loggedInUser.buildProfileFragmentVM(response.getLevelPointsIncreased()));

        evaluationLessonFragment = buildEvaluateLessonFragment(evaluateLessonVM);

        lessonSkillsFragment = buildSkillsFragment(lessonSkillsVM);

        studentGroupFragment = buildStudentGroupResultFragment(friendDTOs, true);

        // The four fragments are passed to addFragments in this order: profile, student group,
        // rating, skills.
        addFragments(
                R.id.fragmentContainer,
                profileResultFragment,
                studentGroupFragment,
                evaluationLessonFragment,
                lessonSkillsFragment);

        // The grammar section is built and added only for a non-empty list, after the other four.
        if (!grammarVM.isEmpty()) {
            grammarFragment = buildCrossReferenceFragment(grammarVM);
            addFragments(R.id.fragmentContainer, grammarFragment);

        }


        // The cast assumes buildEvaluateLessonFragment returns an EvaluationRatingFragment; the
        // lose text only shows if this flag is set before that fragment's setUpUi runs.
        if (evaluateLessonVM.getStarNumber() == 0) {
            ((EvaluationRatingFragment) evaluationLessonFragment).setupForLoose();
        }

        dismissLoading();


        // The finish button is scheduled through RunTask with 500 only after loading is dismissed;
        // showFinishButton runs in complete().
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                showFinishButton(doneButton, isMonster);
            }
        });
    }


    /**
     * Only valid after bind; before it evaluationLessonFragment is null and this throws.
     */
    public View getEvaluationLessonFragment() {
        return evaluationLessonFragment.getView();
    }

    public ButtonView getDoneButton() {
        return doneButton;
    }

    /**
     * The null check makes this a no-op when called before bind has built the group fragment.
     */
    public void refreshStudentGroup(List<FriendDTO> friendDTOs) {
        if (studentGroupFragment != null) {
            ((StudentGroupResultFragment) studentGroupFragment).refresh(friendDTOs, true);
        }
    }

}
