/*
 * Runs a three-option choice test. initMain fills three cards from the first three test options
 * and sizes them. Tapping a card stores its 1-based number in chosen and highlights it. check()
 * compares that number with the position of the first correct option, colors the cards, records
 * the result and marks the test solved. showCorrectAnswer paints the first correct card green.
 * Both methods find cards and texts by resolving names such as "linearLayout" plus a number as
 * resource ids, so ids 1 to 3 must follow the option order.
 */
package com.application.xeropan.tests.fragments;

import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;
import com.balysv.materialripple.MaterialRippleLayout;

import java.lang.reflect.Field;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.test_type_2_layout)
public class TestType2 extends TestFragment {

    @ViewById
    PercentRelativeLayout rootLayout;

    @ViewById
    AppCompatTextView textView1;

    @ViewById
    AppCompatTextView textView2;

    @ViewById
    AppCompatTextView textView3;

    @ViewById
    LinearLayout container;

    @ViewById
    RelativeLayout item1Main;

    @ViewById
    RelativeLayout item2Main;

    @ViewById
    RelativeLayout item3Main;

    @ViewById
    CardView linearLayout1;

    @ViewById
    CardView linearLayout2;

    @ViewById
    CardView linearLayout3;

    @ViewById
    MaterialRippleLayout rippleView1;

    @ViewById
    MaterialRippleLayout rippleView2;

    @ViewById
    MaterialRippleLayout rippleView3;

    @ViewById
    Checker checker;

    @ViewById
    TestDescription testDescription;

    @ViewById
    LinearLayout check;

    boolean run = false;

    /**
     * Number of the card last tapped, 1 to 3; stays 0 until a card is tapped.
     */
    int chosen = 0;

    public TestType2() {
    }

    /**
     * Sets the test directly, without going through the arguments bundle.
     */
    public void bind(TestDTO test) {
        this.test = test;
    }

    @AfterViews
    public void initMain() {

        testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);

        // The checker view acts as the parent's bottom button, starting in the NEXT state.
        bottomButton = checker;
        checkerState = CheckerState.NEXT;

