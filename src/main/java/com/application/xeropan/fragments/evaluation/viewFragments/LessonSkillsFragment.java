package com.application.xeropan.fragments.evaluation.viewFragments;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.SkillRateVM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The skill points of a lesson result: for each skill the points earned and the points the lesson
 * gives. A bind may come before the views exist; it is kept and replayed from init.
 */
@EFragment(R.layout.fragment_lesson_skills)
public class LessonSkillsFragment extends EvaluationViewFragment {

    @ViewById
    LinearLayout root;

    @ViewById
    TextView writingValue, readingValue, speakingValue, listeningValue, vocabularyValue;

    private LessonSkillsVM lessonSkillsVM;

    @AfterViews
    void init() {
        isSetupComplete = true;
        if (lessonSkillsVM != null) {
            bind(lessonSkillsVM);
        }
    }

    public void bind(LessonSkillsVM lessonSkillsVM) {
        this.lessonSkillsVM = lessonSkillsVM;
        if (isSetupComplete && lessonSkillsVM != null) {
            setValue(writingValue, lessonSkillsVM.getWriting());
            setValue(readingValue, lessonSkillsVM.getReading());
            setValue(speakingValue, lessonSkillsVM.getSpeaking());
            setValue(listeningValue, lessonSkillsVM.getListening());
            setValue(vocabularyValue, lessonSkillsVM.getVocabulary());
        }
    }

    private void setValue(TextView textView, SkillRateVM skillRateVM) {
        textView.setText(getString(R.string.LessonSkillsFragment_value, skillRateVM.getIncrease(), skillRateVM.getReward()));
    }
}
