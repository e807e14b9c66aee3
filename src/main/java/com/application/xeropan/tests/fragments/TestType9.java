/*
 * The multiple-choice lesson page on top of TestFragment. After the views are injected, initMain
 * wires the inherited container and bottom-button fields and, for an unchecked test, binds the
 * description, question and answers. Subclasses replace bindQuestion, bindAnswers, getOptionText,
 * isAnswered, evaluateAnswer or getResultId. Taps edit the chosen index list, which refreshOptions
 * redraws; check evaluates, records the result and marks the page solved, and showCorrectAnswer
 * later highlights the right options.
 */
package com.application.xeropan.tests.fragments;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Multiple choice: a question (the test's picture and audio, if it has them) and its options; the
 * user marks every correct option and checks. With a single correct option a tap moves the mark.
 * The answer is right when exactly the correct options are marked.
 * Other exercises of the same shape (question, answer, check) build on this one and change the
 * question, the answer texts or how the answer is given.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType9 extends TestFragment {

    @ViewById
    TestDescription testDescription;
    @ViewById
    Checker checker;
    @ViewById
    ImageView questionImage;
    @ViewById
    ImageView playAudio;
    @ViewById
    TextView questionText;
    @ViewById
    LinearLayout optionsContainer;
    @ViewById
    EditText answerInput;
    @ViewById
    TextView resultText;

    /**
     * Kept in the same order as test.getTestOptions(), so index i names the same option here, in
     * chosen and in the test.
     */
    List<TextView> optionViews = new ArrayList<>();
    /**
     * Holds the indices of the marked options as boxed Integers, which is why removal must pass an
     * Integer object.
     */
    List<Integer> chosen = new ArrayList<>();

    @Override
    public boolean fragmentIsVisible() {
        // Visibility here comes from the pager's user-visible hint, not from whether the view is
        // on screen.
        return getUserVisibleHint();
    }

    @AfterViews
    public void initMain() {
        testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
        // The Checker doubles as the base class's bottom button.
        bottomButton = checker;
        checkerState = CheckerState.NEXT;

        // The debug MemoryTestActivity hosts the fragment without a test: the page then stays empty.
        if (test != null && getStatus().equals(TestStatus.NO_CHECKED)) {
            // Binding happens only while the status is NO_CHECKED; once checked, a rebuilt view
            // gets no question or options from here.
            testDescription.setText(test, lesson);
            bindQuestion();
            bindAnswers();
        }
    }

    protected void bindQuestion() {
        // Both parts are optional, and each view is revealed only when its asset exists.
        if (test.getImage() != null) {
            showImage(test.getImage().getUrl());
        }
        if (test.getAudio() != null) {
            showAudio(test.getAudio());
        }
    }

    protected void bindAnswers() {
        for (int i = 0; i < test.getTestOptions().size(); i++) {
            // The click listener needs a final copy of the loop position.
            final int index = i;
            TextView optionView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.gap_mini));
            optionView.setLayoutParams(params);
            optionView.setGravity(Gravity.CENTER);
            optionView.setPadding(0, (int) getResources().getDimension(R.dimen.gap_normal), 0, (int) getResources().getDimension(R.dimen.gap_normal));
            optionView.setText(getOptionText(test.getTestOptions().get(i)));
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(index);
                }
            });
            optionViews.add(optionView);
            optionsContainer.addView(optionView);
        }
        // Gives every option its initial look; chosen starts empty, so each gets the border and
        // grey text.
        refreshOptions();
    }

    protected String getOptionText(TestOptionsDTO option) {
        return option.getText();
    }

    protected void showImage(String url) {
        questionImage.setVisibility(View.VISIBLE);
        UiUtils.displayImage(url, questionImage, UiUtils.ImageOption.RECTANGLE);
    }

    protected void showAudio(final AssetDTO audio) {
        playAudio.setVisibility(View.VISIBLE);
        // Loading up front means the play button only has to play. Each tap plays the same
        // captured AssetDTO.
        getAudioManager().loadAudio(audio);
        playAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAudioManager().play(audio, null);
            }
        });
    }

    protected void showQuestionText(String text) {
        questionText.setVisibility(View.VISIBLE);
        questionText.setText(text);
    }

    void selectOption(int index) {
        // A second tap on a marked option unmarks it.
        if (chosen.contains(index)) {
            // The cast selects remove(Object). With chosen [3], remove(3) would instead treat 3 as
            // a position and throw.
            chosen.remove((Integer) index);
        } else {
            // With exactly one correct option the mark moves: tapping option 2 while 0 is marked
            // leaves [2]. With zero or several correct options, marks accumulate.
            if (getCorrectCount() == 1) {
                chosen.clear();
            }
            chosen.add(index);
        }
        refreshOptions();
        // Raises the check button after any change that leaves a mark; unmarking the last one does
        // not lower it.
        if (isAnswered()) {
            checker.upAnim();
        }
    }

    private void refreshOptions() {
        for (int i = 0; i < optionViews.size(); i++) {
            boolean isChosen = chosen.contains(i);
            optionViews.get(i).setBackgroundResource(isChosen ? R.color.testBlue : R.drawable.test_border);
            optionViews.get(i).setTextColor(isChosen ? Color.WHITE : getResources().getColor(R.color.testGrey2));
        }
    }

    /**
     * Recounted on each tap from the test's options.
     */
    private int getCorrectCount() {
        int count = 0;
        for (TestOptionsDTO option : test.getTestOptions()) {
            if (option.isCorrect()) {
                count++;
            }
        }
        return count;
    }

    protected boolean isAnswered() {
        return !chosen.isEmpty();
    }

    /**
     * Colours the marked options by their own correctness and tells whether the answer is right.
     */
    protected boolean evaluateAnswer() {
        // Every option is compared, so a missed correct option fails the answer just as a wrong
        // mark does. For example, correct {0,2} with marks {0} is wrong, yet only option 0 turns
        // green, because only marked options are coloured.
        boolean correct = true;
        for (int i = 0; i < optionViews.size(); i++) {
            boolean optionCorrect = test.getTestOptions().get(i).isCorrect();
            if (optionCorrect != chosen.contains(i)) {
                correct = false;
            }
            if (chosen.contains(i)) {
                markOption(i, optionCorrect ? R.color.xeropanCheckGreen : R.color.xeropanIgnoreRed);
            }
            // Removing the listeners locks the options once the answer is checked.
            optionViews.get(i).setOnClickListener(null);
        }
        return correct;
    }

    private void markOption(int index, int colorRes) {
        optionViews.get(index).setBackgroundResource(colorRes);
        optionViews.get(index).setTextColor(Color.WHITE);
    }

    /**
     * A lesson test is reported under its own id, a word test under its expression's.
     */
    protected int getResultId() {
        // A test id of 0 counts as no id of its own.
        return test.getId() != 0 ? test.getId() : test.getExpression().getId();
    }

    @Click(R.id.check)
    public void check() {
        // Without a mark, or in subclasses without text, the tap is ignored and nothing is
        // recorded.
        if (!isAnswered()) {
            return;
        }
        notifyBottomBarGrammarAvailability();
        // evaluateAnswer colours and locks the answer, so it runs once per check, before the
        // checker shows its next button.
        boolean correct = evaluateAnswer();
        checker.showNext();
        if (correct) {
            setStatus(TestStatus.CORRECT);
            addTestResult(true, getResultId());
        } else {
            // A wrong answer posts an ActivateCorrectAnswerEvent on the bus, and its status stays
            // INCORRECT_NO_FIXED until showCorrectAnswer sets INCORRECT_FIXED.
            ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
            setStatus(TestStatus.INCORRECT_NO_FIXED);
            addTestResult(false, getResultId());
        }
        // Solved is set for both outcomes; TestType8 and TestType14 read it to stop replaying
        // audio.
        setSolved(true);
    }

    @Override
    @UiThread
    public void showCorrectAnswer() {
        // The annotation puts this on the UI thread. Only correct options are repainted, so a
        // wrongly marked option keeps its red from evaluateAnswer.
        for (int i = 0; i < optionViews.size(); i++) {
            if (test.getTestOptions().get(i).isCorrect()) {
                markOption(i, R.color.xeropanCheckGreen);
            }
        }
        setStatus(TestStatus.INCORRECT_FIXED);
    }

    @Click(R.id.next)
    public void next() {
        handleNextButtonClick();
    }

    @Override
    public void testDescriptionDown() {
        // Guarded because this can run when no description view is bound.
        if (testDescription != null) {
            testDescription.downAnim();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (checker != null) {
            checker.clear();
        }
        // The anonymous listeners refer back to this fragment, so they are detached and the list
        // emptied.
        for (TextView optionView : optionViews) {
            optionView.setOnClickListener(null);
        }
        optionViews.clear();
        if (playAudio != null) {
            playAudio.setOnClickListener(null);
        }
    }
}