        // Content is filled and tap listeners attached only while the test is unchecked; for any
        // other status the views stay as inflated.
        if(getStatus().equals(TestStatus.NO_CHECKED)) {
            testDescription.setText(test,lesson);

            // Sizes are fractions of what UiUtils reports. For a width of 1080 the container gets
            // 594; for a height of 1920 each item gets 288.
            container.getLayoutParams().width = (int) (0.55 * UiUtils.getWidth(getView().getContext()));
            // Needs at least three options: options 0, 1 and 2 go into cards 1, 2 and 3.
            textView1.setText(test.getTestOptions().get(0).getText());
            item1Main.getLayoutParams().height = (int) (0.15 * UiUtils.getHeight(getView().getContext()));
            item1Main.requestLayout();
            textView2.setText(test.getTestOptions().get(1).getText());
            item2Main.getLayoutParams().height = (int) (0.15 * UiUtils.getHeight(getView().getContext()));
            item2Main.requestLayout();
            textView3.setText(test.getTestOptions().get(2).getText());
            item3Main.getLayoutParams().height = (int) (0.15 * UiUtils.getHeight(getView().getContext()));
            item3Main.requestLayout();

            // Each listener records its card number and paints that card blue and flat with white
            // text. It resets the other two cards to white with elevation 5 and grey text, then
            // runs checker.upAnim().
            rippleView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(1);
                    linearLayout1.setCardBackgroundColor(getResources().getColor(R.color.testBlue));
                    linearLayout1.setCardElevation(0f);
                    linearLayout2.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout3.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout2.setCardElevation(5f);
                    linearLayout3.setCardElevation(5f);
                    textView2.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView3.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView1.setTextColor(getResources().getColor(R.color.white));
                    checker.upAnim();
                }
            });
            rippleView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(2);
                    linearLayout2.setCardBackgroundColor(getResources().getColor(R.color.testBlue));
                    linearLayout2.setCardElevation(0f);
                    linearLayout1.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout3.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout1.setCardElevation(5f);
                    linearLayout3.setCardElevation(5f);
                    textView1.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView3.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView2.setTextColor(getResources().getColor(R.color.white));
                    checker.upAnim();
                }
            });
            rippleView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(3);
                    linearLayout3.setCardBackgroundColor(getResources().getColor(R.color.testBlue));
                    linearLayout3.setCardElevation(0f);
                    linearLayout2.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout1.setCardBackgroundColor(getResources().getColor(R.color.white));
                    linearLayout2.setCardElevation(5f);
                    linearLayout1.setCardElevation(5f);
                    textView2.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView1.setTextColor(getResources().getColor(R.color.testGrey2));
                    textView3.setTextColor(getResources().getColor(R.color.white));
                    checker.upAnim();
                }
            });
        }

    }
    @Override
    public boolean fragmentIsVisible() {
        return getUserVisibleHint();
    }

    @Click(R.id.next)
    public void next() {
        handleNextButtonClick();
    }

    @Override
    @UiThread
    public void showCorrectAnswer() {
        // n steps past each incorrect option until the first correct one. For options [wrong,
        // right, wrong] it stops at 2, so textView2 and linearLayout2 turn green and the status
        // becomes INCORRECT_FIXED. If no option is correct, nothing changes.
        int n = 1;

        for(TestOptionsDTO ops : test.getTestOptions()) {
            if(ops.isCorrect() == false) {
                n++;
            } else {
                TextView textView = (TextView) getView().findViewById(getResources().getIdentifier("textView"+n, "id", getActivity().getPackageName()));
                CardView linearLayout = (CardView) getView().findViewById(getResources().getIdentifier("linearLayout"+n, "id", getActivity().getPackageName()));
                linearLayout.setCardBackgroundColor(getResources().getColor(R.color.xeropanCheckGreen));
                linearLayout.setCardElevation(0f);
                textView.setTextColor(Color.WHITE);
                setStatus(TestStatus.INCORRECT_FIXED);
                break;
            }
        }
    }

    @Click(R.id.check)
    public void check() {

        notifyBottomBarGrammarAvailability();

        // Disabling the ripples stops further taps from changing chosen or the colors once the
        // answer is checked.
        rippleView1.setEnabled(false);
        rippleView2.setEnabled(false);
        rippleView3.setEnabled(false);
        linearLayout1.setOnClickListener(null);
        linearLayout2.setOnClickListener(null);
        linearLayout3.setOnClickListener(null);

        // 1-based position of the correct option
        int n = 1;

        for(TestOptionsDTO ops : test.getTestOptions()) {
            if(ops.isCorrect() == false) {
                n++;
            } else {
                break;
            }
        }

        // Cards 1 to 3 other than the chosen one are greyed and flattened with white text,
        // including the correct card when it was not picked.
        for(int i = 1 ; i < 4 ; i++) {
            if(i != chosen) {
                // These name lookups assume chosen is 1 to 3, as set by the tap listeners.
                CardView linearLayout = (CardView) getView().findViewById(getResources().getIdentifier("linearLayout" + i, "id", getActivity().getPackageName()));
                linearLayout.setCardBackgroundColor(getResources().getColor(R.color.simpleGray));
                linearLayout.setCardElevation(0f);
                TextView textView = (TextView) getView().findViewById(getResources().getIdentifier("textView"+i, "id", getActivity().getPackageName()));
                textView.setTextColor(Color.WHITE);
            }
        }

        checker.showNext();

        // Correct when the picked card number equals the correct option's position, e.g. chosen 2
        // with options [wrong, right, wrong].
        if(n==chosen) {
            CardView linearLayout = (CardView) getView().findViewById(getResources().getIdentifier("linearLayout" + chosen, "id", getActivity().getPackageName()));
            TextView textView = (TextView) getView().findViewById(getResources().getIdentifier("textView"+chosen, "id", getActivity().getPackageName()));
            linearLayout.setCardBackgroundColor(getResources().getColor(R.color.xeropanCheckGreen));
            linearLayout.setCardElevation(0f);
            textView.setTextColor(Color.WHITE);

            setStatus(TestStatus.CORRECT);
            addTestResult(true, test.getId());

        } else {

            // On a wrong pick the event is posted first, then only the chosen card turns red, and
            // the result is recorded as false.
            ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
            CardView linearLayout = (CardView) getView().findViewById(getResources().getIdentifier("linearLayout"+chosen, "id", getActivity().getPackageName()));
            TextView textView = (TextView) getView().findViewById(getResources().getIdentifier("textView" + chosen, "id", getActivity().getPackageName()));
            linearLayout.setCardBackgroundColor(getResources().getColor(R.color.xeropanIgnoreRed));
            linearLayout.setCardElevation(0f);
            textView.setTextColor(Color.WHITE);

            setStatus(TestStatus.INCORRECT_NO_FIXED);
            addTestResult(false, test.getId());

        }

        // Set on both paths, after the result has been recorded.
        setSolved(true);

    }

    /**
     * Only records the number; the tap listeners do the coloring.
     */
    public void itemClick(int n) {
        chosen = n;
    }

    @Override
    public void testDescriptionDown() {
        testDescription.downAnim();
    }

    @Override
    public void clear() {
        super.clear();
        // Null checks cover clear() running after the view fields have been dropped.
        if(checker != null) checker.clear();
        if(linearLayout1 != null) linearLayout1.setOnClickListener(null);
        if(linearLayout2 != null) linearLayout2.setOnClickListener(null);
        if(linearLayout3 != null) linearLayout3.setOnClickListener(null);
        if(rootLayout != null) rootLayout.removeAllViews();
        // release public field references
        try {
            // Every public field that getFields returns, inherited ones included, is set to null.
            // The first exception is printed and ends the loop, so later fields keep their values.
            Field[] fields = this.getClass().getFields();
            for(Field field : fields)
                field.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

}
