/*
 * Fills TestType5's question with the expression's translated text and, when present, its picture.
 * The only accepted typed answer is the expression itself, compared after TestType5's
 * normalisation.
 */
package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Translate: the expression's translation and picture are shown and the user writes the
 * expression.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType15 extends TestType5 {

    @Override
    protected void bindQuestion() {
        showQuestionText(test.getExpression().getTranslatedExpression());
        // Without an image, showImage is not called and the question is the text alone.
        if (test.getExpression().getImage() != null) {
            showImage(test.getExpression().getImage().getUrl());
        }
    }

    @Override
    protected List<String> getAcceptedAnswers() {
        return Collections.singletonList(test.getExpression().getExpression());
    }
}
