package com.application.xeropan.fragments.evaluation.viewFragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.views.ExpressionLearnerStatView;
import com.application.xeropan.views.ExpressionListItemView;
import com.application.xeropan.views.ExpressionListItemView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The words part of a lesson result: the word counters and the words of the lesson. After a
 * lesson with exercises (isInTest) the words are the lesson's; otherwise they are the practised
 * words. A bind may come before the views exist; it is kept and replayed from init.
 */
@EFragment(R.layout.fragment_learned_words)
public class LearnedWordsFragment extends EvaluationViewFragment {

    @ViewById
    LinearLayout root;

    @ViewById
    ExpressionLearnerStatView expressionLearnerStat;

    @ViewById
    TextView title;

    @ViewById
    LinearLayout wordsContainer;

    @ViewById
    View endSeparator;

    private LearnedWordsVM learnedWordsVM;
    private ScrollView scrollView;
    private boolean isInTest = false;
    private boolean showEndSeparator = false;

    @AfterViews
    void init() {
        isSetupComplete = true;
        if (learnedWordsVM != null) {
            bind(learnedWordsVM);
        }
        setIsInTest(isInTest);
        if (showEndSeparator) {
            showEndSeparator();
        }
    }

    public void bind(LearnedWordsVM learnedWordsVM) {
        this.learnedWordsVM = learnedWordsVM;
        if (isSetupComplete) {
            expressionLearnerStat.setup(learnedWordsVM.getLevel(), learnedWordsVM.getActive(), learnedWordsVM.getPassive());
            wordsContainer.removeAllViews();
            if (learnedWordsVM.getExpressions() != null) {
                int position = 0;
                for (ExpressionDTO expression : learnedWordsVM.getExpressions()) {
                    ExpressionListItemView itemView = ExpressionListItemView_.build(getContext());
                    itemView.bind(position++, expression);
                    wordsContainer.addView(itemView);
                }
            }
            wordsContainer.setVisibility(wordsContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The scroll view of the page the fragment sits in.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setIsInTest(boolean isInTest) {
        this.isInTest = isInTest;
        if (isSetupComplete) {
            title.setText(isInTest ? R.string.LearnedWordsFragment_title_lesson : R.string.LearnedWordsFragment_title_practice);
        }
    }

    public void showEndSeparator() {
        showEndSeparator = true;
        if (isSetupComplete) {
            endSeparator.setVisibility(View.VISIBLE);
        }
    }
}
