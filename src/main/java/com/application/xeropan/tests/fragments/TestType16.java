/*
 * Runs a four-choice vocabulary test. The option marked correct supplies the question, its image
 * and its audio, and four switchable text buttons show the options in the other language. A tap on
 * a button highlights it through selectItem and records the pick in chosen and chosenView. The
 * check handler then grades that option, records the result, colours the pick green or red and
 * locks the buttons. The mode decides which language the question uses, translate swaps question
 * and buttons to the other language on each press, and button i always stands for test option i.
 */
package com.application.xeropan.tests.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.andexert.library.RippleView;
import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XeropanHelper;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType16Item;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EFragment(R.layout.test_type_16_layout)
public class TestType16 extends TestFragment {

    /**
     * Names which side the question shows: with ENGLISH_TRANSLATION the question shows
     * getExpression and the buttons getTranslatedExpression, and TRANSLATION_ENGLISH reverses
     * both.
     */
    public enum Mode {
        TRANSLATION_ENGLISH,
        ENGLISH_TRANSLATION
    }

    /**
     * Four option buttons in layout order; position i shows test option i, so the test must hold
     * at least as many options as there are buttons or get(i) fails.
     */
    @ViewsById({R.id.text01, R.id.text02, R.id.text03, R.id.text04})
    ArrayList<TextSwitcher> buttons;

    /**
     * Ripple wrappers matched to buttons by position; selectItem disables the one under the
     * current pick and enables the rest.
     */
    @ViewsById({R.id.rippleView1, R.id.rippleView2, R.id.rippleView3, R.id.rippleView4})
    ArrayList<RippleView> rippleViews;

    @ViewById
    Checker checker;

    @ViewById
    CardView cardBackground;

    @ViewById
    PercentRelativeLayout rootLayout;

    @ViewById
    TestDescription testDescription;

    @ViewById
    TextSwitcher question;

    @ViewById
    ImageView image;

    @ViewById
    FrameLayout frameLayoutImageContainer;


    /**
     * Read from the fragment arguments; stays ENGLISH_TRANSLATION when no mode is given.
     */
    @FragmentArg
    Mode mode = Mode.ENGLISH_TRANSLATION;
    /**
     * One-based position of the picked button; 0 means no pick yet, and then the check handler
     * grades nothing.
     */
    int chosen = 0;
    /**
     * The TextSwitcher that was tapped; it is recoloured after grading and kept white when
     * translate redraws the texts.
     */
    View chosenView = null;
    private static final int COLOR_CHANGE_ANIM_TIME = 100;
    private TestOptionsDTO correctItem;
    /**
     * Set on the first grading, so a second check press cannot add another result.
     */
    private boolean isChecked = false;
    /**
     * Tracks which language the question shows for translate; it starts false in
     * ENGLISH_TRANSLATION and true in TRANSLATION_ENGLISH.
     */
    private boolean showTranslated = false;

    /**
     * Only stores the test; the views are filled later by initMain.
     */
    public void bind(TestDTO test) {
        this.test = test;
    }

