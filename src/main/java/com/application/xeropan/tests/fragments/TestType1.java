/*
 * Runs a pairing exercise: options with an even order become fixed prompts in upper rows, and
 * options with an odd order become draggable answers in a lower row. An answer belongs beside the
 * prompt whose order is one lower. initMain builds both rows. setUserVisibleHint attaches or
 * removes the touch and drag listeners. Answers move either by dragging, handled by
 * MyDragListener, or by tapping, where dropUpOrDown flies a copy there with crossAnimation. After
 * each move isResolved decides whether the check button is enabled, and checkCurrentTest grades
 * the rows. The listeners and animations share isRun, dropAnim and startLinearLayout, so they
 * follow one gesture at a time.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XeropanHelper;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType1DropSpot;
import com.application.xeropan.tests.view.TestType1Item;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.test_type_1_layout)
public class TestType1 extends TestFragment {

    /**
     * Check button: isResolved switches its enabled state and background, and clicking it runs
     * checkCurrentTest.
     */
    @ViewById
    LinearLayout check;
    @ViewById
    PercentRelativeLayout rootLayout;
    @ViewById
    Checker checker;
    /**
     * Container of prompt rows. In each row, child 0 is the prompt and child 1, once placed, is
     * the answer.
     */
    @ViewById
    TestType1DropSpot upperLinearLayout;
    /**
     * Container of single-answer spots. A spot counts as booked while it holds an answer or one is
     * on its way there.
     */
    @ViewById
    TestType1DropSpot lowerLinearLayout;
    @ViewById
    TestDescription testDescription;
    @ViewById
    TestHelpContainerView helpTextContainer;

    /**
     * Spot that held the answer when the press began. ACTION_DOWN sets it, the drop logic reads it
     * and ACTION_DRAG_ENDED clears it.
     */
    TestType1DropSpot startLinearLayout;
    /**
     * Prompt rows in creation order. The row click handler pairs index i here with index i of
     * lowerLinearLayoutViews.
     */
    ArrayList<TestType1DropSpot> upperLinearLayoutViews = new ArrayList<>();
    ArrayList<TestType1DropSpot> lowerLinearLayoutViews = new ArrayList<>();
    /**
     * Only answers are added here, in the odd-order branch, so prompts never receive a touch
     * listener and cannot be dragged.
     */
    ArrayList<TestType1Item> touchAbleTestItems = new ArrayList<>();
    /**
     * Row height, 5.8% of the screen height: a 1920 px screen gives 111 px.
     */
    private int itemHeight;

    boolean isRun = false;
    /**
     * True from the moment drop books a target until crossAnimation ends or is cancelled. While it
     * is true, ACTION_DRAG_ENDED leaves the answer's visibility to the animation.
     */
    boolean dropAnim = false;
    /**
     * Guards setUserVisibleHint, which may arrive before the views are injected.
     */
    boolean afterView = false;
    /**
     * Set when a swap happens during a drag and cleared on ACTION_DRAG_ENDED.
     */
    boolean swapped = false;

    /**
     * Width each answer had after its first layout, keyed by the item view. wrapAnimation restores
     * this width when an answer goes back to the lower row.
     */
    protected HashMap<View, Integer> initiallyMeasuredWidth = new HashMap<>();


    /**
     * Must run before initMain, which reads test to build the board.
     */
    public void bind(TestDTO test) {
        this.test = test;
    }

    /**
     * Uses the user-visible hint as the visibility answer.
     */
    @Override
    public boolean fragmentIsVisible() {
        return this.getUserVisibleHint();
    }

    /**
     * Wires the base class containers and button. It builds the board only for a test that has not
     * been checked, then sets afterView so later visibility changes can attach or remove
     * listeners.
     */
    @AfterViews
    public void initMain() {
        testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
        bottomButton = checker;
        checkerState = CheckerState.NEXT;
        itemHeight = (int) (UiUtils.getHeight(getActivity()) * 0.058);

        // A test whose status is not NO_CHECKED keeps an empty board here, yet afterView is still
        // set below.
        if(getStatus().equals(TestStatus.NO_CHECKED))  {
            testDescription.setText(test, lesson);
            // Hold the first even-order and first odd-order option found after each shuffle.
            TestOptionsDTO firstVariation = new TestOptionsDTO();
            TestOptionsDTO secondVariation = new TestOptionsDTO();

            // Shuffle until the first odd option is not the pair of the first even option
            while (true) {
                // Example with orders 0 to 3: the sequence 2,3,0,1 finds 2 and 3, a matching pair,
                // so it shuffles again; 3,0,2,1 finds 0 and 3 and stops. With two options or fewer
                // the loop stops after one shuffle, because with orders 0 and 1 the pair would
                // always match.
                Collections.shuffle(test.getTestOptions());

                for (TestOptionsDTO o : test.getTestOptions()) {
                    if (o.getOrder() % 2 == 0) {
                        firstVariation = o;
                        break;
                    }
                }
                for (TestOptionsDTO o : test.getTestOptions()) {
                    if (o.getOrder() % 2 != 0) {
                        secondVariation = o;
                        break;
                    }
                }

                if (firstVariation.getOrder() + 1 != secondVariation.getOrder() || test.getTestOptions().size() <= 2){
                    break;
                }
            }

            // The shuffled order sets the order of the rows in both containers.
            for (TestOptionsDTO o : test.getTestOptions()) {
                // Lower spots wrap their answer, while upper rows get a fixed 70% of the screen
                // width. Both get a bottom margin of 1.3% of the screen height, for example 25 px
                // on a 1920 px screen.
                LinearLayout.LayoutParams halfLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
                halfLayoutParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                halfLayoutParams.gravity = Gravity.CENTER;
                LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams((int) (UiUtils.getWidth(getActivity()) * 0.7), itemHeight);
                parentLayoutParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                parentLayoutParams.gravity = Gravity.CENTER;
                LinearLayout.LayoutParams textLayoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);

                TestType1Item testType1Item = new TestType1Item(getActivity());

                testType1Item.getTextView().setText(o.getText());

                final TestType1Item finalTestType1Item = testType1Item;
                // After the first layout, the answer's wrap-content width is fixed as an explicit
                // width and remembered for wrapAnimation. The listener removes itself so later
                // layouts leave that width alone.
                finalTestType1Item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        XActivity.removeOnGlobalLayoutListener(finalTestType1Item, this);
                        int measuredWidth = finalTestType1Item.getMeasuredWidth();
                        initiallyMeasuredWidth.put(finalTestType1Item, measuredWidth);
                        LinearLayout.LayoutParams halfLayoutParams = new LinearLayout.LayoutParams(measuredWidth, itemHeight);
                        finalTestType1Item.setLayoutParams(halfLayoutParams);
                    }
                });

                // The order is copied onto the item so grading and showCorrectAnswer can compare
                // orders from the views alone.
                testType1Item.order = o.getOrder();
                testType1Item.getTextView().setLayoutParams(textLayoutParams);
                testType1Item.setGravity(Gravity.CENTER);
                testType1Item.getTextView().setTextColor(getResources().getColor(R.color.xeropanLightGrey));
                testType1Item.getTextView().setGravity(Gravity.CENTER);

                // Even orders become prompts, each in its own row. The row starts unbooked because
                // it still lacks an answer.
                if (o.getOrder() % 2 == 0) {
                    TestType1DropSpot parentOfTestType = new TestType1DropSpot(getActivity());

                    parentOfTestType.setLayoutParams(parentLayoutParams);
                    testType1Item.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_border));
                    parentOfTestType.setOrientation(LinearLayout.HORIZONTAL);
                    XeropanHelper.setBackground(parentOfTestType, new ColorDrawable(getResources().getColor(R.color.testGrey)));
                    parentOfTestType.addView(testType1Item);
                    upperLinearLayout.addView(parentOfTestType);
                    upperLinearLayoutViews.add(parentOfTestType);

                    parentOfTestType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a row that has no answer yet shakes the lower spot at the
                            // same index.
                            int thisIndex = upperLinearLayoutViews.indexOf(v);
                            TestType1DropSpot upper = (TestType1DropSpot) upperLinearLayout.getChildAt(thisIndex);

                            if (!upper.isBooked()) {
                                TestType1DropSpot lower = lowerLinearLayoutViews.get(thisIndex);
                                if (lower != null) {
                                    lower.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_lightly));
                                }
                            }
                        }
                    });
                } else if (o.getOrder() % 2 == 1) {
                    // Odd orders become answers. Their spot starts booked because it already holds
                    // the answer.
                    TestType1DropSpot parentOfTestType = new TestType1DropSpot(getActivity());

                    testType1Item.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_border));
                    XeropanHelper.setBackground(parentOfTestType, new ColorDrawable(getResources().getColor(R.color.testGrey)));
                    parentOfTestType.addView(testType1Item);
                    parentOfTestType.setLayoutParams(halfLayoutParams);
                    parentOfTestType.setBooked(true);

                    lowerLinearLayout.addView(parentOfTestType);
                    lowerLinearLayoutViews.add(parentOfTestType);
                    touchAbleTestItems.add(testType1Item);
                }
                if (testType1Item.getTextView().getText().length() >= 20) {
                }
            }
        }
        // Set even when the board was not built, so visibility changes still call the listener
        // methods.
        afterView = true;
    }


    /**
     * Leaves next-button handling to the base class.
     */
    @Click(R.id.bot_next)
    public void next() {
        handleNextButtonClick();
    }

    /**
     * Grades each prompt row by order: a row whose prompt has order 4 is correct only if its
     * answer has order 5. Every row must hold two items, which is the condition isResolved checks
     * before it enables this button.
     */
    @Click(R.id.check)
    public void checkCurrentTest() {
        notifyBottomBarGrammarAvailability();
        boolean failed = false;

        for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
            
            TestType1Item upperChild = (TestType1Item) ((LinearLayout) upperLinearLayout.
                    getChildAt(i)).getChildAt(0);
            TestType1Item lowerChild = (TestType1Item) ((LinearLayout) upperLinearLayout.
                    getChildAt(i)).getChildAt(1);

            if(upperChild.getOrder()+1 != lowerChild.getOrder()) {
                AnimationHelper.drawableChangeAnim(upperChild, new ColorDrawable(getResources().getColor(R.color.testFail)));
                AnimationHelper.drawableChangeAnim(lowerChild, new ColorDrawable(getResources().getColor(R.color.testFail)));
                failed = true;
            } else {
                AnimationHelper.drawableChangeAnim(upperChild, new ColorDrawable(getResources().getColor(R.color.testCorrect)));
                AnimationHelper.drawableChangeAnim(lowerChild, new ColorDrawable(getResources().getColor(R.color.testCorrect)));
            }

            upperChild.getTextView().setTextColor(getResources().getColor(R.color.white));
            lowerChild.getTextView().setTextColor(getResources().getColor(R.color.white));
            // Graded answers no longer respond to touch.
            lowerChild.setOnTouchListener(null);
        }

        // The lower row is emptied, so the result icon added below sits alone in it.
        lowerLinearLayout.removeAllViews();

        for (int i = 0; i < lowerLinearLayout.getChildCount(); i++) {
            ((ViewGroup)lowerLinearLayout.getChildAt(i)).removeAllViews();
        }

        checker.showNext();
        final ImageView verify = new ImageView(getActivity());

        if(!failed){
            verify.setImageResource(R.drawable.check);
            // On a fully correct board, tapping the icon advances the content activity.
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContentActivity().next();
                }
            });

            setStatus(TestStatus.CORRECT);
            addTestResult(true, test.getId());
        } else  {
            // A wrong board posts ActivateCorrectAnswerEvent on the service bus and records a
            // failed result.
            ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
            verify.setImageResource(R.drawable.ignore);
            setStatus(TestStatus.INCORRECT_NO_FIXED);
            addTestResult(false, test.getId());
        }

        // The icon is added invisible, sized to a square of 12% of the screen height, then faded
        // in.
        verify.setVisibility(View.INVISIBLE);
        lowerLinearLayout.addView(verify);

        verify.getLayoutParams().height = (int)(UiUtils.getHeight(getActivity())*0.12);
        verify.getLayoutParams().width = (int)(UiUtils.getHeight(getActivity())*0.12);
        // Once solved, setUserVisibleHint no longer reattaches the listeners.
        setSolved(true);

        AnimationHelper.alphaFadeInAnimation(verify);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Listeners are attached only when the fragment is visible, its views exist and the test
        // is unsolved. Any other call after the views exist removes them.
        if (isVisibleToUser && afterView && !isSolved()) {
            setDragAndDropListeners();
        } else if (afterView) {
            // Besides the listeners, this empties both containers and each answer's children, so
            // hiding the fragment takes the board down.
            removeDragAndDropListeners();
        }
    }

    public void setDragAndDropListeners() {
        // One drag listener instance serves both containers and every spot, so its fields follow
        // one drag across all of them. Each answer gets its own touch listener.
        MyDragListener myDragListener = new MyDragListener();

        for (TestType1Item child : touchAbleTestItems) {
            child.setOnTouchListener(new MyTouchListener());
        }

        upperLinearLayout.setOnDragListener(myDragListener);
        lowerLinearLayout.setOnDragListener(myDragListener);

        for (LinearLayout lowerLinearLayoutView : lowerLinearLayoutViews) {
            lowerLinearLayoutView.setOnDragListener(myDragListener);
        }

        for (LinearLayout upperLinearLayoutView : upperLinearLayoutViews) {
            upperLinearLayoutView.setOnDragListener(myDragListener);
        }
    }

    /**
     * The null checks let this run again after clear has dropped the lists and containers.
     */
    public void removeDragAndDropListeners() {
        if (touchAbleTestItems != null) {
            for (TestType1Item touchAbleTestItem : touchAbleTestItems) {
                touchAbleTestItem.removeAllViews();
                touchAbleTestItem.setOnTouchListener(null);
            }
        }

        if (lowerLinearLayout != null) {
            lowerLinearLayout.setOnDragListener(null);

            // Each spot is emptied before the container itself is cleared.
            for (int i = 0; i < lowerLinearLayout.getChildCount(); i++) {
                if (lowerLinearLayout.getChildAt(i) instanceof ViewGroup) {
                    ((ViewGroup) lowerLinearLayout.getChildAt(i)).removeAllViews();
                }
            }
            for (LinearLayout lowerLinearLayoutView : lowerLinearLayoutViews) {
                lowerLinearLayoutView.setOnDragListener(null);
            }

            lowerLinearLayout.removeAllViews();
        }

        if (upperLinearLayout != null) {
            upperLinearLayout.setOnDragListener(null);
            upperLinearLayout.removeAllViews();

            if (upperLinearLayoutViews != null) {
                for (LinearLayout upperLinearLayoutView : upperLinearLayoutViews) {
                    upperLinearLayoutView.setOnDragListener(null);
                }
            }
        }
    }

    /**
     * Each answer has its own instance, so x and y hold that answer's press point in its own
     * coordinates.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        float x;
        float y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // isRun blocks a new press while a drag or tap move is in progress. It is cleared on
            // ACTION_UP, ACTION_CANCEL and at ACTION_DRAG_ENDED.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isRun) {
                isRun = true;

                x = event.getX();
                y = event.getY();
                // The answer's parent spot becomes the source of this gesture.
                startLinearLayout = (TestType1DropSpot) v.getParent();

                if (upperLinearLayoutViews.contains(startLinearLayout)) {
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams((int) (UiUtils.getWidth(getActivity()) * 0.7), itemHeight);
                    parentParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                    parentParams.gravity = Gravity.CENTER;
                } else {
                    // A lower source spot is fixed to the answer's current width, so it does not
                    // collapse when the answer leaves it.
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(v.getWidth(), itemHeight);
                    parentParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                    startLinearLayout.setLayoutParams(parentParams);
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release without a drag moves the answer to the first free spot of the other
                // container. If the source is in neither container, nothing moves.
                v.setVisibility(View.VISIBLE);

                if (startLinearLayout.getParent() == upperLinearLayout) {
                    dropUpOrDown(v);
                } else if (startLinearLayout.getParent() == lowerLinearLayout) {
                    dropUpOrDown(v);
                }

                // The source spot gets its fixed size back: 70% of the screen width for a prompt
                // row, or the answer's measured width for a lower spot.
                if (upperLinearLayoutViews.contains(startLinearLayout)) {
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams((int) (UiUtils.getWidth(getActivity()) * 0.7), itemHeight);
                    parentParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                    parentParams.gravity = Gravity.CENTER;
                    startLinearLayout.setLayoutParams(parentParams);
                } else {
                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(v.getMeasuredWidth(), itemHeight);
                    parentParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                    startLinearLayout.setLayoutParams(parentParams);
                }
                isRun = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                isRun = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving more than 5 px on either axis starts a system drag whose local state is
                // the answer view; the clip data is empty because only the local state is read.
                // Example: a press at (100,40) moved to (106,40) starts a drag, while (104,44)
                // does not.
                if (x + 5 < event.getX() || x - 5 > event.getX() || y + 5 < event.getY() || y - 5 > event.getY()) {
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, v, 0);
                }
                return true;
            } else {
                // Other actions are left unconsumed.
                return false;
            }
        }
    }

    /**
     * Tracks one drag across all spots. currentLinearLayout is the spot last entered and
     * lastLinearLayout the spot last left, or the first full row entered. wasDrop records whether
     * ACTION_DROP arrived before ACTION_DRAG_ENDED.
     */
    class MyDragListener implements View.OnDragListener {
        TestType1DropSpot currentLinearLayout;
        TestType1DropSpot lastLinearLayout;
        boolean wasDrop = false;
        View moveItem;
        View dropSpot;

        @Override
        public boolean onDrag(View dropSpot, DragEvent event) {
            View draggedWrapper = (View) event.getLocalState();
            // The spot is kept in a field so the predicate helpers below can read it.
            this.dropSpot = dropSpot;


            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Every listening view receives STARTED, so isRun is set however many there
                    // are.
                    isRun = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    View leaveDrop = (View) event.getLocalState();
                    // The cast also holds for the two containers, since they are declared as
                    // TestType1DropSpot.
                    currentLinearLayout = (TestType1DropSpot) dropSpot;

                    // An upper row holding only its prompt, or an empty lower spot, widens to
                    // preview the answer inside it.
                    if (currentLinearLayout.getParent() == upperLinearLayout && currentLinearLayout.getChildCount() == 1
                            || currentLinearLayout.getParent() == lowerLinearLayout && currentLinearLayout.getChildCount() == 0) {
                        wrapAnimation(draggedWrapper, currentLinearLayout);
                    }

                    // Entering a full row while the answer came from another upper row triggers a
                    // swap. The row's current answer moves into lastLinearLayout, the spot the
                    // dragged answer left.
                    if (dropSpotNotLowerAndNotUpperAndNotEmpty() && dropSpotOnTheUpperLayout()) {
                        if (lastLinearLayout == null) {
                            lastLinearLayout = currentLinearLayout;
                        }

                        if (mustSwap(leaveDrop)) {
                            swap(leaveDrop);
                            swapped = true;
                        }
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // An upper row holding only its prompt shrinks back to 70% width when the
                    // answer leaves it, unless it is the source row.
                    lastLinearLayout = (TestType1DropSpot) dropSpot;

                    if (lastLinearLayout.getParent() == upperLinearLayout && lastLinearLayout.getChildCount() == 1
                            && lastLinearLayout != startLinearLayout) {
                        dropSpotDefaultWidthAnimation(lastLinearLayout);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    leaveDrop = (View) event.getLocalState();
                    // Tells ACTION_DRAG_ENDED that the drop was already handled.
                    wasDrop = true;

                    // Handles a drop on a container background rather than on a spot. Only the
                    // first empty lower spot is used; if there is none, nothing moves. From an
                    // upper row the answer goes to that spot, from a lower spot it goes up through
                    // dropUpOrDown, and a detached answer is placed there directly.
                    if (lowerLayoutDropSpotOrUpperLayoutDropSpot()) {
                        for (int i = 0; i < lowerLinearLayout.getChildCount(); i++) {
                            if (isEmptyLowerLayoutChildSpot(i)) {
                                final int finalI = i;

                                if (leaveDrop.getParent() != null) {
                                    if (leaveDrop.getParent().getParent() == upperLinearLayout) {
                                        dropSpotDefaultWidthAnimation((TestType1DropSpot) leaveDrop.getParent());
                                        ((TestType1DropSpot) leaveDrop.getParent()).setBooked(false);
                                        final View dragItem = leaveDrop;

                                        // The removal and the re-add are posted on the same
                                        // handler with the same 10 ms delay, so the removal runs
                                        // first. The lower spot is booked at once.
                                        final Handler timeHandler = new Handler();
                                        timeHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((TestType1DropSpot) dragItem.getParent()).removeView(dragItem);

                                            }
                                        }, 10);


                                        ((TestType1DropSpot) lowerLinearLayout.getChildAt(i)).setBooked(true);

                                        timeHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((TestType1DropSpot) lowerLinearLayout.getChildAt(finalI)).addView(dragItem);
                                            }
                                        }, 10);

                                    } else {
                                        dropUpOrDown(leaveDrop);
                                    }
                                } else {
                                    ((TestType1DropSpot) lowerLinearLayout.getChildAt(i)).setBooked(true);
                                    ((TestType1DropSpot) lowerLinearLayout.getChildAt(i)).addView(leaveDrop);
                                }

                                // Widens the target spot to fit the answer it now holds.
                                wrapAnimation(leaveDrop, (TestType1DropSpot) (lowerLinearLayout.getChildAt(i)));
                                break;
                            }
                        }
                    } else if (lowerLayoutEmptyDropSpot()) {
                        // A drop on a lower spot that already holds an answer sends the answer to
                        // the opposite container instead.
                        dropUpOrDown(leaveDrop);
                    } else if (!dropSpotOnTheUpperLayoutAndNotEmptyDropSpot() && !((TestType1DropSpot) dropSpot).isBooked()) {
                        // A drop on an unbooked spot that is not a full upper row moves the answer
                        // there from the source. The source stays booked only if two views remain
                        // in it.
                        startLinearLayout.removeView(leaveDrop);

                        if (startLinearLayout.getChildCount() == 2) {
                            startLinearLayout.setBooked(true);
                        } else {
                            startLinearLayout.setBooked(false);
                        }

                        if (currentLinearLayout != null) {
                            currentLinearLayout.setBooked(true);
                            currentLinearLayout.addView(leaveDrop);
                        }

                        // An upper source row left with only its prompt shrinks back to 70% width.
                        if(startLinearLayout.getParent() == upperLinearLayout && startLinearLayout.getChildCount() == 1){
                            dropSpotDefaultWidthAnimation(startLinearLayout);
                        }
                    }

                    leaveDrop.setVisibility(View.VISIBLE);

                    // Every drop re-evaluates whether the check button may be enabled.
                    isResolved();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    leaveDrop = (View) event.getLocalState();

                    // If no drop occurred, an answer without a parent goes into the first empty
                    // lower spot. An answer still attached is only shown again, and not while a
                    // cross animation controls its visibility.
                    if (!wasDrop && leaveDrop.getParent() == null) {
                        for (int i = 0; i < lowerLinearLayout.getChildCount(); i++) {
                            if (isEmptyLowerLayoutChildSpot(i)) {
                                ((TestType1DropSpot) lowerLinearLayout.getChildAt(i)).setBooked(true);
                                ((TestType1DropSpot) lowerLinearLayout.getChildAt(i)).addView(leaveDrop);
                                break;
                            }
                        }

                        leaveDrop.setVisibility(View.VISIBLE);
                    } else if (!wasDrop && leaveDrop.getParent() != null && !dropAnim) {
                        leaveDrop.setVisibility(View.VISIBLE);
                    }

                    // The per-drag state is reset so the next drag starts clean.
                    isResolved();
                    currentLinearLayout = null;
                    lastLinearLayout = null;
                    startLinearLayout = null;
                    isRun = false;
                    wasDrop = false;
                    swapped = false;
                    break;
            }
            return true;
        }

        // Swap methods

        private void swap(View startItem) {
            // Takes the dragged answer out of lastLinearLayout and moves the current row's answer,
            // child 1, into it. The dragged answer is not added to the current row here; that
            // happens on drop, where the row now counts as unbooked. Both rows are resized to
            // their new contents.
            lastLinearLayout.setBooked(false);
            lastLinearLayout.removeView(startItem);

            moveItem = currentLinearLayout.getChildAt(1);
            currentLinearLayout.setBooked(false);
            currentLinearLayout.removeView(moveItem);

            lastLinearLayout.setBooked(true);
            lastLinearLayout.addView(moveItem);

            wrapAnimation(startItem, currentLinearLayout);
            wrapAnimation(moveItem, lastLinearLayout);
        }

        //Drop methods

        private boolean lowerLayoutEmptyDropSpot() {
            // True for a lower spot that already holds an answer.
            return dropSpot.getParent() == lowerLinearLayout && ((LinearLayout) dropSpot).getChildCount() > 0;
        }

        private boolean dropSpotOnTheUpperLayoutAndNotEmptyDropSpot() {
            // True for an upper row holding both a prompt and an answer.
            return dropSpot.getParent() == upperLinearLayout && ((LinearLayout) dropSpot).getChildCount() > 1;
        }

        private boolean lowerLayoutDropSpotOrUpperLayoutDropSpot() {
            // True when the drop target is one of the two containers rather than a spot.
            return dropSpot == upperLinearLayout || dropSpot == lowerLinearLayout;
        }

        private boolean mustSwap(View leaveDrop) {
            // A swap needs the last spot and the source both in the upper container, the answer to
            // be entering a different spot, and that spot's answer not to be the dragged one.
            return (lastLinearLayout.getParent() == upperLinearLayout && dropSpot != lastLinearLayout && startLinearLayout.getParent() == upperLinearLayout && currentLinearLayout.getChildAt(1) != leaveDrop);
        }

        private boolean dropSpotOnTheUpperLayout() {
            return dropSpot.getParent() == upperLinearLayout;
        }

        private boolean dropSpotNotLowerAndNotUpperAndNotEmpty() {
            // True for a spot that holds more than one view.
            return dropSpot != lowerLinearLayout && dropSpot != upperLinearLayout && ((LinearLayout) dropSpot).getChildCount() > 1;
        }

        private boolean isEmptyLowerLayoutChildSpot(int i) {
            // True when lower spot i holds no answer.
            return ((LinearLayout) lowerLinearLayout.getChildAt(i)).getChildCount() == 0;
        }
    }

    private void dropUpOrDown(View leaveDrop) {
        // An answer whose grandparent is the upper container goes down. Any other answer,
        // including one without a parent, goes up.
        if (leaveDrop.getParent() != null && leaveDrop.getParent().getParent() == upperLinearLayout) {
            drop(leaveDrop, lowerLinearLayout);
        } else {
            drop(leaveDrop, upperLinearLayout);
        }
    }

    private void drop(View leaveDrop, TestType1DropSpot mainLinearLayout) {
        // Books the first unbooked spot and flies the answer there. If every spot is booked,
        // nothing happens and dropAnim stays false.
        for (int i = 0; i < mainLinearLayout.getChildCount(); i++) {

            TestType1DropSpot child = (TestType1DropSpot) mainLinearLayout.getChildAt(i);

            if (!child.isBooked()) {
                // Raised before the animation starts, so a drag-end arriving meanwhile does not
                // reveal the answer.
                dropAnim = true;
                child.setBooked(true);
                crossAnimation(leaveDrop, child);
                break;
            }
        }
    }

    /**
     * Returns true and enables the check button only if every upper row is booked and holds at
     * least two views. The first failing row greys the button out instead. An empty upper
     * container yields true.
     */
    private boolean isResolved() {
        for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
            if(!((TestType1DropSpot)upperLinearLayout.getChildAt(i)).isBooked() || ((TestType1DropSpot)upperLinearLayout.getChildAt(i)).getChildCount() < 2) {
                XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testGrey2)));
                check.setEnabled(false);
                return false;
            }
        }

        check.setEnabled(true);
        XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testBlue)));
        // Plays the checker's up animation each time the board is complete.
        checker.upAnim();
        return true;
    }

    /**
     * Flies a temporary copy of the answer from its current place to child. The real view is
     * hidden at the start and is moved and re-shown at the end. The end and cancel callbacks do
     * the same work, so a cancelled flight still completes the move.
     */
    public void crossAnimation(final View startLinearLayout, final TestType1DropSpot child){
        final ViewGroup mContentView = (ViewGroup) getView().findViewById(R.id.rootLayout);

        final LinearLayout dragged = new LinearLayout(getActivity());
        LinearLayout.LayoutParams dragLayoutParams = new LinearLayout.LayoutParams(startLinearLayout.getWidth(), startLinearLayout.getHeight());
        dragged.setLayoutParams(dragLayoutParams);

        int[] childPosition = new int[2];
        child.getLocationInWindow(childPosition);
        int[] startLinearLayoutPosition = new int[2];
        startLinearLayout.getLocationInWindow(startLinearLayoutPosition);

        dragged.setBackgroundDrawable(getResources().getDrawable(R.drawable.test1_border_left));
        dragged.setGravity(Gravity.CENTER);

        AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_autofit_text, null);
        textView.setLayoutParams(dragLayoutParams);
        textView.setGravity(Gravity.CENTER);
        // Copies the text of the answer's first child, so child 0 of the answer must be a
        // TextView.
        textView.setText(((TextView)((LinearLayout) startLinearLayout).getChildAt(0)).getText());
        textView.setTextColor(getResources().getColor(R.color.xeropanLightGrey));

        dragged.addView(textView);

        // Offsets each view's top by the screen height minus the fragment's height. Example: a
        // 1920 px screen and a 1700 px fragment give an offset of 220, so an answer at relative
        // top 1500 starts at translationY 1280.
        float startLinearLayoutTransitionsY = getRelativeTop(startLinearLayout) - (UiUtils.getHeight(getActivity()) - getView().getMeasuredHeight());
        float childTransitionsY = getRelativeTop(child) - (UiUtils.getHeight(getActivity()) - getView().getMeasuredHeight());


        // The copy starts at the answer's window x. The target x is centred beside the prompt for
        // an upper row, or centred alone for a lower spot.
        float transitionsX = startLinearLayoutPosition[0];
        float childTransitionsX;
        if(child.getParent() == upperLinearLayout) {
            childTransitionsX = shiftedPosition(startLinearLayout, child);
        }else{
            childTransitionsX = shiftedPosition(startLinearLayout);
        }

        dragged.setTranslationY(startLinearLayoutTransitionsY);
        dragged.setTranslationX(transitionsX);
        // The copy lives in the root layout, so it can cross between the two containers.
        mContentView.addView(dragged);

        dragged.animate()
                .translationX(childTransitionsX)
                .translationY(childTransitionsY)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        startLinearLayout.setVisibility(View.INVISIBLE);
                        // The target is resized at the start, so its width grows while the copy is
                        // flying.
                        wrapAnimation(startLinearLayout, child);

                        // The target stays booked while the copy flies.
                        child.setBooked(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mContentView.removeView(dragged);
                        startLinearLayout.setVisibility(View.VISIBLE);

                        ((TestType1DropSpot)startLinearLayout.getParent()).setBooked(false);
                        ((TestType1DropSpot)startLinearLayout.getParent()).removeView(startLinearLayout);
                        child.setBooked(true);
                        child.addView(startLinearLayout);
                        // Clearing dropAnim before isResolved lets later drag-ends show answers
                        // again.
                        dropAnim = false;
                        isResolved();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mContentView.removeView(dragged);
                        startLinearLayout.setVisibility(View.VISIBLE);

                        ((TestType1DropSpot)startLinearLayout.getParent()).setBooked(false);
                        ((TestType1DropSpot)startLinearLayout.getParent()).removeView(startLinearLayout);
                        child.setBooked(true);
                        child.addView(startLinearLayout);
                        dropAnim = false;
                        isResolved();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Animates a spot's width from its measured width back to 70% of the screen width over 300 ms.
     * Example: a row 900 px wide on a 1080 px screen shrinks to 756.
     */
    private void dropSpotDefaultWidthAnimation(final TestType1DropSpot dropSpot) {
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(dropSpot.getMeasuredWidth(), (int) (UiUtils.getWidth(getActivity()) * 0.7));
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int val = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = dropSpot.getLayoutParams();
                layoutParams.width = val;

                dropSpot.setLayoutParams(layoutParams);
            }
        });
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Update listeners are dropped once the animation finishes or is cancelled.
                widthAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                widthAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        widthAnimator.setDuration(300);
        widthAnimator.start();
    }

    private void wrapAnimation(final View startLinearLayout, final TestType1DropSpot child) {
        // Caps every width at 98% of the screen width; a 1000 px screen gives 980.
        final int parentWidth = (int) (UiUtils.getWidth(getContext()) * 0.98f);
        final int startLinearLayoutWidth = startLinearLayout.getMeasuredWidth();
        int addedChildWidth = 0;

        if (child.getParent() == upperLinearLayout) {
            Log.d("WRAP_ANIM", "up");
            // For an upper row, the answer is capped so it fits beside the prompt. Example: with a
            // 300 px prompt and an 800 px answer, the answer gets min(800, 980-300) = 680.
            addedChildWidth = child.getChildAt(0).getMeasuredWidth();
            ViewGroup.LayoutParams layoutParams = startLinearLayout.getLayoutParams();
            layoutParams.width = Math.min(startLinearLayoutWidth, parentWidth - addedChildWidth);
            startLinearLayout.requestLayout();
        } else {
            Log.d("WRAP_ANIM", "down");
            // For a lower spot, the answer goes back to its first measured width, for example
            // min(980, 250) = 250. This requires onGlobalLayout to have already recorded that
            // width.
            startLinearLayout.getLayoutParams().width = Math.min(parentWidth, initiallyMeasuredWidth.get(startLinearLayout));
            startLinearLayout.requestLayout();
        }

        final int from = child.getMeasuredWidth();
        // The target width is the prompt width plus the answer width, capped: 300+680 = 980 for
        // the upper example, or 250 for the lower one. It animates from the spot's current width
        // over 300 ms.
        final int to = Math.min(parentWidth, addedChildWidth + startLinearLayout.getLayoutParams().width);

        Log.d("WRAP_ANIM", from + " -> " + to);

        final ValueAnimator widthAnimator = ValueAnimator.ofInt(from, to);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int val = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = val;

                child.setLayoutParams(layoutParams);
            }
        });
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                widthAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                widthAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        widthAnimator.setDuration(300);
        widthAnimator.start();


    }

    /**
     * Centred x for an answer that stands alone.
     */
    private int shiftedPosition(View startLinearLayout) {
        return shiftedPosition(startLinearLayout, null);
    }

    /**
     * Returns the x at which the answer begins when the prompt and answer are centred together.
     * Example: on a 1080 px screen with a 300 px prompt and a 200 px answer, (1080-500)/2 + 300 =
     * 590. Without a prompt it is (1080-200)/2 = 440.
     */
    private int shiftedPosition(View startLinearLayout, TestType1DropSpot child) {
        int startLinearLayoutWidth = child != null ? child.getChildAt(0).getMeasuredWidth() : 0;
        int startLinearLayoutWidth1 = startLinearLayout.getMeasuredWidth();
        return (UiUtils.getWidth(getActivity()) - (startLinearLayoutWidth1 + startLinearLayoutWidth))/2 + (child != null ? child.getChildAt(0).getMeasuredWidth() : 0);
    }

    /**
     * Sums getTop up the parent chain until the root view, giving the view's top relative to that
     * root. A detached view gives 0.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == null) {
            return 0;
        } else if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }


    /**
     * For each row, finds the option whose order is one above the prompt and writes its text into
     * the placed answer. It colours both items as correct and lets both fill a wrap-content row.
     * AndroidAnnotations runs it on the UI thread.
     */
    @Override
    @UiThread
    public void showCorrectAnswer() {
        for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {

            TestType1Item upperChild = (TestType1Item) ((LinearLayout) upperLinearLayout.
                    getChildAt(i)).getChildAt(0);
            TestType1Item lowerChild = (TestType1Item) ((LinearLayout) upperLinearLayout.
                    getChildAt(i)).getChildAt(1);


            for (TestOptionsDTO o : test.getTestOptions()) {
                if (o.getOrder() == upperChild.getOrder()+1) {
                    // The leading space separates the answer text from the prompt.
                    lowerChild.getTextView().setText(" " + o.getText());

                    AnimationHelper.drawableChangeAnim(upperChild, new ColorDrawable(getResources().getColor(R.color.testCorrect)));
                    AnimationHelper.drawableChangeAnim(lowerChild, new ColorDrawable(getResources().getColor(R.color.testCorrect)));

                    LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
                    parentParams.setMargins(0, 0, 0, (int)(UiUtils.getHeight(getActivity()) * 0.013));
                    parentParams.gravity = Gravity.CENTER;
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    childParams.gravity = Gravity.CENTER;

                    upperChild.setLayoutParams(childParams);
                    lowerChild.setLayoutParams(childParams);
                    upperLinearLayout.getChildAt(i).setLayoutParams(parentParams);
                }
            }
        }
        // Marks the wrong answer as corrected.
        setStatus(TestStatus.INCORRECT_FIXED);
    }

    @Override
    public void testDescriptionDown() {
        // Skipped when the views were never injected.
        if(testDescription != null) {
            (testDescription).downAnim();
        }
    }

    /**
     * Takes down the board and listeners, then drops references to the views and lists. Calls made
     * later rely on the null checks in removeDragAndDropListeners.
     */
    @Override
    public void clear() {
        super.clear();
        removeDragAndDropListeners();
        if(checker != null) {
            checker.clear();
            checker.setOnClickListener(null);
        }

        if(touchAbleTestItems != null) {
            touchAbleTestItems.clear();
        }

        if (lowerLinearLayoutViews != null) {
            lowerLinearLayoutViews.clear();
            lowerLinearLayout = null;
        }

        if(startLinearLayout != null) {
            startLinearLayout.removeAllViews();
            startLinearLayout = null;
        }

        if (upperLinearLayoutViews != null) {
            upperLinearLayoutViews.clear();
            upperLinearLayoutViews = null;
        }

        if(rootLayout != null) {
            rootLayout.removeAllViews();
        }

        // Sets each public field that getFields returns, inherited ones included, to null. The
        // first exception is printed and ends the loop.
        try {
            Field[] fields = this.getClass().getFields();
            for(Field f : fields) {
                f.set(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only asks the VM to collect; it is free to ignore the request.
        System.gc();
    }
}
