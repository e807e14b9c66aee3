/*
 * Runs a sentence-building exercise in which shuffled option words sit in a pool row and the
 * learner moves them, by tap or by drag, into an answer row. Taps go through MyTouchListener to
 * crossAnim, which flies a copy of the word to its target. Drags end in MyDragListener, which
 * moves or rebuilds the word views directly. After every move, isResolved compares the answer
 * row's size with the pool's. Once they match, checkCurrentTest joins both rows into strings,
 * compares them, records the result and swaps the answer row for a single coloured sentence. The
 * shared isRun flag lets only one touch gesture or drag run at a time.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.PredicateLayout;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XeropanHelper;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType4ItemView;
import com.application.xeropan.tests.view.TestType4ItemView_;
import com.application.xeropan.tests.view.TestType4ViewContainer;
import com.application.xeropan.tests.view.TestType4ViewContainer_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestDescription;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.test_type_4_layout)
public class TestType4 extends TestFragment {

    @ViewById
    TestDescription testDescription;

    @ViewById
    PredicateLayout upperLinearLayout;

    @ViewById
    RelativeLayout upperLinearLayoutContainer;

    /**
     * Pool row holding one TestType4ViewContainer per option. Containers are never removed during
     * play; a used word is only made INVISIBLE inside its container, so the child count stays
     * equal to the number of options.
     */
    @ViewById
    PredicateLayout bottomLinearLayout;

    /**
     * Second set of containers with hidden items, built alongside the pool and faded in whenever
     * the answer row is empty.
     */
    @ViewById
    PredicateLayout placeholderLayout;

    @ViewById
    RelativeLayout bottomLinearLayoutContainer;

    @ViewById
    Checker checker;

    @ViewById
    FrameLayout baseTestContainer;

    @ViewById
    LinearLayout check;

    @ViewById
    TestHelpContainerView helpTextContainer;

    @ViewById
    PercentRelativeLayout rootLayout;

    @ViewById
    ContentAudio contentAudio;

    @ViewById
    RelativeLayout mediaPlayerContainer;

    /**
     * Its callbacks are removed from mHandler before checking, on clear and on pause.
     */
    Runnable progressRunnable;

    boolean afterView = false;

    @Override
    public boolean fragmentIsVisible() {
        return getUserVisibleHint();
    }

    Handler mHandler = new Handler();
    /**
     * Shared by every touch and drag listener of this fragment: a new ACTION_DOWN is only taken
     * while no other gesture or drag holds it.
     */
    boolean isRun = false;
    /**
     * False while the answer row shows the original expression; translate flips it on each allowed
     * press.
     */
    private boolean showTranslated = false;
    /**
     * Set after a wrong answer in expression mode so translate only shakes the description.
     */
    private boolean translateDisabled = false;
    private boolean isExpressionLearner = false;

    @AfterViews
    public void initMain(){
        // These inherited fields are pointed at this layout's help container, test container and
        // checker, so TestFragment code works on this test's views.
        testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
        testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);

        bottomButton = checker;
        checkerState = CheckerState.NEXT;


        // The description receives both the test and its lesson.
        testDescription.setText(test, lesson);

        // An expression marks expression-learner mode, which swaps the checker's next button for a
        // translate button after checking.
        isExpressionLearner = (test.getExpression() != null);

        // Expression audio is only loaded and its player stays hidden; it is played later by
        // playCorrectAudio. Plain test audio instead gets a visible player.
        if (test.getExpression() != null && test.getExpression().getAudio() != null)
        {
            getAudioManager().loadAudio(test.getExpression().getAudio());
            hideAudio();
        } else if (test.getAudio() != null && test.getAudio().getUrl() != null) {
            bindAudio(test.getAudio());
        } else {
            hideAudio();
        }

        // Word views are only built for a test not yet checked. With options "I", "am", "here",
        // the list is shuffled in place and each option gets one pool container plus one
        // placeholder container whose item is hidden.
        if (getStatus().equals(TestStatus.NO_CHECKED)) {
            Collections.shuffle(test.getTestOptions());
            for (TestOptionsDTO option : test.getTestOptions()) {
                TestType4ViewContainer testType4ViewContainerUpper = TestType4ViewContainer_.build(getContext(), option, new MyTouchListener());
                testType4ViewContainerUpper.setOnDragListener(new MyDragListener());
                bottomLinearLayout.addView(testType4ViewContainerUpper);
                TestType4ViewContainer testType4ViewContainerBottom = TestType4ViewContainer_.build(getContext(), option, new MyTouchListener());
                placeholderLayout.addView(testType4ViewContainerBottom);
                testType4ViewContainerBottom.setItemVisibility(View.INVISIBLE);
            }
            // The pool containers, the answer row and the pool row all listen for drops, so a word
            // can land on any of them.
            upperLinearLayout.setOnDragListener(new MyDragListener());
            bottomLinearLayout.setOnDragListener(new MyDragListener());
        }
        // Disappearing is turned off so removed words vanish at once, while the rest of the row
        // still animates within 100 ms.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(100);
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        upperLinearLayout.setLayoutTransition(layoutTransition);
        afterView = true;

    }

    private void bindAudio(AssetDTO assetDTO)
    {
        contentAudio.setVisibility(View.VISIBLE);
        mediaPlayerContainer.setVisibility(View.VISIBLE);
        contentAudio.bind(new ContentAssetModel((assetDTO)), getActivity(), 0, ContentAudio.MediaControlType.STOP);
    }

    private void hideAudio()
    {
        contentAudio.setVisibility(View.GONE);
        mediaPlayerContainer.setVisibility(View.GONE);
    }

    // Animates a tapped word between the answer row and its slot in the option pool.
    @UiThread
    public void crossAnim(final TestType4ItemView testType4ItemView){
        // Turned off so the freshly added destination does not play its own appear animation while
        // the overlay flies to it.
        upperLinearLayout.getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
        int[] boardPosition = new int[2];
        baseTestContainer.getLocationOnScreen(boardPosition);
        float boardX = boardPosition[0];
        float boardY = boardPosition[1];

        int[] testType4ItemViewPosition = new int[2];
        testType4ItemView.getLocationOnScreen(testType4ItemViewPosition);
        float testType4ItemViewX = testType4ItemViewPosition[0];
        float testType4ItemViewY = testType4ItemViewPosition[1];

        // Coordinates are made relative to baseTestContainer because the flying overlay is its
        // child and is positioned by translation. An item at screen (300, 900) in a board at (0,
        // 200) starts at (300, 700).
        testType4ItemViewX = (int) (testType4ItemViewX - boardX);
        testType4ItemViewY = (int) (testType4ItemViewY -  boardY);

        TestType4ItemView dest = null;

        // A word in the answer row; its target is the first pool container with the same text
        // whose item is hidden. This lets repeated words each return to a free slot.
        if(testType4ItemView.getParent() instanceof PredicateLayout){
            for(int i = 0; i < bottomLinearLayout.getChildCount(); i++) {
                if(((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestOptionsDTO().getText().equals(testType4ItemView.getTitle()) && ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().getVisibility() == View.INVISIBLE) {
                    dest = ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView();
                     ((PredicateLayout) testType4ItemView.getParent()).removeView(testType4ItemView);
                    testType4ItemView.setOnTouchListener(null);
                    testType4ItemView.setOnDragListener(null);
                    break;
                }
            }
            upperLinearLayout.getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
        } else if(testType4ItemView.getParent().getParent() instanceof TestType4ViewContainer){
            dest = TestType4ItemView_.build(getContext(), testType4ItemView, new MyTouchListener());
            dest.setOnDragListener(new MyDragListener());
            dest.setVisibility(View.INVISIBLE);
            upperLinearLayout.addView(dest);
            upperLinearLayout.getLayoutTransition().disableTransitionType(LayoutTransition.APPEARING);
        }
        // When no hidden pool slot matches, dest stays null and nothing animates.
        if (dest != null) {
            // A plain copy of the word, with no listeners, does the flying so that neither real
            // view moves.
            final TestType4ItemView animatedView = TestType4ItemView_.build(getContext(), testType4ItemView.getTitle());
            baseTestContainer.addView(animatedView);
            animatedView.setVisibility(View.GONE);
            dest.invalidate();
            int[] boardPosition2 = new int[2];
            dest.getLocationOnScreen(boardPosition2);

            float xEnd = (int) (boardPosition2[0] - boardX);
            float yEnd = (int) (boardPosition2[1] - boardY);

            // An answer-row word was already removed above, so its parent is null here. Only a
            // pool word takes this branch, which adds the answer row's next-position offsets and
            // half the mini gap to the measured destination.
            if(testType4ItemView.getParent() != null
                    && testType4ItemView.getParent().getParent() != null
                    && testType4ItemView.getParent().getParent() instanceof TestType4ViewContainer) {
                yEnd += upperLinearLayout.getNextYPos();
                xEnd += upperLinearLayout.getNextXPos();
                xEnd += (int) getResources().getDimension(R.dimen.gap_mini_half);
            }

            AnimatorSet animatorSetShow = new AnimatorSet();
            animatedView.setTranslationX(testType4ItemViewX);
            animatedView.setTranslationY(testType4ItemViewY);

            ObjectAnimator anim = ObjectAnimator.ofFloat(animatedView, "translationX", animatedView.getTranslationX(), xEnd);
            animatorSetShow.play(ObjectAnimator.ofFloat(animatedView, "translationY", animatedView.getTranslationY(), yEnd)).with(anim);
            final TestType4ItemView finalDest = dest;
            animatorSetShow.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animatedView.setVisibility(View.VISIBLE);
                    finalDest.setVisibility(View.VISIBLE);
                    finalDest.setAlpha(0.0f);
                    testType4ItemView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finalDest.setAlpha(1.0f);
                    baseTestContainer.removeView(animatedView);
                    testType4ItemView.setVisibility(View.INVISIBLE);
                    testType4ItemView.setIsAnimated(false);
                    isResolved();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finalDest.setAlpha(1.0f);
                    baseTestContainer.removeView(animatedView);
                    testType4ItemView.setVisibility(View.INVISIBLE);
                    testType4ItemView.setIsAnimated(false);
                    isResolved();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSetShow.setDuration(300);
            animatorSetShow.start();
        }

    }

    @Click(R.id.next)
    public void next(){
        // In the NEXT state listeners are dropped and the views emptied before the activity moves
        // on; in any other state the press only closes the help.
        if(checkerState == CheckerState.NEXT) {
            removeDragAndDropListeners();
            getContentActivity().next();
        } else {
            hideHelp();
        }
    }


    @Click(R.id.bottomBar)
    public void checkCurrentTest(){
        if(mHandler != null){
            // A pending progress callback is cancelled even when the check goes no further.
            mHandler.removeCallbacks(progressRunnable);
        }

        // Nothing is checked until every pool word has been placed.
        if(!isResolved()){
            return;
        }
        notifyBottomBarGrammarAvailability();
        // Sorted by ascending getOrder, which undoes the shuffle from initMain so that index i
        // holds the i-th expected word.
        Collections.sort(test.getTestOptions(), new Comparator<TestOptionsDTO>() {
            @Override
            public int compare(TestOptionsDTO o1, TestOptionsDTO o2) {
                return (o1.getOrder() - o2.getOrder());
            }
        });
        String expects = "";
        String user = "";
        for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
            user += ((TestType4ItemView)upperLinearLayout.getChildAt(i)).getTitle() + " " ;
            // The index is in range because isResolved just proved that the answer row has as many
            // children as there are options.
            expects += test.getTestOptions().get(i).getText() + " ";

        }

        Log.i("TEST4 CHECK:", expects + " user: " + user);
        boolean isCorrect = expects.equals(user) ? true : false;
        // All four transition types are switched back on at 200 ms so the row animates as its
        // words are replaced by one sentence.
        upperLinearLayout.getLayoutTransition().setDuration(200);
        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);
        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        ImageView imageView = new ImageView(getContext());

        if(isCorrect){

            if (isExpressionLearner)
            {
                checker.setCheckerToShowTranslate();
                translateDisabled = false;
            }
            else
            {
                checker.showNext();
            }

            imageView.setImageResource(R.drawable.check);
            // The check icon also advances the activity, doing the same as next in its NEXT state.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDragAndDropListeners();
                    getContentActivity().next();
                }
            });
            setStatus(TestStatus.CORRECT);
            // A test id of 0 means the result is recorded under the expression's id instead.
            if(test.getId() != 0) {
                addTestResult(true, test.getId());
            } else {
                addTestResult(true, test.getExpression().getId());
            }
            // The separate words become one item holding the whole correct sentence, in the
            // correct colour.
            upperLinearLayout.removeAllViews();
            upperLinearLayout.addView(TestType4ItemView_.build(getContext(), expects, R.color.testCorrect));
            playCorrectAudio();
        } else {

            if (isExpressionLearner)
            {
                checker.setCheckerToShowTranslateDisabled();
                translateDisabled = true;
            }
            else
            {
                checker.showNext();
            }

            // A wrong answer raises ActivateCorrectAnswerEvent. It is recorded as
            // INCORRECT_NO_FIXED until showCorrectAnswer sets INCORRECT_FIXED.
            ServiceBus.triggerEvent(new ActivateCorrectAnswerEvent());
            imageView.setImageResource(R.drawable.ignore);
            setStatus(TestStatus.INCORRECT_NO_FIXED);
            if(test.getId() != 0) {
                addTestResult(false, test.getId());
            } else {
                addTestResult(false, test.getExpression().getId());
            }
            upperLinearLayout.removeAllViews();
            // The learner's own wrong sentence is shown in the fail colour.
            upperLinearLayout.addView(TestType4ItemView_.build(getContext(), user, R.color.testFail));
        }
        // The pool is hidden and the result icon takes its place, sized to 12% of the screen
        // height both ways and faded in. On an 1800 px tall screen that is 216 px.
        bottomLinearLayout.setVisibility(View.GONE);
        bottomLinearLayoutContainer.addView(imageView);
        setSolved(true);
        imageView.setVisibility(View.INVISIBLE);
        imageView.getLayoutParams().height = (int)(UiUtils.getHeight(getView().getContext()) * 0.12);
        imageView.getLayoutParams().width = (int)(UiUtils.getHeight(getView().getContext()) * 0.12);
        AnimationHelper.alphaFadeInAnimation(imageView);

    }

    @Override
    @UiThread
    public void showCorrectAnswer(){
        // Showing the answer re-enables translation in expression mode, since a wrong check had
        // disabled it.
        setStatus(TestStatus.INCORRECT_FIXED);

        if (isExpressionLearner)
        {
            checker.setCheckerToShowTranslate();
            translateDisabled = false;
            playCorrectAudio();
        }

        // Options are sorted by order again because the expected sentence is rebuilt from this
        // list.
        Collections.sort(test.getTestOptions(), new Comparator<TestOptionsDTO>() {
            @Override
            public int compare(TestOptionsDTO o1, TestOptionsDTO o2) {
                return (o1.getOrder() - o2.getOrder());
            }
        });

        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
        upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);
        upperLinearLayout.removeAllViews();

        StringBuilder stringBuilder = new StringBuilder();
        for (TestOptionsDTO testOptionsDTO : test.getTestOptions())
        {
            stringBuilder.append(testOptionsDTO.getText());
            stringBuilder.append(" ");
        }
        upperLinearLayout.addView(TestType4ItemView_.build(getContext(), stringBuilder.toString(), R.color.testCorrect));
    }

    @Click(R.id.translate)
    public void translate() {

        // A disabled translation only shakes the description as feedback and leaves the row
        // unchanged.
        if (translateDisabled)
        {
            testDescription.shake();
        }
        else
        {
            upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
            upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.DISAPPEARING);
            upperLinearLayout.removeAllViews();

            StringBuilder stringBuilder = new StringBuilder();
            // The first allowed press shows the translated expression and sets the button text to
            // ORIGINAL; the next press restores the original text and sets TRANSLATE.
            if (!showTranslated)
            {
                stringBuilder.append(test.getExpression().getTranslatedExpression());
                checker.changeTranslateText(TranslateState.ORIGINAL);
            }
            else
            {
                stringBuilder.append(test.getExpression().getExpression());
                checker.changeTranslateText(TranslateState.TRANSLATE);
            }

            upperLinearLayout.addView(TestType4ItemView_.build(getContext(), stringBuilder.toString(), R.color.testCorrect));

            showTranslated = !showTranslated;
        }
    }

    public void removeDragAndDropListeners(){
        // The null checks let this run when views were never injected, for example when clear
        // follows a test that was never shown.
        if(upperLinearLayout != null) {
            upperLinearLayout.setOnDragListener(null);
            for (int i = 0; i < upperLinearLayout.getChildCount(); i++) {
                upperLinearLayout.getChildAt(i).setOnTouchListener(null);
                upperLinearLayout.getChildAt(i).setOnDragListener(null);
            }
            upperLinearLayout.removeAllViews();
        }
        if(bottomLinearLayout != null) {
            bottomLinearLayout.setOnDragListener(null);
            // Drag listeners sit on the pool containers, but touch and drag listeners sit on their
            // inner item views, so both levels are cleared.
            for (int i = 0; i < bottomLinearLayout.getChildCount(); i++) {
                bottomLinearLayout.getChildAt(i).setOnDragListener(null);
                ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().setOnTouchListener(null);
                ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().setOnDragListener(null);

            }
            bottomLinearLayout.removeAllViews();
        }
    }

    public boolean isResolved(){
        boolean isresolved = false;

        // The placeholder is refreshed on every call, so each move and each check also updates it.
        updatePlaceholder();

        // With three options the pool always has three containers, so the test is resolved once
        // the answer row holds three words. The check bar then turns blue and the checker animates
        // up; otherwise the bar stays grey.
        if(upperLinearLayout.getChildCount() == bottomLinearLayout.getChildCount()){
            isresolved = true;
            XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testBlue)));
            checker.upAnim();
        } else {
            XeropanHelper.setBackground(check, new ColorDrawable(getResources().getColor(R.color.testGrey2)));
        }
        return  isresolved;
    }

    private void updatePlaceholder() {
        // Any placed word fades the placeholder out, and it returns when the answer row is empty
        // again.
        if(upperLinearLayout.getChildCount() > 0){
            AnimationHelper.alphaFadeOutAnimation(placeholderLayout, 150);
        } else {
            AnimationHelper.alphaFadeInAnimation(placeholderLayout, 150);
        }
    }

    @Override
    public void testDescriptionDown() {
        if(testDescription != null) {
            testDescription.downAnim();
        }
    }

    @Override
    public void clear(){
        super.clear();

        // Pending callbacks go first, then listeners and child views are released before the
        // reflection pass below.
        if(mHandler != null){
            mHandler.removeCallbacks(progressRunnable);
        }
        progressRunnable = null;

        removeDragAndDropListeners();
        if(checker != null) {
            checker.clear();
        }
        if(rootLayout != null) {
            rootLayout.removeAllViews();
        }
        // Null out public fields to release references
        try{
            Field[] fields = this.getClass().getFields();

            for(Field field : fields) {
                field.set(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending progress callback is dropped so it cannot run while the fragment is paused.
        if(mHandler != null){
            mHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Turns a short tap into crossAnim and a movement past the threshold into a system drag. Each
     * item has its own instance, but every instance shares the fragment's isRun flag.
     */
    public class MyTouchListener implements View.OnTouchListener {
        int impactPointX = 0;
        int impactPointY = 0;
        boolean isMoving = false;
        @Override
        public synchronized boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = false;
            // Multi-finger events are consumed and ignored.
            if (motionEvent.getPointerCount() > 1) {
                Log.d("TestType4 TouchListener", "Multitouch detected!");
                handled = true;
            } else {
                // A DOWN that arrives while isRun is already set matches no branch, so false is
                // returned and the view gets no further events from that gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isRun) {
                    isRun = true;
                    impactPointX = (int) motionEvent.getX();
                    impactPointY = (int) motionEvent.getY();
                    isMoving = false;
                    handled = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isRun = false;
                    view.setVisibility(View.VISIBLE);
                    // Only a tap that never reached the move threshold, on a word that is not
                    // already flying, starts crossAnim. The flag is set first so a second tap
                    // cannot start a second flight.
                    if (!isMoving && !((TestType4ItemView) view).isAnimated()) {
                        ((TestType4ItemView) view).setIsAnimated(true);
                        crossAnim((TestType4ItemView) view);
                    }
                    handled = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isRun = false;
                    handled = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Both axes must move at least 15 px from the touch point. A move of dx 20, dy
                    // 10 is still a tap, while dx 20, dy 16 starts a drag.
                    if (Math.abs(impactPointX - (int) motionEvent.getX()) >= 15 && Math.abs(impactPointY - (int) motionEvent.getY()) >= 15) {
                        isMoving = true;
                    }
                    if (isMoving) {
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                                view);
                        // The word itself is passed as the drag's local state, which
                        // MyDragListener reads back; the original is hidden while its shadow is
                        // dragged.
                        view.startDrag(data, shadowBuilder, view, 0);
                        view.setVisibility(View.INVISIBLE);
                    }
                    handled = true;
                }
            }
            return handled;
        }
    }

    /**
     * Attached to the answer row, the pool row, each pool container and each answer word. Every
     * drag event reaches each of them, and true is returned to accept them all.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public synchronized boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            // Every event except DRAG_ENDED keeps the dragged word hidden. A word taken from the
            // pool therefore stays hidden after a drop on the answer row, which marks it as used.
            if (action != DragEvent.ACTION_DRAG_ENDED) {
                View view = (View) event.getLocalState();
                view.setVisibility(View.INVISIBLE);
            }

            // Appearing is re-enabled so words added by a drop animate in, after crossAnim had
            // turned it off.
            upperLinearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.APPEARING);
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    View dragview = (View) event.getLocalState();
                    // Dropped on a pool container. If the container holds another word, or its own
                    // word is already showing, the first hidden pool item with the dragged text is
                    // revealed instead. Either way the word goes back to its own slot.
                    if (v instanceof TestType4ViewContainer) {
                        if (!((TestType4ViewContainer) v).getTestType4ItemView().getTitle().equals(((TestType4ItemView) dragview).getTitle())
                                || ((TestType4ViewContainer) v).getTestType4ItemView().getVisibility() == View.VISIBLE) {
                            for (int i = 0; i < bottomLinearLayout.getChildCount(); i++) {
                                if (((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestOptionsDTO().getText().equals(((TestType4ItemView) dragview).getTitle()) && ((TestType4ViewContainer)bottomLinearLayout.getChildAt(i)).getTestType4ItemView().getVisibility() == View.INVISIBLE) {
                                    ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().setVisibility(View.VISIBLE);
                                    if (dragview.getParent() instanceof PredicateLayout) {
                                        ((PredicateLayout) dragview.getParent()).removeView(dragview);
                                        dragview.setOnTouchListener(null);
                                        dragview.setOnDragListener(null);
                                    }
                                    break;
                                }
                            }
                        } else {
                            ((TestType4ViewContainer) v).setItemVisibility(View.VISIBLE);
                            // Only a word from the answer row sits directly in a PredicateLayout,
                            // so only such a word is removed and stripped of listeners.
                            if (dragview.getParent() instanceof PredicateLayout) {
                                ((PredicateLayout) dragview.getParent()).removeView(dragview);
                                dragview.setOnTouchListener(null);
                                dragview.setOnDragListener(null);
                            }
                        }
                    } else if (v instanceof PredicateLayout && v.equals(bottomLinearLayout)) {
                        // Dropping on the pool row itself does the same search: it reveals the
                        // first hidden item with matching text and removes the word from the
                        // answer row when it came from there.
                        for (int i = 0; i < bottomLinearLayout.getChildCount(); i++) {
                            if (((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestOptionsDTO().getText().equals(((TestType4ItemView) dragview).getTitle()) && ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().getVisibility() == View.INVISIBLE) {
                                if (dragview.getParent() != null && dragview.getParent() instanceof PredicateLayout) {
                                    ((ViewGroup) dragview.getParent()).removeView(dragview);
                                    dragview.setOnTouchListener(null);
                                    dragview.setOnDragListener(null);
                                }
                                ((TestType4ViewContainer) bottomLinearLayout.getChildAt(i)).getTestType4ItemView().setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } else if (v instanceof PredicateLayout && v.equals(upperLinearLayout)) {
                        // A word moved within the answer row is removed first. In every case a
                        // fresh copy with new listeners is then appended at the end of the row.
                        if (dragview.getParent().equals(upperLinearLayout)) {
                            ((ViewGroup) dragview.getParent()).removeView(dragview);
                            dragview.setOnTouchListener(null);
                            dragview.setOnDragListener(null);
                        }
                        PredicateLayout upperLayout = (PredicateLayout) v;
                        TestType4ItemView testType4ItemView = TestType4ItemView_.build(getContext(), (TestType4ItemView) dragview, new MyTouchListener());
                        testType4ItemView.setOnDragListener(new MyDragListener());
                        upperLayout.addView(testType4ItemView);
                    } else if (v instanceof TestType4ItemView && v.getParent().equals(upperLinearLayout)) {
                        // Dropping on a placed word inserts a copy before it. The index is read
                        // after the dragged word's removal: with A B C, dragging A onto C leaves B
                        // C, C is at index 1, and the result is B A C.
                        if (dragview.getParent().equals(upperLinearLayout)) {
                            ((ViewGroup) dragview.getParent()).removeView(dragview);
                            dragview.setOnTouchListener(null);
                            dragview.setOnDragListener(null);
                        }
                        PredicateLayout upperLayout = (PredicateLayout) v.getParent();
                        TestType4ItemView testType4ItemView = TestType4ItemView_.build(getContext(), (TestType4ItemView) dragview, new MyTouchListener());
                        testType4ItemView.setOnDragListener(new MyDragListener());
                        upperLayout.addView(testType4ItemView, upperLayout.indexOfChild(v));
                    }
                    isResolved();
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    // Any started drag blocks new taps until it ends.
                    isRun = true;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A drag that no view accepted makes the word visible again, restoring it
                    // where it started.
                    if(!event.getResult()){
                        View view1 = (View) event.getLocalState();
                        view1.setVisibility(View.VISIBLE);
                    }
                    isRun = false;
                    break;
            }
            return true;
        }
    }

    public void playCorrectAudio()
    {
        // Expression audio is preferred over the test's own audio, and nothing plays when neither
        // is set.
        if (test.getExpression() != null && test.getExpression().getAudio() != null)
        {
            getAudioManager().play(test.getExpression().getAudio(), null);
        }
        else if (test.getAudio() != null && test.getAudio().getUrl() != null)
        {
            getAudioManager().play(test.getAudio(), null);
        }
    }
}
