/*
 * Replaces TestType9's option list with a free-text input. bindAnswers reveals and watches the
 * input, while isAnswered and evaluateAnswer compare normalised text with the accepted answers;
 * the inherited check drives the flow. Once checked, the input is disabled and swapped for a
 * coloured result label showing either the typed text or the first accepted answer.
 */
package com.application.xeropan.tests.fragments;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.TestOptionsDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;

/**
 * Write the answer: the task is the test's description (with its picture and audio, if any) and
 * the user types the answer. The correct options are the accepted answers; case, surrounding
 * spaces and closing punctuation do not count.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType5 extends TestType9 {

    @Override
    protected void bindAnswers() {
        answerInput.setVisibility(View.VISIBLE);
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Raises the check button whenever the normalised text is non-empty. Nothing here
                // lowers it when the text is deleted.
                if (isAnswered()) {
                    checker.upAnim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Subclasses override this. showCorrectAnswer shows the first entry, so at least one answer
     * must be accepted and the order matters.
     */
    protected List<String> getAcceptedAnswers() {
        List<String> answers = new ArrayList<>();
        for (TestOptionsDTO option : test.getTestOptions()) {
            if (option.isCorrect()) {
                answers.add(option.getText());
            }
        }
        return answers;
    }

    @Override
    protected boolean isAnswered() {
        // Input that normalises to empty, such as "  ?! ", does not count as an answer.
        return !normalize(answerInput.getText().toString()).isEmpty();
    }

    @Override
    protected boolean evaluateAnswer() {
        String answer = answerInput.getText().toString();
        boolean correct = false;
        for (String accepted : getAcceptedAnswers()) {
            // Both sides are normalised the same way, so a typed " the  cat" matches "The cat.".
            // The loop goes on after a match, but the result stays true.
            if (normalize(accepted).equals(normalize(answer))) {
                correct = true;
            }
        }
        // Disabling stops further typing. showResult then hides the input and shows the raw typed
        // text, not its normalised form.
        answerInput.setEnabled(false);
        showResult(answer, correct ? R.color.xeropanCheckGreen : R.color.xeropanIgnoreRed);
        return correct;
    }

    @Override
    public void showCorrectAnswer() {
        // The correction reuses the result label and shows the first accepted answer in green.
        showResult(getAcceptedAnswers().get(0), R.color.xeropanCheckGreen);
        setStatus(TestStatus.INCORRECT_FIXED);
    }

    private void showResult(String text, int colorRes) {
        answerInput.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(text);
        resultText.setBackgroundResource(colorRes);
        resultText.setTextColor(Color.WHITE);
    }

    private String normalize(String text) {
        // The steps run in order: trim, collapse whitespace runs to one space, strip trailing . !
        // or ?, then lowercase with Locale.ROOT so the device language does not change the result.
        // For example, "Hello,  World!! " becomes "hello, world".
        return text.trim().replaceAll("\\s+", " ").replaceAll("[.!?]+$", "").toLowerCase(Locale.ROOT);
    }
}
