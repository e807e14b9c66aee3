/*
 * Runs a drag-and-drop spelling test: the expression is split into letter tiles, the upper area
 * gets one slot per tile in expression order (punctuation, spaces and hint letters already
 * filled), and the bottom area holds the remaining letters shuffled, one per spot. initMain builds
 * all views and sets afterView; setUserVisibleHint then attaches one shared MyDragListener to
 * every row and spot and a MyTouchListener to each movable tile, so a tile is moved either by
 * dragging it or by tapping it, which flies it to the other area through crossAnimation. Spots
 * carry a booked flag so two moves cannot claim the same empty spot, and interactionCount lets
 * refreshBookedViews resync those flags only when no flight animation is running. Once every upper
 * slot is filled, checkCurrentTest joins the tile texts, swaps the rows for a result view,
 * compares against the expression, records the result and enables the translate toggle.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XeropanHelper;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType7DropSpot;
import com.application.xeropan.tests.view.TestType7TextView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.test_type_7)
public class TestType7 extends TestFragment {

    @ViewById
    PercentRelativeLayout rootLayout;
    @ViewById
    LinearLayout check;
    @ViewById
    CardView imageContainer;
    @ViewById
    ImageView expressionImage, arrow;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    RelativeLayout animLayout, resultContainer;
    /**
     * Each of these holds one or two horizontal row spots, and each row holds per-tile spots; the
     * upper one is the answer area, the bottom one the pool of letters still to place.
     */
    @ViewById
    TestType7DropSpot upperLinearLayout, bottomLinearLayout;
    @ViewById
    TestDescription testDescription;
    /**
     * Also stored as the base class's bottomButton in initMain, and switched between translate
     * states after checking.
     */
    @ViewById
    Checker checker;
    @ViewById
    TextSwitcher resultText;

    /**
     * Chosen from the tile count in initMain and read by randomCharId, so it must be set before
     * that call.
     */
    CharaterHelp helpType;

    /**
     * Set on touch down and drag start, cleared on touch up and drag end; MyTouchListener only
     * records a new gesture start or starts a drag when this matches the phase of the gesture.
     */
    boolean isRun = false;
    /**
     * setUserVisibleHint may be called before the views exist, so it attaches or removes listeners
     * only once this is true.
     */
    boolean afterView = false;
    /**
     * True from the moment dropUpDown books a target spot until crossAnimation finishes, so
     * DRAG_ENDED does not treat the tile as lost.
     */
    boolean dropAnim = false;

    private int displayHeight, displayWidth;
    /**
     * Pixel side of every tile; tile height is this plus 15.
     */
    int boxWidth;

    /**
     * True while a flight animation runs; drag events and move events are ignored in that time.
     */
    private boolean isPlayingAnim;

    /**
     * Tile under the most recent touch down.
     */
    View currentDragItem = null;
    /**
     * Every spot whose content can change: the empty upper slots and every bottom spot. Prefilled
     * and punctuation slots are not included, so their booked flag is never resynced.
     */
    ArrayList<TestType7DropSpot> dropSpots = new ArrayList<>();
    /**
     * Movable tiles created in the bottom area; each gets its own MyTouchListener because the
     * listener stores the touch-down position.
     */
    ArrayList<TestType7TextView> dragItems = new ArrayList<>();

    private Animation move;
    /**
     * Tile indices revealed as extra hints, filled by randomCharId and never cleared.
     */
    List<Integer> randomCharPosition = new ArrayList<>();
    /**
     * Hint level by tile count: up to 4 none, 5 to 10 first and last tile shown, 11 to 17 plus two
     * random tiles, more than 17 plus three.
     */
    enum CharaterHelp {
        NONE,
        CHARATER_HELP,
        CHARATER_HELP_PLUS_2_RANDOM,
        CHARATER_HELP_PLUS_3_RANDOM
    }

    /**
     * Number of flight animations started and not yet ended.
     */
    private int interactionCount = 0;
    /**
     * Whether the result view currently shows the translated expression.
     */
    private boolean showTranslated = false;
    /**
     * Starts true so translate only shakes the description until a correct check or
     * showCorrectAnswer enables it.
     */
    private boolean translateDisabled = true;

    /**
     * Must run before the views are built, since initMain reads test throughout.
     */
    public void bind(TestDTO test) {
        this.test = test;
    }

    /**
     * Builds the tiles only for an unchecked test; for any other status the rows stay empty, but
     * afterView is still set at the end.
     */
    @AfterViews
    public void initMain() {
        // testHelpContainer and testContainer are base class fields looked up in the inflated view
        // tree.
        testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
        bottomButton = checker;
        checkerState = CheckerState.NEXT;
        // Screen size is stored in displayWidth and displayHeight; tile sizing below measures
        // width through UiUtils instead.
        Display display = ((XActivity)getContext()).getWindowManager().getDefaultDisplay();
        Point size= new Point();
        display.getSize(size);
        displayWidth=size.x;
        displayHeight=size.y;

        if (getStatus().equals(TestStatus.NO_CHECKED)) {

            // Given to prefilled hint tiles so tapping them plays a shake instead of moving them.
            final View.OnClickListener noDragAnim = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.noshake));
                }
            };

            loadAudio();

            testDescription.setText(test, lesson);

            // Punctuation and space tiles are collected so they can be kept out of the draggable
            // list below.
            List<String> letters = getLetters();
            List<String> specialLetters = new ArrayList<>();
            for (String each : letters) {
                if (isSpecialChar(each)) {
                    specialLetters.add(each);
                }
            }

            // The second row of each area is attached only when there are more than 12 tiles,
            // through setLayoutParams.
            TestType7DropSpot upperFirstLinearLayout = new TestType7DropSpot(getView().getContext());
            TestType7DropSpot upperSecondLinearLayout = new TestType7DropSpot(getView().getContext());
            TestType7DropSpot bottomFirstLinearLayout = new TestType7DropSpot(getView().getContext());
            TestType7DropSpot bottomSecondLinearLayout = new TestType7DropSpot(getView().getContext());

            upperFirstLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            upperFirstLinearLayout.setGravity(Gravity.CENTER);
            upperLinearLayout.addView(upperFirstLinearLayout);
            bottomFirstLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomFirstLinearLayout.setGravity(Gravity.CENTER);
            bottomLinearLayout.addView(bottomFirstLinearLayout);

            // Tiles wrap after 12 per row; 15 tiles give 12 in the first row and 3 in the second.
            final int maxWordPerLine = 12;
            int wordPerLine = maxWordPerLine;
            // With more than 12 tiles the search for a fitting width starts from 200 px and both
            // second rows are added.
            if (letters.size() > maxWordPerLine) {
                boxWidth = boxWidth(maxWordPerLine, 200);
                setLayoutParams(upperSecondLinearLayout, bottomSecondLinearLayout);
            } else {
                // With 12 or fewer the search starts from 100 px; the loop then lowers wordPerLine
                // and recomputes while the width is still below gap_normal and wordPerLine is not
                // below the tile count.
                boxWidth = boxWidth(maxWordPerLine, 100);
                while (getResources().getDimension(R.dimen.gap_normal) > boxWidth && wordPerLine >= letters.size()) {
                    wordPerLine--;
                    boxWidth = boxWidth(wordPerLine, 100);
                }
            }

            UiUtils.displayImage(test.getExpression().getImage().getUrl(), expressionImage);

            // id tags each upper slot with its tile index; drop and drag count tiles placed in the
            // upper and bottom areas for the row split.
            int id = 0;
            int drop, drag;
            drop = 0;
            drag = 0;
            // removeAll drops every copy of each punctuation string, so "a, b." leaves only a and
            // b to drag.
            List<String> dragList = new ArrayList<>();
            dragList.addAll(letters);
            dragList.removeAll(specialLetters);

            if(letters.size() <= 4){
                helpType = CharaterHelp.NONE;
            }
            else if(letters.size() > 4 && letters.size() <= 10){
                helpType = CharaterHelp.CHARATER_HELP;
            }
            else if(letters.size() > 10 && letters.size() <= 17){
                helpType = CharaterHelp.CHARATER_HELP_PLUS_2_RANDOM;
                // Extra hint positions are picked only for the two larger levels, after helpType
                // is assigned because randomCharId's stop test reads it.
                randomCharId(letters);
            }
            else if(letters.size() > 17){
                helpType =  CharaterHelp.CHARATER_HELP_PLUS_3_RANDOM;
                randomCharId(letters);
            }

            move = AnimationUtils.loadAnimation(getContext(), R.anim.hand_anim_down);

            // On the first showing of this test type the hand hint plays, the setting is saved,
            // and the first one or two letters are left unshuffled so the first bottom tile, where
            // the hand points, is the next letter to place. For "garden" g and a stay in front; g
            // is later prefilled and removed from the front, so the bottom row starts with a.
            if (!app.getSettings().getDragNDropLetterTestCursorShowed()) {

                arrowContainer.startAnimation(move);
                arrowContainer.setVisibility(View.VISIBLE);

                app.getSettings().setDragNDropLetterTestCursorShowed(true);
                if(letters.size() <= 4){
                    Collections.shuffle(dragList.subList(1, dragList.size()));
                }
                else{
                    Collections.shuffle(dragList.subList(2, dragList.size()));
                }
            } else {

                // After the hint has been shown once, every draggable letter is shuffled.
                Collections.shuffle(dragList);
            }

            // Builds the upper slots in expression order; drop is the tile index and also decides
            // the row.
            for (String each : letters) {
                // The same params object is given to the slot and its tile, so halving the width
                // for a space below narrows both.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxWidth, boxWidth + 15);
                lp.gravity = Gravity.CENTER;
                lp.setMargins((int) getResources().getDimension(R.dimen.gap_mini_half), (int) getResources().getDimension(R.dimen.gap_mini),
                        (int) getResources().getDimension(R.dimen.gap_mini_half), (int) getResources().getDimension(R.dimen.gap_mini));
                TestType7TextView textView = new TestType7TextView(getContext());
                TestType7DropSpot linearLayout = new TestType7DropSpot(getView().getContext());
                linearLayout.setLayoutParams(lp);
                linearLayout.setTag(id);
                linearLayout.setGravity(Gravity.CENTER);

                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER);
                // Punctuation and spaces are shown filled in the slot, never join dropSpots and
                // get no listeners, so the user never places them.
                if(isSpecialChar(each)){
                    textView.setText(each);
                    linearLayout.addView(textView);
                    if(" ".equals(each)){
                        linearLayout.getLayoutParams().width = linearLayout.getLayoutParams().width / 2;
                    }
                    textView.setBackgroundColor(getResources().getColor(R.color.grammarBackground));
                }
                else {
                    XeropanHelper.setBackground(linearLayout, new ColorDrawable(getResources().getColor(R.color.dragAndDropEmptyField)));
                    textView.setBackground(getResources().getDrawable(R.drawable.test_border));
                    // Positions count punctuation too, so for "garden." the last index is the full
                    // stop, which is handled above, and the final n is not revealed.
                    if(helpType.equals(CharaterHelp.CHARATER_HELP) && (drop == 0 || drop == letters.size() - 1)) {
                        textView.setText(each);
                        linearLayout.addView(textView);
                        XeropanHelper.setBackground(linearLayout, new ColorDrawable(getResources().getColor(R.color.testBackground)));
                        textView.setOnClickListener(noDragAnim);
                        // The revealed letter leaves the draggable list; remove drops only its
                        // first copy, so a repeated letter still appears once in the bottom area.
                        dragList.remove(each);
                    }
                    else if(helpType.equals(CharaterHelp.CHARATER_HELP_PLUS_2_RANDOM) &&
                            (drop == 0 || drop == letters.size() - 1 || randomCharPosition.contains(drop))){
                        textView.setText(each);
                        linearLayout.addView(textView);
                        XeropanHelper.setBackground(linearLayout, new ColorDrawable(getResources().getColor(R.color.testBackground)));
                        textView.setOnClickListener(noDragAnim);
                        dragList.remove(each);
                    }
                    else if(helpType.equals(CharaterHelp.CHARATER_HELP_PLUS_3_RANDOM) &&
                            (drop == 0 || drop == letters.size() - 1 || randomCharPosition.contains(drop))){
                        textView.setText(each);
                        linearLayout.addView(textView);
                        XeropanHelper.setBackground(linearLayout, new ColorDrawable(getResources().getColor(R.color.testBackground)));
                        textView.setOnClickListener(noDragAnim);
                        dragList.remove(each);
                    }
                    else {
                        // Only slots the user must fill become drop targets.
                        dropSpots.add(linearLayout);
                    }
                }
                // The second upper row receives tiles only past index 11, which happens only when
                // it has been attached above.
                if (drop < maxWordPerLine) {
                    upperFirstLinearLayout.addView(linearLayout);
                } else {
                    upperSecondLinearLayout.addView(linearLayout);
                }
                id++;
                drop++;
            }
            boolean first = false;

            // Each remaining letter gets its own bottom spot; both the spot and the tile are
            // recorded so listeners can be attached later.
            for (String each : dragList) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxWidth, boxWidth + 15);
                lp.gravity = Gravity.CENTER;
                lp.setMargins((int) getResources().getDimension(R.dimen.gap_mini_half), (int) getResources().getDimension(R.dimen.gap_mini),
                        (int) getResources().getDimension(R.dimen.gap_mini_half), (int) getResources().getDimension(R.dimen.gap_mini));
                TestType7TextView textView = new TestType7TextView(getContext());
                textView.setLayoutParams(lp);
                textView.setText(each);

                TestType7DropSpot linearLayout = new TestType7DropSpot(getView().getContext());
                linearLayout.setLayoutParams(lp);
                linearLayout.setGravity(Gravity.CENTER);
                XeropanHelper.setBackground(linearLayout, new ColorDrawable(getResources().getColor(R.color.dragAndDropEmptyField)));
                linearLayout.addView(textView);

                dropSpots.add(linearLayout);
                dragItems.add(textView);

                if (!first) {
                    first = true;
                    // positions the hand hint over the first draggable letter once the layout is measured
                    bottomLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the hint is positioned a single time, from the
                            // first complete layout pass.
                            XActivity.removeOnGlobalLayoutListener(bottomLinearLayout, this);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowContainer.getLayoutParams();
                            // margin is one tile height plus its top and bottom margins; with
                            // boxWidth 100 and gap_mini 8 it is 100 + 15 + 16 = 131.
                            int margin = boxWidth + 15 + (int) getResources().getDimension(R.dimen.gap_mini) * 2;
                            // Places the hand a little past the left edge of the bottom area,
                            // shifted by a fifth of a tile plus half a mini gap, so it sits over
                            // the first bottom tile.
                            int leftMargin = bottomLinearLayout.getLeft() - boxWidth / 2 +
                                    ((int) (boxWidth * 0.2) + (int) getResources().getDimension(R.dimen.gap_mini_half));
                            // Vertical offset is the upper area height plus half of the bottom
                            // area's spare height, then half a tile row more, putting the hand on
                            // the first bottom row.
                            int topMargin = upperLinearLayout.getHeight() + (bottomLinearLayout.getHeight() - margin) / 2;
                            layoutParams.setMargins(leftMargin, topMargin + margin / 2, 0, 0);
                            arrowContainer.setLayoutParams(layoutParams);
                            // The hint box is sized to two tiles in each direction.
                            arrowContainer.getLayoutParams().width = boxWidth * 2;
                            arrowContainer.getLayoutParams().height = (boxWidth + 15) * 2;
                            arrowContainer.requestLayout();
                        }
                    });
                }
                // Bottom tiles wrap at the same 12-per-row limit as the upper slots.
                if (drag < maxWordPerLine) {
                    bottomFirstLinearLayout.addView(linearLayout);
                } else {
                    bottomSecondLinearLayout.addView(linearLayout);
                }

                drag++;
            }

        }
        afterView = true;
    }

    /**
     * Used as the result switcher's view factory; each child fills the switcher and has no tile
     * background.
     */
    private View createItemView() {
        TestType7TextView textView = new TestType7TextView(getContext());
        textView.clearBackground();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lp);
        return textView;
    }

    @Override
    public boolean fragmentIsVisible() {
        return getUserVisibleHint();
    }

    /**
     * Attaches the two second rows, one to each area, laid out like the first rows.
     */
    public void setLayoutParams(TestType7DropSpot up2, TestType7DropSpot down2) {
        up2.setOrientation(LinearLayout.HORIZONTAL);
        up2.setGravity(Gravity.CENTER);
        upperLinearLayout.addView(up2);

        down2.setOrientation(LinearLayout.HORIZONTAL);
        down2.setGravity(Gravity.CENTER);
        bottomLinearLayout.addView(down2);
    }

    /**
     * Draws random tile indices until two or three distinct ones are stored, per helpType. Index
     * 0, index 1, the last index and punctuation are skipped, so a hint never repeats the first or
     * last letter or reveals the second one.
     */
    public void randomCharId(List<String> list){

        Random random = new Random();
        boolean flagRandom = false;

        while(!flagRandom){
            int randomChar = random.nextInt(list.size());
            if(randomChar != 1 && randomChar != 0 && randomChar != list.size() - 1 && !isSpecialChar(list.get(randomChar))) {
                if(!randomCharPosition.contains(randomChar)){
                    randomCharPosition.add(randomChar);
                }
            }
            if(helpType.equals(CharaterHelp.CHARATER_HELP_PLUS_3_RANDOM) && randomCharPosition.size() == 3){
                flagRandom = true;
            }
            if(helpType.equals(CharaterHelp.CHARATER_HELP_PLUS_2_RANDOM) && randomCharPosition.size() == 2){
                flagRandom = true;
            }

        }
    }

    /**
     * Hands the next action to the base class.
     */
    @Click(R.id.nextButton)
    public void nextClicked(){
        handleNextButtonClick();
    }

    /**
     * Acts only when every upper slot holds a tile; isResolved also recolors the check button
     * either way.
     */
    @Click(R.id.check)
    public void checkCurrentTest() {
        if (isResolved()) {
            // Blocks a second check while the animations below run.
            check.setClickable(false);

            notifyBottomBarGrammarAvailability();

            String result = "";
            // Joins the tile texts row by row, left to right, which rebuilds the typed answer in
            // slot order; every slot has a child here because isResolved passed. Tiles also lose
            // their listeners so they are frozen.
            for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
                LinearLayout line = ((LinearLayout) upperLinearLayout.getChildAt(i));
                for (int j = 0; j < line.getChildCount(); j++) {
                    TestType7DropSpot container = (TestType7DropSpot) line.getChildAt(j);
                    result += ((TestType7TextView) (container.getChildAt(0))).getText();
                    ((LinearLayout) line.getChildAt(j)).getChildAt(0).setOnTouchListener(null);
                    ((LinearLayout) line.getChildAt(j)).getChildAt(0).setOnClickListener(null);
                }
            }
            // The result view takes the summed width of the first upper row's tiles and the height
            // of its last tile.
            int mWidth = 0;
            int mHeight = 0;
            for (int k = 0; k < ((TestType7DropSpot) upperLinearLayout.getChildAt(0)).getChildCount(); k++) {
                mWidth += ((TestType7DropSpot) upperLinearLayout.getChildAt(0)).getChildAt(k).getMeasuredWidth();
                mHeight = ((TestType7DropSpot) upperLinearLayout.getChildAt(0)).getChildAt(k).getMeasuredHeight();
            }
            resultText.getLayoutParams().width = mWidth;
            resultText.getLayoutParams().height = mHeight;
            // The factory must be set before setText, since the switcher builds its children from
            // it.
            resultText.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {

                    return createItemView();
                }
            });

            resultText.setInAnimation(getContext(), R.anim.image_switcher_in);
            resultText.setOutAnimation(getContext(), R.anim.image_switcher_out);
            resultText.setText(result);

            final String finalResult = result;
            // Upper rows fade out, then the result fades in, and only then is the answer judged
            // and colored.
            AnimationHelper.alphaFadeOutAnimation(upperLinearLayout, 300, new AnimationHelper.onAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    AnimationHelper.alphaFadeInAnimation(resultContainer, 300, new AnimationHelper.onAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Exact string comparison; getLetters keeps every character of the
                            // expression, so tiles in the right order rebuild it exactly.
                            if (finalResult.equals(test.getExpression().getExpression())) {
                                checker.setCheckerToShowTranslate();
                                translateDisabled = false;

                                AnimationHelper.drawableChangeAnim(getResultTextView(), new ColorDrawable(getResources().getColor(R.color.testCorrect)));
                                ((TestType7TextView) getResultTextView().getCurrentView()).setTextColor(getResources().getColor(R.color.white));

                                if (test.getExpression().getAudio() != null) {
                                    playCorrectAudio();
                                }

                                setStatus(TestStatus.CORRECT);
                                addTestResult(true, test.getExpression().getId());
                            } else {
                                checker.setCheckerToShowTranslateDisabled();
                                translateDisabled = true;

                                AnimationHelper.drawableChangeAnim(getResultTextView(), new ColorDrawable(getResources().getColor(R.color.testFail)));
                                ((TestType7TextView) getResultTextView().getCurrentView()).setTextColor(getResources().getColor(R.color.white));

                                setStatus(TestStatus.INCORRECT_NO_FIXED);
                                addTestResult(false, test.getExpression().getId());

                                // Announces the wrong answer on the service bus after the result
                                // is recorded.
                                ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
                            }
                        }
                    });

                }
            });
            // Marked solved at once, before the animations end, so later visibility changes do not
            // reattach drag listeners.
            setSolved(true);
        }
    }

    /**
     * Relies on the result switcher being the first child of resultContainer.
     */
    protected TextSwitcher getResultTextView() {
        return (TextSwitcher) resultContainer.getChildAt(0);
    }

    /**
     * Shakes the description while translation is locked; otherwise flips the result between the
     * translated and the original expression and updates the checker label.
     */
    @Click(R.id.translate)
    public void translate() {
        if(translateDisabled){
            testDescription.shake();
        }
        else {
            if (!showTranslated) {
                getResultTextView().setText(test.getExpression().getTranslatedExpression());
                ((TestType7TextView) getResultTextView().getCurrentView()).setTextColor(getResources().getColor(R.color.white));
                checker.changeTranslateText(TranslateState.ORIGINAL);
            } else {
                getResultTextView().setText(test.getExpression().getExpression());
                ((TestType7TextView) getResultTextView().getCurrentView()).setTextColor(getResources().getColor(R.color.white));
                checker.changeTranslateText(TranslateState.TRANSLATE);
            }
            showTranslated = !showTranslated;
        }
    }

    /**
     * Listeners live only while the test is visible, built and unsolved; any other state after the
     * views exist removes them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && afterView && !isSolved()) {
            setDragAndDropListeners();
        } else if (afterView) {
            removeDragAndDropListeners();
        }
    }

    public void setDragAndDropListeners() {
        // One listener instance is shared by all rows and spots, so its fields follow a single
        // drag as it passes between views.
        MyDragListener dl = new MyDragListener();
        upperLinearLayout.getChildAt(0).setOnDragListener(dl); // FIRST_LINE
        if (upperLinearLayout.getChildCount() > 1) { //SECOND LINE
            upperLinearLayout.getChildAt(1).setOnDragListener(dl);
        }
        bottomLinearLayout.getChildAt(0).setOnDragListener(dl);
        if (bottomLinearLayout.getChildCount() > 1) {
            bottomLinearLayout.getChildAt(1).setOnDragListener(dl);
        }
        for (LinearLayout ll : dropSpots) {
            ll.setOnDragListener(dl);
        }
        for (TestType7TextView tv : dragItems) {

            tv.setOnTouchListener(new MyTouchListener());
        }
    }

    /**
     * Mirrors setDragAndDropListeners so hidden or solved tests ignore touches and drags.
     */
    public void removeDragAndDropListeners() {

        upperLinearLayout.getChildAt(0).setOnDragListener(null); // FIRST LINE
        if (upperLinearLayout.getChildCount() > 1) { //SECOND LINE
            upperLinearLayout.getChildAt(1).setOnDragListener(null);
        }
        bottomLinearLayout.getChildAt(0).setOnDragListener(null); // DOWN
        if (bottomLinearLayout.getChildCount() > 1) {
            bottomLinearLayout.getChildAt(1).setOnDragListener(null);
        }
        for (LinearLayout ll : dropSpots) {
            ll.setOnDragListener(null);
        }
        for (TestType7TextView tv : dragItems) {

            tv.setOnTouchListener(null);
        }
    }

    /**
     * Splits the expression into one-character tiles, but an apostrophe (straight or U+2019) is
     * glued onto the character after it, so "can't." becomes c, a, n, 't, . with five tiles. Two
     * apostrophes in a row are both kept on that tile.
     */
    private List<String> getLetters() {

        List<String> letters = new ArrayList<>();
        // Every character becomes a tile, spaces included; spaces are later treated as fixed
        // tiles.
        char[] chs = test.getExpression().getExpression().toCharArray();
        String before = null;
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == '\'' || chs[i] == '\u2019') { //egyedul csak az pl. van'nak, vagy can'tnak lenne tobb karaktere
                // Apostrophes are held back in before and glued to the next character.
                before = (before == null ? "" : before) + chs[i];
                if(i == chs.length - 1){
                    // A trailing apostrophe has no next character, so it is appended to the
                    // previous tile as written. For
                    // example, "dogs'" gives d, o, g, s'.
                    letters.set(letters.size() - 1, letters.get(letters.size() - 1) + before);
                    before = null;
                }
                continue;
            }
            String letter;
            if (before != null) {
                letter = before + chs[i];
                before = null;
            } else {
                letter = chs[i] + "";
            }
            letters.add(letter);
        }
        return letters;
    }

    /**
     * Matches whole tile strings, so a glued tile such as "'t" is never treated as punctuation.
     */
    private boolean isSpecialChar(String c) {
        if (c.equals(",") || c.equals(".") || c.equals("-") || c.equals("(") || c.equals(")")
                || c.equals("/") || c.equals("!") || c.equals("?") || c.equals(" ")) {
            return true;
        }
        return false;
    }

    /**
     * Moves the view into the first empty spot of the first bottom row, unbooking and leaving its
     * old spot first. Only that row is searched; if it has no empty spot the view is left where it
     * is.
     */
    public synchronized void findSpotForView(View dropItem) {

        for (int i = 0; i < ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildCount(); i++) {
            if (((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).getChildCount() == 0) {

                if (dropItem.getParent() != null) {
                    ((TestType7DropSpot) dropItem.getParent()).setBooked(false);
                    ((TestType7DropSpot) dropItem.getParent()).removeView(dropItem);
                }

                ((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).setBooked(true);
                ((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).addView(dropItem);
                break;
            }
        }
    }

    /**
     * Sends a tapped or self-dropped tile to the other area: parent is its spot, whose row's
     * parent tells which area it is in. The first empty, unbooked spot, scanned row by row, is
     * booked at once so a second quick move cannot pick it, and the tile flies there; with no free
     * spot nothing happens.
     */
    private void dropUpDown(View dragView, View parent) {
        if (parent.getParent().getParent() == bottomLinearLayout) {
            Log.i("test7", "drop UP!!");
            boolean created = false;
            for (int rowId = 0; rowId < upperLinearLayout.getChildCount(); rowId++) {
                for (int colId = 0; colId < ((LinearLayout) upperLinearLayout.getChildAt(rowId)).getChildCount(); colId++) {
                    if (((LinearLayout) ((LinearLayout) upperLinearLayout.getChildAt(rowId)).getChildAt(colId)).getChildCount() != 0) {
                        continue;
                    } else if (created) {
                        continue;
                    } else if (((TestType7DropSpot) ((LinearLayout) upperLinearLayout.getChildAt(rowId)).getChildAt(colId)).isBooked()) {
                        continue;
                    } else {
                        dropAnim = true;
                        ((TestType7DropSpot) ((LinearLayout) upperLinearLayout.getChildAt(rowId)).getChildAt(colId)).setBooked(true);
                        crossAnimation(dragView, ((LinearLayout) ((LinearLayout) upperLinearLayout.getChildAt(rowId)).getChildAt(colId)));
                        created = true;
                        break;
                    }
                }
            }
        } else {
            Log.i("test7", "drop DOWN!!");
            boolean created = false;
            for (int rowId = 0; rowId < bottomLinearLayout.getChildCount(); rowId++) {
                for (int colId = 0; colId < ((LinearLayout) bottomLinearLayout.getChildAt(rowId)).getChildCount(); colId++) {
                    if (((LinearLayout) ((LinearLayout) bottomLinearLayout.getChildAt(rowId)).getChildAt(colId)).getChildCount() != 0) {
                        continue;
                    } else if (created) {
                        continue;
                    } else if (((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(rowId)).getChildAt(colId)).isBooked()) {
                        continue;
                    } else {
                        dropAnim = true;
                        ((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(rowId)).getChildAt(colId)).setBooked(true);
                        crossAnimation(dragView, ((LinearLayout) ((LinearLayout) bottomLinearLayout.getChildAt(rowId)).getChildAt(colId)));
                        created = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Any empty upper slot greys the check button and yields false; with all filled it turns blue
     * and the checker plays its rise animation. Called after every move to keep the button
     * current.
     */
    public boolean isResolved() {
        boolean resolved = true;
        for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
            for (int j = 0; j < ((TestType7DropSpot) upperLinearLayout.getChildAt(i)).getChildCount(); j++) {
                if (((TestType7DropSpot) ((LinearLayout) upperLinearLayout.getChildAt(i)).getChildAt(j)).getChildCount() == 0) {
                    XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testGrey2)));
                    resolved = false;
                }
            }
        }
        if (resolved) {
            XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testBlue)));
            checker.upAnim();
        }
        return resolved;
    }

    @Override
    @UiThread
    public void showCorrectAnswer() {

        getResultTextView().setText(test.getExpression().getExpression());

        AnimationHelper.drawableChangeAnim(getResultTextView(), new ColorDrawable(getResources().getColor(R.color.testCorrect)));
        ((TestType7TextView) getResultTextView().getCurrentView()).setTextColor(getResources().getColor(R.color.white));

        checker.setCheckerToShowTranslate();
        translateDisabled = false;

        // Records that the answer was wrong and has since been shown.
        setStatus(TestStatus.INCORRECT_FIXED);
        if (test.getExpression().getAudio() != null) {
            playCorrectAudio();
        }
    }

    /**
     * Lowers the width by 10 px until numberInLine tiles, each allowed width + 10 px, fit the view
     * width. On a 1080 px wide view with 12 tiles from 100: 1080/110 = 9, 1080/100 = 10, 1080/90 =
     * 12, so 80 is returned.
     */
    private int boxWidth(int numberInLine, int width) {

        int widthView = UiUtils.getWidth(getView().getContext());
        int wrapW = widthView / (width + 10);
        if (wrapW < numberInLine) {
            width = boxWidth(numberInLine, width - 10);
        }

        return width;
    }

    /**
     * Flies a copy of the tile across the animation layer so the real tile can change parent only
     * after the flight.
     */
    public void crossAnimation(final View dragItem, final LinearLayout dropLayout) {

        final ViewGroup rootView = animLayout;

        int[] dragLocation = new int[2];
        int[] dropLocation = new int[2];

        dropLayout.getLocationInWindow(dropLocation);
        dragItem.getLocationInWindow(dragLocation);

        TestType7TextView copyView = (TestType7TextView) dragItem;
        final LinearLayout animatedLayout = (LinearLayout) createWordView(dragItem.getWidth(), dragItem.getHeight(), copyView.getText().toString());


        // Window coordinates are shifted by the screen height minus the animation layer's height
        // to place the copy over the tile inside that layer.
        animatedLayout.setTranslationY(dragLocation[1] - (UiUtils.getHeight(getView().getContext()) - rootView.getMeasuredHeight()));
        animatedLayout.setTranslationX(dragLocation[0]);
        rootView.addView(animatedLayout);
        // The target's top comes from getRelativeTop, shifted by the same amount as the start.
        animatedLayout.animate().translationX(dropLocation[0]).translationY(getRelativeTop(dropLayout)
                - (UiUtils.getHeight(getView().getContext()) - rootView.getMeasuredHeight())).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Counted as a running interaction so refreshBookedViews leaves booked flags alone
                // mid-flight; the real tile is hidden and booking moves from its old spot to the
                // target.
                startInteraction();
                dragItem.setVisibility(View.INVISIBLE);
                isPlayingAnim = true;
                if(dragItem.getParent() != null) {
                    ((TestType7DropSpot)dragItem.getParent()).setBooked(false);
                }
                ((TestType7DropSpot)dropLayout).setBooked(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flags are resynced only when interactionCount is zero, which first happens
                // in endInteraction after its decrement.
                refreshBookedViews();
                rootView.removeView(animatedLayout);
                dragItem.setVisibility(View.VISIBLE);
                ((LinearLayout) dragItem.getParent()).removeView(dragItem);
                dropLayout.addView(dragItem);
                dropAnim = false;
                // A fresh touch listener is attached because a tap removes the tile's listener
                // before it flies.
                dragItem.setOnTouchListener(new MyTouchListener());
                isResolved();
                isPlayingAnim = false;
                endInteraction();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Does the same move as a normal end, setting the booked flags explicitly.
                refreshBookedViews();
                rootView.removeView(animatedLayout);
                dragItem.setVisibility(View.VISIBLE);
                ((TestType7DropSpot) dragItem.getParent()).setBooked(false);
                ((LinearLayout) dragItem.getParent()).removeView(dragItem);
                ((TestType7DropSpot) dropLayout).setBooked(true);
                dropLayout.addView(dragItem);
                dropAnim = false;
                isResolved();
                isPlayingAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Adds getTop up the parent chain until the parent is the root view, giving the view's top
     * inside the root; a spot at 10 in a row at 200 under a root child gives 210.
     */
    private int getRelativeTop(View v) {
        int location;
        if (v.getParent() == v.getRootView())
            location = v.getTop();
        else
            location = v.getTop() + getRelativeTop((View) v.getParent());
        return location;
    }

    @Override
    public void testDescriptionDown() {
        testDescription.downAnim();
    }

    /**
     * Preloads the expression's audio when there is one, so playCorrectAudio can play it later.
     */
    public void loadAudio() {
        if (test.getExpression() != null && test.getExpression().getAudio() != null) {
            getAudioManager().loadAudio(test.getExpression().getAudio());
        }
    }

    /**
     * Callers check that the audio is present first.
     */
    public void playCorrectAudio() {

        getAudioManager().play(test.getExpression().getAudio(), null);
    }

    /**
     * startLinearLayout is the spot the tile left, currentLinearLayout the last spot entered,
     * lastLinearLayout the last one exited; wasDrop tells DRAG_ENDED whether a drop happened.
     */
    class MyDragListener implements View.OnDragListener {
        TestType7DropSpot currentLinearLayout, lastLinearLayout, startLinearLayout;
        View moveItem;
        boolean wasDrop = false;

        @Override
        public synchronized boolean onDrag(View v, DragEvent event) {

            if(v == null){
                return false;
            }

            // While a cross animation runs, events other than the drag end are accepted but
            // ignored. Returning true keeps this view receiving the rest of the drag.
            if(isPlayingAnim && event.getAction() != DragEvent.ACTION_DRAG_ENDED){
                return true;
            }

            // The tile itself, passed as local state to startDrag in MyTouchListener.
            View view = (View) event.getLocalState();

            switch (event.getAction()) {

                // Every listening view receives this, so all set the same start spot.
                case DragEvent.ACTION_DRAG_STARTED:
                    isRun = true;
                    startLinearLayout = (TestType7DropSpot) view.getParent();

                    break;

                // Entering a row container changes nothing; entering a filled upper slot swaps its
                // tile out of the way.
                case DragEvent.ACTION_DRAG_ENTERED:
                    currentLinearLayout = (TestType7DropSpot) v;

                    if (v == bottomLinearLayout.getChildAt(0) // DOWN
                            || v == upperLinearLayout.getChildAt(0) // UP
                            || v == upperLinearLayout.getChildAt(1)) {
                        // UP
                        break;
                    } else if (((LinearLayout) v).getChildCount() > 0 && (v.getParent().getParent() == upperLinearLayout)) { // csere

                        // A first entry with no exit yet counts the current spot as the last one.
                        if (lastLinearLayout == null) {
                            lastLinearLayout = currentLinearLayout;
                        }

                        // Coming from another spot: the dragged tile leaves that spot and the
                        // occupant of the entered slot moves into it if it is now empty, otherwise
                        // to the bottom area. Dragging X from slot 3 onto slot 5 holding Y leaves
                        // Y in slot 3 and slot 5 free for the drop.
                        if (currentLinearLayout != lastLinearLayout
                                && (lastLinearLayout != upperLinearLayout.getChildAt(0))
                                && (lastLinearLayout != upperLinearLayout.getChildAt(1))
                                && (lastLinearLayout != bottomLinearLayout.getChildAt(0))) {


                            lastLinearLayout.setBooked(false);
                            lastLinearLayout.removeView(view);


                            moveItem = currentLinearLayout.getChildAt(0); // textview

                            currentLinearLayout.setBooked(false);
                            currentLinearLayout.removeView(moveItem);

                            if (lastLinearLayout.getChildCount() > 0) {
                                findSpotForView(moveItem);
                            } else {
                                lastLinearLayout.setBooked(true);
                                lastLinearLayout.addView(moveItem);
                            }

                        } else if (currentLinearLayout != lastLinearLayout
                                && (lastLinearLayout == upperLinearLayout.getChildAt(0)
                                || (lastLinearLayout == upperLinearLayout.getChildAt(1))
                                || (lastLinearLayout == bottomLinearLayout.getChildAt(0)))) {

                            moveItem = currentLinearLayout.getChildAt(0); // TEXTVIEW

                            startLinearLayout.setBooked(false);
                            startLinearLayout.removeView(view);

                            currentLinearLayout.setBooked(false);
                            currentLinearLayout.removeView(moveItem);

                            if (lastLinearLayout.getChildCount() > 0) {
                                findSpotForView(moveItem);
                            } else {
                                startLinearLayout.setBooked(true);
                                startLinearLayout.addView(moveItem);
                            }

                        }
                    }
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    // Remembered for the swap test on the next entry; returning true keeps this
                    // view receiving the drag.
                    lastLinearLayout = (TestType7DropSpot) v;
                    return true;

                case DragEvent.ACTION_DROP:
                    wasDrop = true;

                    // Dropping on a row container instead of a spot sends the tile to the first
                    // empty spot of the first bottom row.
                    if (v == upperLinearLayout.getChildAt(0) // UP
                            || v == upperLinearLayout.getChildAt(1)
                            || v == bottomLinearLayout.getChildAt(0)) {
                        // DOWN
                        view.setVisibility(View.VISIBLE);

                        for (int i = 0; i < ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildCount(); i++) {
                            if (((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).getChildCount() == 0) {
                                startLinearLayout.setBooked(false);
                                startLinearLayout.removeView(view);
                                if (view.getParent() != null) {
                                    ((TestType7DropSpot) view.getParent()).removeView(view);
                                }
                                ((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).setBooked(true);
                                ((TestType7DropSpot) ((LinearLayout) bottomLinearLayout.getChildAt(0)).getChildAt(i)).addView(view);
                                break;
                            }
                        }
                    } else if (startLinearLayout == v) {
                        dropUpDown(view, v);
                    } else {
                        // A filled or booked target rejects the drop and the tile stays put.
                        if (((LinearLayout) v).getChildCount() > 0 || ((TestType7DropSpot) v).isBooked()) {
                            Log.i("TEST7", "VISSZA MERT NEM \u00dcRES");
                        } else {

                            // Otherwise the tile leaves its start spot and goes into the last
                            // entered spot, which is the drop target.
                            if (startLinearLayout != null) {
                                ((TestType7DropSpot) startLinearLayout).setBooked(false);
                                startLinearLayout.removeView(view);
                            }
                            if (currentLinearLayout != null) {
                                currentLinearLayout.setBooked(true);
                                if(view.getParent() != null){
                                    ((TestType7DropSpot) view.getParent()).removeView(view);
                                }
                                currentLinearLayout.addView(view);
                            }
                        }
                    }
                    view.setVisibility(View.VISIBLE);
                    // Refreshes the check button after every drop.
                    isResolved();
                    break;

                // Every listening view receives this, so the first delivery clears wasDrop and
                // later ones take the not-dropped branch, which only shows the tile and rehomes it
                // if it has no parent. A tile released outside any target, or left parentless by a
                // swap, returns to the bottom area.
                case DragEvent.ACTION_DRAG_ENDED:

                    if ((wasDrop && view.getParent() != null) || (dropAnim && view.getParent() != null)) {
                    } else if (!wasDrop) {
                        view.setVisibility(View.VISIBLE);
                        if (view.getParent() == null) {
                            findSpotForView(view);
                        }
                    }
                    currentLinearLayout = null;
                    lastLinearLayout = null;
                    startLinearLayout = null;
                    isRun = false;
                    wasDrop = false;
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Any touch fades the hand hint and marks it as shown. Down records the start point, moving
     * more than 10 px starts a system drag, and release without a drag counts as a tap.
     */
    private final class MyTouchListener implements View.OnTouchListener {

        float x;
        float y;

        @Override
        public synchronized boolean onTouch(View view, MotionEvent motionEvent) {

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(arrowContainer, "alpha",  0f);
            fadeOut.setDuration(300);
            fadeOut.start();
            app.getSettings().setDragNDropLetterTestCursorShowed(true);

            Log.d("testtype7log", "state: " + motionEvent.toString());
            // Only the first down of a gesture is recorded; isRun blocks a new one until touch up
            // or drag end.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && isRun == false) {

                Log.d("testtype7log", "action down and isrun false variables: isrun: " + isRun + " ,isplayinganim: " + isPlayingAnim);

                isRun = true;
                x =  motionEvent.getX();
                y =  motionEvent.getY();
                currentDragItem=view;

                return true;
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {

                Log.d("testtype7log", "action up variables: isrun: " + isRun + " ,isplayinganim: " + isPlayingAnim);

                isRun = false;

                // The listener is dropped so more taps on this tile do nothing during its flight;
                // crossAnimation attaches a new one at the end.
                view.setOnTouchListener(null);
                dropUpDown(view, (View) view.getParent());

                view.setVisibility(View.VISIBLE);

                return true;
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE && isRun == true) {

                Log.d("testtype7log", "action moove before return variables: isrun: " + isRun + " ,isplayinganim: " + isPlayingAnim);

                // No drag may start while a tile is flying.
                if(isPlayingAnim){
                    return true;
                }

                Log.d("testtype7log", "action moove after return variables: isrun: " + isRun + " ,isplayinganim: " + isPlayingAnim);



                // Starts the drag once the finger moves over 10 px on either axis: down at (20,
                // 30) and a move to (31, 30) passes, since 31 > 20 + 10.
                if(x + 10 < motionEvent.getX() || x - 10 > motionEvent.getX() ||
                        y + 10 < motionEvent.getY() || y - 10 > motionEvent.getY()) {

                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

                    view.startDrag(dragData, myShadow, view, 0);
                }

                return true;
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                    motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                return true;
            }
            // Other actions, such as cancel, are not consumed.
            return false;
        }
    }


    /**
     * Builds the flying copy for crossAnimation: a bordered box of the tile's size holding the
     * same text.
     */
    public View createWordView(int width, int height, String copyText) {
        LinearLayout view = new LinearLayout(getView().getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_border));
        view.setGravity(Gravity.CENTER);
        TestType7TextView tv = new TestType7TextView(getContext());
        tv.setLayoutParams(params);
        tv.setText(copyText);
        view.addView(tv);

        return view;
    }

    /**
     * While no animation runs, each spot in dropSpots is booked exactly when it holds at least one
     * child.
     */
    private void refreshBookedViews() {

        if(interactionCount == 0) {

            Log.d("INTERACTION", "check");
            for (TestType7DropSpot ld : dropSpots) {
                if (ld.getChildCount() == 0) {
                    ld.setBooked(false);
                } else if (ld.getChildCount() > 1){

                    Log.d("TestType7Bug", "MEGBASZÓDOTT");
                    ld.setBooked(true);
                } else {
                    ld.setBooked(true);
                }
            }
        }
    }

    private void startInteraction() {
        interactionCount++;
        Log.d("INTERACTION", "start");

    }

    /**
     * Never goes below zero; after the decrement the booked flags are resynced.
     */
    synchronized private void endInteraction() {
        if(interactionCount > 0) {
            interactionCount--;
        }
        refreshBookedViews();
        Log.d("INTERACTION", "end, interactions: " + interactionCount);
    }

    /**
     * Tears the test down: detaches row drag listeners, removes every view, drops the spot list
     * and clears public fields.
     */
    @Override
    public void clear() {
        super.clear();
        if (checker != null) {
            checker.clear();
        }
        if (dropSpots != null) {
            dropSpots.clear();
            dropSpots = null;
        }
        if (upperLinearLayout != null) {
            for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {

                upperLinearLayout.getChildAt(i).setOnDragListener(null);
            }
            upperLinearLayout.removeAllViews();
        }
        if (bottomLinearLayout != null) {
            for (int i = 0; i < bottomLinearLayout.getChildCount(); i++) {

                bottomLinearLayout.getChildAt(i).setOnDragListener(null);
            }
            bottomLinearLayout.removeAllViews();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        // nulls every public field to release references
        try {
            // getFields returns only public fields, inherited ones included, so package-private
            // and private fields of this class are left untouched; the first field that cannot
            // take null throws and ends the loop.
            Field[] fields = this.getClass().getFields();
            int fieldCount = fields.length;

            for (int i = 0; i < fieldCount; ++i) {
                fields[i].set(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only a request to the runtime; collection is not guaranteed.
        System.gc();

    }
}
