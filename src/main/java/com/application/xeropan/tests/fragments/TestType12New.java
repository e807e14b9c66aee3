package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Choose the word: the options are expressions. IMAGE_EXPRESSION shows the correct expression's
 * picture and the options' words; EXPRESSION_TRANSLATION shows the correct expression's word and
 * the options' translations. The correct expression's audio can be played.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType12New extends TestType9 {

    public enum Mode {
        IMAGE_EXPRESSION,
        EXPRESSION_TRANSLATION
    }

    @FragmentArg
    Mode mode = Mode.IMAGE_EXPRESSION;

    @Override
    protected void bindQuestion() {
        ExpressionDTO expression = getCorrectExpression();
        if (mode == Mode.IMAGE_EXPRESSION) {
            showImage(expression.getImage().getUrl());
        } else {
            showQuestionText(expression.getExpression());
        }
        if (expression.getAudio() != null) {
            showAudio(expression.getAudio());
        }
    }

    @Override
    protected String getOptionText(TestOptionsDTO option) {
        return mode == Mode.IMAGE_EXPRESSION ? option.getExpression().getExpression() : option.getExpression().getTranslatedExpression();
    }

    @Override
    protected int getResultId() {
        return test.getId() != 0 ? test.getId() : getCorrectExpression().getId();
    }

    private ExpressionDTO getCorrectExpression() {
        for (TestOptionsDTO option : test.getTestOptions()) {
            if (option.isCorrect()) {
                return option.getExpression();
            }
        }
        return null;
    }
}