    /**
     * Builds the UI once views are bound, and only while the status is NO_CHECKED, so an already
     * graded test is not rebuilt. It hands the help container, test container and checker to the
     * base class. It fills the question from the correct option, loading that option's audio and
     * image. Each button then gets a view factory, in and out animations, its option text and a
     * click handler.
     */
    @AfterViews
    public void initMain() {
        this.testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        this.testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
        this.bottomButton = checker;
        this.checkerState = CheckerState.NEXT;

        if (getStatus().equals(TestStatus.NO_CHECKED)) {
            testDescription.setText(test, lesson);

            for (TestOptionsDTO dto : test.getTestOptions()) {
                if (dto.isCorrect()) {
                    correctItem = dto;
                    if (dto.getExpression().getAudio() != null) {
                        loadAudio(dto.getExpression().getAudio());
                    }
                    // A TextSwitcher needs a factory before setText can create its children; the
                    // question uses white text.
                    question.setFactory(new ViewSwitcher.ViewFactory() {
                        @Override
                        public View makeView() {
                            return createItemView(R.color.white);
                        }
                    });

                    question.setInAnimation(getContext(), R.anim.image_switcher_in);
                    question.setOutAnimation(getContext(), R.anim.image_switcher_out);
                    if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
                        showTranslated = false;
                        checker.changeTranslateText(TranslateState.TRANSLATE);
                        question.setText(correctItem.getExpression().getExpression());
                    } else {
                        showTranslated = true;
                        checker.changeTranslateText(TranslateState.TRANSLATE);
                        question.setText(correctItem.getExpression().getTranslatedExpression());
                    }

                    // The image loads asynchronously, so the card is sized only in the completion
                    // callback.
                    UiUtils.displayImage(dto.getExpression().getImage().getUrl(), image, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The fragment may have lost its view by the time loading completes,
                            // and then the card is left alone. Otherwise the card becomes a square
                            // of 65% of the container width, so 400 px gives 260 by 260.
                            if (getView() != null) {
                                cardBackground.getLayoutParams().width = (int) (frameLayoutImageContainer.getMeasuredWidth() * 0.65f);
                                cardBackground.getLayoutParams().height = (int) (frameLayoutImageContainer.getMeasuredWidth() * 0.65f);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }

            for (final TextSwitcher b : buttons) {
                b.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        return createItemView(R.color.testGrey2);
                    }
                });

                b.setInAnimation(getContext(), R.anim.image_switcher_in);
                b.setOutAnimation(getContext(), R.anim.image_switcher_out);
                // Buttons show the language opposite to the question.
                if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
                    b.setText(test.getTestOptions().get(buttons.indexOf(b)).getExpression().getTranslatedExpression());
                } else {
                    b.setText(test.getTestOptions().get(buttons.indexOf(b)).getExpression().getExpression());
                }
                // indexOf(b) gives the button's position: selectItem gets it zero-based and chosen
                // stores it plus one, so the third button gives 2 and 3.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(buttons.indexOf(b));
                        chosen = buttons.indexOf(b) + 1;
                        chosenView = v;
                        checker.upAnim();
                    }
                });
            }
        }
    }

    /**
     * Builds one switcher child that is centred, full width and has its text auto-shrunk between
     * text_tiny and the button text size; colorRes is a colour resource id resolved here.
     */
    private View createItemView(int colorRes) {
        TestType16Item t = new TestType16Item(getContext(), null, R.style.TestType16Buttons);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        t.setTextColor(getResources().getColor(colorRes));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestType16_button_text_size));
        t.setLayoutParams(params);
        t.setGravity(Gravity.CENTER);
        t.setMinTextSize(getResources().getDimension(R.dimen.text_tiny));
        t.setMaxTextSize(getResources().getDimension(R.dimen.TestType16_button_text_size));
        t.resizeText();
        return t;
    }

    @Override
    public boolean fragmentIsVisible() {
        return getUserVisibleHint();
    }

    @Click(R.id.next)
    public void next() {
        handleNextButtonClick();
    }


    /**
     * Grades the picked option once. A correct pick sets status CORRECT and plays the option's
     * audio when it has any. A wrong pick sets INCORRECT_NO_FIXED and triggers an
     * ActivateCorrectAnswerEvent on the service bus. Either way the result is added with the
     * option's expression id, and the tapped view turns green or red.
     */
    @Click(R.id.check)
    public void onClickCheck() {
        if (!isChecked) {
            if (chosen > 0) {
                isChecked = true;
                notifyBottomBarGrammarAvailability();
                checker.setCheckerToShowTranslate();
                // chosen is one-based, so chosen - 1 is the option index.
                if (test.getTestOptions().get(chosen - 1).isCorrect()) {
                    setStatus(TestStatus.CORRECT);
                    addTestResult(true, test.getTestOptions().get(chosen - 1).getExpression().getId());
                    if (test.getTestOptions().get(chosen - 1).getExpression().getAudio() != null) {
                        playCorrectAudio(test.getTestOptions().get(chosen - 1).getExpression().getAudio());
                    }
                } else {
                    ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
                    setStatus(TestStatus.INCORRECT_NO_FIXED);
                    addTestResult(false, test.getTestOptions().get(chosen - 1).getExpression().getId());
                }

                XeropanHelper.setBackground(chosenView, new ColorDrawable(
                        test.getTestOptions().get(chosen - 1).isCorrect() ? getResources().getColor(R.color.xeropanCheckGreen) : getResources().getColor(R.color.xeropanIgnoreRed)
                ));
                for (RippleView r : rippleViews) {
                    r.setOnClickListener(null);
                }
            }
        }
        // These steps run on every press, whether or not grading happened: ripples and buttons
        // stop taking taps and the test is marked solved.
        for (RippleView r : rippleViews) {
            r.setEnabled(false);
        }
        for (TextSwitcher b : buttons) {
            b.setOnClickListener(null);
        }
        setSolved(true);

    }

    /**
     * Finds the first option marked correct and fades the button at the same position to green
     * with white text over 100 ms.
     */
    @Override
    @UiThread
    public void showCorrectAnswer() {
        int i = 0;
        for (TestOptionsDTO opt : test.getTestOptions()) {
            if (opt.isCorrect()) {
                setStatus(TestStatus.INCORRECT_FIXED);
                AnimationHelper.drawableChangeAnim(buttons.get(i), new ColorDrawable(getResources().getColor(R.color.xeropanCheckGreen)), COLOR_CHANGE_ANIM_TIME);
                ((TestType16Item) buttons.get(i).getCurrentView()).setTextColor(Color.WHITE);
                break;
            }
            i++;
        }
    }

    /**
     * Highlights button index in blue with white text and disables its ripple. Every other button
     * is reset to the bordered grey look with its ripple enabled, so a new pick clears the old
     * one.
     */
    @UiThread
    public void selectItem(int index) {
        for (TextSwitcher b : buttons) {
            if (buttons.indexOf(b) == index) {
                AnimationHelper.drawableChangeAnim(b, new ColorDrawable(getResources().getColor(R.color.testBlue)), COLOR_CHANGE_ANIM_TIME);
                ((TestType16Item) b.getCurrentView()).setTextColor(Color.WHITE);
                rippleViews.get(buttons.indexOf(b)).setEnabled(false);
            } else {
                b.setBackgroundResource(R.drawable.test_border);
                ((TestType16Item) b.getCurrentView()).setTextColor(getResources().getColor(R.color.testGrey2));
                rippleViews.get(buttons.indexOf(b)).setEnabled(true);
            }
        }
    }

    public void loadAudio(AssetDTO asset) {
        getAudioManager().loadAudio(asset);
    }

    public void playCorrectAudio(AssetDTO asset) {
        getAudioManager().play(asset, null);
    }

    /**
     * Drops listeners, the button list and child views, then tries to null public fields by
     * reflection, and any exception there is swallowed. After this buttons is null, so methods
     * that loop over it must not run.
     */
    @Override
    public void clear() {
        super.clear();
        if (checker != null) {
            checker.clear();
        }
        if (buttons != null) {
            for (TextSwitcher b : buttons) {
                b.setOnClickListener(null);
            }
            buttons.clear();
            buttons = null;
        }
        chosenView = null;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        try {
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                field.set(this, null);
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Swaps question and buttons between the two languages on each press; t says whether the
     * question shows its other side, and the buttons get the opposite. In ENGLISH_TRANSLATION the
     * first press has showTranslated false, so t is true. The question then shows
     * getTranslatedExpression and the buttons getExpression, and showTranslated becomes true, so
     * the next press restores the start. In TRANSLATION_ENGLISH t equals showTranslated, which
     * starts true and gives the same swap.
     */
    @Click(R.id.correction)
    public void translate() {
        boolean t = showTranslated;
        if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
            t = !showTranslated;
        }
        showTranslationsForButton(question, correctItem.getExpression(), t);
        for (TextSwitcher b : buttons) {

            showTranslationsForButton(b, this.test.getTestOptions().get(buttons.indexOf(b)).getExpression(), !t);
        }

        // The label reads ORIGINAL while the swapped texts are shown and TRANSLATE otherwise.
        if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
            if (t) {
                checker.changeTranslateText(TranslateState.ORIGINAL);
            } else {
                checker.changeTranslateText(TranslateState.TRANSLATE);
            }
        } else {
            if (t) {
                checker.changeTranslateText(TranslateState.ORIGINAL);
            } else {
                checker.changeTranslateText(TranslateState.TRANSLATE);
            }
        }

        showTranslated = !showTranslated;
    }

    /**
     * With bShowTranslate false this writes the side of dto that the question shows at start for
     * the mode, and with true the other side.
     */
    protected void showTranslationsForButton(TextSwitcher button, ExpressionDTO dto, boolean bShowTranslate) {
        if (!bShowTranslate) {//original
            if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
                button.setText(dto.getExpression());
            } else {
                button.setText(dto.getTranslatedExpression());
            }
        } else {//translated
            if (mode.equals(Mode.ENGLISH_TRANSLATION)) {
                button.setText(dto.getTranslatedExpression());
            } else {
                button.setText(dto.getExpression());
            }
        }

        // Text colour is set again because the switcher now shows a new child: white for the
        // question and the picked button, grey for the rest.
        if (button.equals(question)) {
            ((TestType16Item) button.getCurrentView()).setTextColor(Color.WHITE);
        } else if (button.equals(chosenView)) {
            ((TestType16Item) button.getCurrentView()).setTextColor(Color.WHITE);
        } else {
            ((TestType16Item) button.getCurrentView()).setTextColor(getResources().getColor(R.color.testGrey2));
        }
    }

    @Override
    public void testDescriptionDown() {
        testDescription.downAnim();
    }
}
