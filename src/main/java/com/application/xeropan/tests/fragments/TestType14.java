package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Dictation: the expression is heard whenever the page comes into view (and on the play button),
 * and the user writes it down.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType14 extends TestType5 {

    @Override
    protected void bindQuestion() {
        showAudio(test.getExpression().getAudio());
    }

    @Override
    protected List<String> getAcceptedAnswers() {
        return Collections.singletonList(test.getExpression().getExpression());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && !isSolved()) {
            getAudioManager().play(test.getExpression().getAudio(), null);
        }
    }
}
