/*
 * Runs a true/false swipe test. The test's options are sorted by their order value and shown one
 * card at a time in a swipe view: throwing a card right, or tapping the true label, answers true,
 * and throwing it left, or tapping the false label, answers false. When a card exits for the first
 * time, the answer is recorded in the results map and a summary card is added to the checked list.
 * A result icon animation then plays, and when it ends the next queued option is fed into the
 * adapter. Once the queue is empty, the result is shown, the test is marked solved and the overall
 * result is reported. The clear method tears the listeners and views down.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XTextView;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.tests.TestOptionsDTO;
import com.application.xeropan.tests.adapters.TestType3Adapter;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType3ItemView;
import com.application.xeropan.tests.view.TestType3ItemView_;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestDescription;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.true_false_swipe)
public class TestType3 extends TestFragment {


    @ViewById
    PercentRelativeLayout rootLayout;
    @ViewById
    LinearLayout correctCards;
    @ViewById
    SwipeFlingAdapterView frame;
    @ViewById
    RelativeLayout background;

    @ViewById
    FrameLayout baseTestContainer;
    @ViewById
    XTextView falseText;
    @ViewById
    XTextView trueText;
    @ViewById
    Checker checker;

    @ViewById
    LinearLayout checkedCards;
    @ViewById
    TestDescription testDescription;
    @ViewById
    ImageView resultIcon;
    @ViewById
    RelativeLayout resultIconContainer;

    /**
     * Starts true and is set to false by the first wrong answer in changeAnimation. Nothing here
     * sets it back, so a single miss makes the reported result false.
     */
    boolean result = true;

    TestType3Adapter arrayAdapter;
    /**
     * Queue of options not yet shown. Index 0 is removed and added to the adapter, so the adapter
     * only ever receives the current card.
     */
    ArrayList<TestOptionsDTO> testOptionsDTOs;
    /**
     * Each image in this list is reset to the play drawable by setAllAudioButton.
     */
    List<ImageView> audioButtons = new ArrayList<ImageView>();
    /**
     * Stays true after the first setup, so afterViews adds its listeners, sorts the options and
     * creates the adapter only on the first call.
     */
    boolean afterInit = false;
    /**
     * Maps each answered option to whether the answer was right. An existing entry makes the fling
     * callbacks ignore a repeated exit of the same option.
     */
    HashMap<TestOptionsDTO, Boolean> results = new HashMap<>();
    /**
     * The option on the top card; bindAudio attaches its audio to the player.
     */
    private TestOptionsDTO currentTestOption;

    /**
     * Set in afterViews from the first option. It decides whether the media player is faded in at
     * the start and faded out before the result.
     */
    private boolean hasAudio = false;

    @ViewById
    ContentAudio contentAudio;

    @ViewById
    RelativeLayout mediaPlayerContainer;

    @Override
    public boolean fragmentIsVisible() {
        return getUserVisibleHint();
    }

    @AfterViews
    @UiThread
    public void afterViews() {
        // Audio is judged from the option at index 0 in the order received, before the sort
        // further down. The test needs at least one option, since get(0) throws on an empty list.
        if (((TestOptionsDTO) test.getTestOptions().get(0)).getAudio() != null) {
            hasAudio = true;
        }
        // Setup happens only while the test is unchecked and has not been set up yet, so a second
        // binding does not add listeners or queue cards twice.
        if (getStatus().equals(TestStatus.NO_CHECKED) && (!afterInit)) {
            afterInit = true;
            testDescription.setText(test, lesson);
            if(hasAudio){
                AnimationHelper.alphaFadeInAnimation(mediaPlayerContainer, 300);
            }
            checker.setCheckerToShowNext();
            // Hands the help container, the test container and the checker to the base class
            // fields, with the checker acting as a next button.
            testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
            testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
            bottomButton = checker;
            checkerState = CheckerState.NEXT;

            // Tapping a label throws the top card as if it had been swiped: the false label throws
            // it left and the true label throws it right. onScroll disables both labels while a
            // drag is tinted.
            falseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frame.getTopCardListener().selectLeft();
                }
            });

            trueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frame.getTopCardListener().selectRight();
                }
            });

            // The labels are rotated only after the first layout pass, because their pivots and
            // margins need measured sizes. The listener removes itself, so this runs once.
            baseTestContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    XActivity.removeOnGlobalLayoutListener(baseTestContainer, this);
                    // Turning 90 degrees about the bottom-left corner makes the text occupy the
                    // band from its own height to its height plus width below the top margin. This
                    // margin therefore centres it on the background: a background height of 800,
                    // width of 200 and height of 40 give 400 - 100 - 40 = 260, so the text spans
                    // 300 to 500, centred on 400.
                    falseText.setPivotX(0);
                    falseText.setPivotY(falseText.getMeasuredHeight());
                    falseText.setRotation(90);
                    ((RelativeLayout.LayoutParams) falseText.getLayoutParams()).setMargins((int)getResources().getDimension(R.dimen.gap_mini),background.getMeasuredHeight()/2 - falseText.getMeasuredWidth()/2 - falseText.getMeasuredHeight(), 0, 0);
                    falseText.requestLayout();


                    // Turning -90 degrees about the bottom-right corner gives the same vertical
                    // band, so the same margin formula centres the true label against the right
                    // edge.
                    trueText.setPivotX(trueText.getMeasuredWidth());
                    trueText.setPivotY(trueText.getMeasuredHeight());
                    trueText.setRotation(-90);

                    ((RelativeLayout.LayoutParams) trueText.getLayoutParams()).setMargins(0,background.getMeasuredHeight()/2 - trueText.getMeasuredWidth()/2 - trueText.getMeasuredHeight(), (int)getResources().getDimension(R.dimen.gap_mini), 0);
                    trueText.requestLayout();


                }
            });

            // Sorts the test's own option list in place, in ascending order, before it is copied.
            Collections.sort(test.getTestOptions(), new CustomComparator());

            setAllAudioButton();
            // The copy lets cards be removed from the queue without changing the test's list.
            testOptionsDTOs = new ArrayList<TestOptionsDTO>(test.getTestOptions());
            // Middle dividers space out the summary cards that addSolvedCard appends.
            checkedCards.setDividerDrawable(getResources().getDrawable(R.drawable.test10divider_vertical));
            checkedCards.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            arrayAdapter = new TestType3Adapter(getActivity());
            // The first sorted option becomes the top card. Each later option is added only by
            // checkNextCard.
            currentTestOption = testOptionsDTOs.remove(0);
            arrayAdapter.add(currentTestOption);
            frame.setAdapter(arrayAdapter);
            bindAudio();
            frame.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                @Override
                public void removeFirstObjectInAdapter() {
                    arrayAdapter.clear();
                    arrayAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLeftCardExit(Object dataObject) {
                    background.setBackgroundColor(getResources().getColor(R.color.swipeDefaultBackground));
                    falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                    trueText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                    if (results.get(dataObject) == null) {
                        getAudioManager().stopCurrent();
                        TestOptionsDTO selectedTestOption = null;
                        if (dataObject instanceof TestOptionsDTO) {
                            selectedTestOption = (TestOptionsDTO) dataObject;
                        }

                        if (selectedTestOption != null) {
                            changeAnimation(!selectedTestOption.isCorrect());
                            addSolvedCard(selectedTestOption, !selectedTestOption.isCorrect());
                        }
                        // Re-enables the labels, since onScroll may have disabled them during the
                        // drag.
                        trueText.setClickable(true);
                        falseText.setClickable(true);
                    }
                }


                @Override
                public void onRightCardExit(Object dataObject) {
                    background.setBackgroundColor(getResources().getColor(R.color.swipeDefaultBackground));
                    falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                    trueText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                    if (results.get(dataObject) == null) {
                        getAudioManager().stopCurrent();
                        TestOptionsDTO selectedTestOption = null;
                        if (dataObject instanceof TestOptionsDTO) {
                            selectedTestOption = (TestOptionsDTO) dataObject;
                        }
                        if (selectedTestOption != null) {
                            changeAnimation(selectedTestOption.isCorrect());
                            addSolvedCard(selectedTestOption, selectedTestOption.isCorrect());
                        }
                        trueText.setClickable(true);
                        falseText.setClickable(true);
                    }

                }

                @Override
                public void onAdapterAboutToEmpty(int itemsInAdapter) {
                    arrayAdapter.notifyDataSetChanged();

                }

                @Override
                public void onScroll(float scrollProgressPercent) {
                    if (scrollProgressPercent < -0.2) {
                        Log.d("swipe", "red");
                        background.setBackgroundColor(getResources().getColor(R.color.swipeRedBackground));
                        falseText.setTextColor(getResources().getColor(R.color.swipeRedTrueFalseText));
                        trueText.setTextColor(getResources().getColor(R.color.swipeRedTrueFalseText));
                        trueText.setClickable(false);
                        falseText.setClickable(false);

                    } else if (scrollProgressPercent > 0.2) {
                        Log.d("swipe", "green");
                        background.setBackgroundColor(getResources().getColor(R.color.swipeGreenBackground));
                        falseText.setTextColor(getResources().getColor(R.color.swipeGreenTrueFalseText));
                        trueText.setTextColor(getResources().getColor(R.color.swipeGreenTrueFalseText));
                        trueText.setClickable(false);
                        falseText.setClickable(false);

                    } else {
                        background.setBackgroundColor(getResources().getColor(R.color.swipeDefaultBackground));
                        falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                        trueText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
                        trueText.setClickable(true);
                        falseText.setClickable(true);
                    }
                }
            });


            frame.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                @Override
                public void onItemClicked(int itemPosition, Object dataObject) {
                    for (int i = 0; i < arrayAdapter.views.size(); i++) {

                        arrayAdapter.views.get(i).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));

                    }
                }
            });


        }
    }

    /**
     * Binds the current option's audio with a stop control. For an option without audio, both the
     * player and its container are set to GONE instead.
     */
    private void bindAudio() {
        if (currentTestOption.getAudio() != null) {
            contentAudio.bind(new ContentAssetModel(currentTestOption.getAudio()), getActivity(), 0, ContentAudio.MediaControlType.STOP);
        }else{
            contentAudio.setVisibility(View.GONE);
            mediaPlayerContainer.setVisibility(View.GONE);
        }
    }

    @Click(R.id.next)
    public void next() {
        handleNextButtonClick();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setAllAudioButton();
        }
    }

    private void setAllAudioButton() {
        for (ImageView imageView : audioButtons) {
            imageView.setImageResource(R.drawable.play);
        }
    }

    @Override
    public void testDescriptionDown() {

    }

    @UiThread
    public void changeAnimation(final boolean isCorrect) {
        if (!isCorrect) {
            result = false;
        }
        AnimatorSet mAnimationSet = new AnimatorSet();

        ObjectAnimator fadeInAnimationAlphaAnimationExplainLayout = ObjectAnimator.ofFloat(resultIcon, "alpha", 0f, 1f);
        fadeInAnimationAlphaAnimationExplainLayout.setDuration(300);
        fadeInAnimationAlphaAnimationExplainLayout.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator fadeInAnimationScaleXExplainLayout = ObjectAnimator.ofFloat(resultIcon, "scaleX", 0.7f, 1f);
        fadeInAnimationScaleXExplainLayout.setDuration(300);
        fadeInAnimationScaleXExplainLayout.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator fadeInAnimationScaleYExplainLayout = ObjectAnimator.ofFloat(resultIcon, "scaleY", 0.7f, 1f);
        fadeInAnimationScaleYExplainLayout.setDuration(300);
        fadeInAnimationScaleYExplainLayout.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator fadeOutAnimationAlphaAnimationExplainLayout = ObjectAnimator.ofFloat(resultIcon, "alpha", 1f, 0f);
        fadeOutAnimationAlphaAnimationExplainLayout.setDuration(300);
        fadeOutAnimationAlphaAnimationExplainLayout.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadeOutAnimationScaleXExplainLayout = ObjectAnimator.ofFloat(resultIcon, "scaleX", 1f, 1.3f);
        fadeOutAnimationScaleXExplainLayout.setDuration(300);
        fadeOutAnimationScaleXExplainLayout.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator fadeOutAnimationScaleYExplainLayout = ObjectAnimator.ofFloat(resultIcon, "scaleY", 1f, 1.3f);
        fadeOutAnimationScaleYExplainLayout.setDuration(300);
        fadeOutAnimationScaleYExplainLayout.setInterpolator(new DecelerateInterpolator());
        mAnimationSet.play(fadeInAnimationAlphaAnimationExplainLayout).with(fadeInAnimationScaleXExplainLayout).with(fadeInAnimationScaleYExplainLayout);
        // The fade-out group is tied to the end of the fade-in alpha animator. That works because
        // all three fade-in animators last the same 300 ms.
        mAnimationSet.play(fadeOutAnimationAlphaAnimationExplainLayout).with(fadeOutAnimationScaleXExplainLayout).with(fadeOutAnimationScaleYExplainLayout).after(fadeInAnimationAlphaAnimationExplainLayout);
        mAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the icon to small and transparent before the first frame, and picks the
                // drawable for this answer.
                resultIcon.setScaleX(0.7f);
                resultIcon.setScaleY(0.7f);
                resultIcon.setAlpha(0f);
                resultIcon.setImageResource(isCorrect ? R.drawable.check : R.drawable.ignore);
                resultIconContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultIcon.setAlpha(0f);
                resultIconContainer.setVisibility(View.GONE);
                checkNextCard();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resultIcon.setAlpha(0f);
                resultIconContainer.setVisibility(View.GONE);
                checkNextCard();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimationSet.start();
    }

    /**
     * With an empty queue on an unsolved test, shows the result, first fading out the player if
     * the test has audio. With options left, moves the next one into the adapter and rebinds the
     * audio. An empty queue on a solved test does nothing, so a repeat call does not show the
     * result twice.
     */
    private void checkNextCard() {
        if (testOptionsDTOs.size() == 0 && !isSolved()) {
            if (hasAudio) {
                AnimationHelper.alphaFadeOutAnimation(mediaPlayerContainer, 300, new AnimationHelper.onAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        showResult();
                    }
                });
            } else {
                showResult();
            }
        } else if (testOptionsDTOs.size() > 0) {
            currentTestOption = testOptionsDTOs.remove(0);
            arrayAdapter.add(currentTestOption);
            bindAudio();

            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Raises and reveals the checker and the correct cards, then sets the status to correct and
     * marks the test solved whatever the answers were. It reports result, which is false if any
     * answer was wrong.
     */
    private void showResult() {
        checker.upAnim();
        checker.setCheckerToShowNext();
        AnimationHelper.alphaFadeInAnimation(correctCards);
        AnimationHelper.alphaFadeInAnimation(checker);
        notifyBottomBarGrammarAvailability();
        setStatus(TestStatus.CORRECT);
        setSolved(true);
        addTestResult(result, test.getId());
    }

    /**
     * Records the answer, then appends a centred summary card 70% of the screen width wide and 30%
     * of the checked list's current height tall. For example, a 1080 px screen and a 600 px list
     * give 756 by 180. The card plays its entry animation as it is added.
     */
    public void addSolvedCard(TestOptionsDTO selectedTermRow, boolean result) {
        results.put(selectedTermRow, result);
        TestType3ItemView view = TestType3ItemView_.build(getContext());
        view.bind(test, selectedTermRow, result);
        FrameLayout.LayoutParams params = (new FrameLayout.LayoutParams((int) (UiUtils.getWidth(getContext()) * 0.7), (int) (checkedCards.getHeight() * 0.3f)));
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        view.requestLayout();
        view.animateIn();
        checkedCards.addView(view);
    }


    /**
     * Orders options in ascending order by their order value.
     */
    public class CustomComparator implements Comparator<TestOptionsDTO> {
        @Override
        public int compare(TestOptionsDTO o1, TestOptionsDTO o2) {
            return o1.getOrder() - o2.getOrder();
        }
    }

    @Override
    public void clear() {
        super.clear();

        if (frame != null) {
            frame.setAdapter(null);
            frame.setOnItemClickListener((SwipeFlingAdapterView.OnItemClickListener) null);
            frame.setFlingListener(null);
            for (Field f : frame.getClass().getFields()) {
                try {
                    f.set(this, null);
                } catch (Exception e) {
                }
            }
        }
        if (arrayAdapter != null) {
            arrayAdapter.clear();
            arrayAdapter.clearSavedViews();
            arrayAdapter = null;
        }

        if (baseTestContainer != null) {
            // Removes the swipe view from its container without requesting a new layout.
            baseTestContainer.removeViewInLayout(frame);
        }
        if (falseText != null) {
            falseText.setOnClickListener(null);
        }
        if (trueText != null) {
            trueText.setOnClickListener(null);
        }

        if (checkedCards != null) {
            checkedCards.removeAllViews();
        }



        super.clear();

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        // Null out public fields to release references
        try {
            Field fields[] = getClass().getFields();
            for (Field f : fields) {
                f.set(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc(); // Add a suggestion to the VM.
    }

    /**
     * Returns null once clear has run.
     */
    public TestType3Adapter getArrayAdapter(){
        return arrayAdapter;
    }
}
