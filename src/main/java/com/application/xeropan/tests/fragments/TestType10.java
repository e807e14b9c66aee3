/*
 * A true/false swipe test: one card built from the test's first option is shown in a swipe view,
 * and the learner flings it left for false or right for true, or taps the rotated side labels that
 * do the same. Each exit records a result through addTestResult, builds a result card into
 * correctCardsFirstRow and fills the explanation texts. When the adapter runs empty the test is
 * marked CORRECT and fadeInAnim reveals the results. swipeCounter indexes both booleans and the
 * test options. bind must store the test before afterViews runs, since afterViews reads it.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.support.percent.PercentRelativeLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XTextView;
import com.application.xeropan.core.XeropanHelper;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.presentation.OnDownAnimFinishListener;
import com.application.xeropan.tests.adapters.TestType10Adapter;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.ExpressionDetailsView;
import com.application.xeropan.views.TestDescription;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.true_false_swipe_images) public class
TestType10 extends TestFragment
{
	@ViewById RelativeLayout       testRoot;
	@ViewById PercentRelativeLayout rootLayout;
	@ViewById LinearLayout       correctCards;
	@ViewById LinearLayout       correctCardsFirstRow;
	@ViewById TestDescription    testDescription;
	@ViewById SwipeFlingAdapterView frame;
	@ViewById RelativeLayout     background;
	@ViewById TextView           correctionText;
	@ViewById TextView           correctionTextDescription;
	@ViewById ImageView          correctionIcon;
	@ViewById LinearLayout       explanationContainer;
	@ViewById PercentRelativeLayout resultContainer;
	@ViewById Checker            checker;
	@ViewById ImageView          resultIcon;
	@ViewById FrameLayout        testContentContainer;
	@ViewById XTextView          falseText;
	@ViewById XTextView          trueText;

	           /**
	            * Backs the swipe view with temp; clear() empties it and drops the reference.
	            */
	           TestType10Adapter arrayAdapter;
	           /**
	            * temp and strings are the same list object, so removing from one removes from the
	            * other.
	            */
	           ArrayList<String> strings;
	           ArrayList<String> images1;
	           ArrayList<String> temp;
	           ArrayList<Boolean> booleans;

	/**
	 * Index of the next option to score; it rises on every left or right exit.
	 */
	int     swipeCounter = 0;
	/**
	 * Last card built by addCorrectCard; translate() needs it, so it must not be pressed before a
	 * swipe.
	 */
	private ExpressionDetailsView resultCard;
	int cardHeight  = 0;
	int playSize = 0;
	/**
	 * Set only on a correct right swipe; the option's audio then plays once the adapter is empty.
	 */
	boolean playAudio = false;
	public void bind(final TestDTO test)
	{
		this.test = test;
	}
	@AfterViews
	void afterViews()
	{
		// Positioning the rotated labels needs measured sizes, so it waits for the first layout
		// pass and removes the listener at once to run a single time.
		background.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				XActivity.removeOnGlobalLayoutListener(background,this);
				// Rotating 90 degrees about the bottom-left corner makes the label span from
				// margin+height to margin+height+width vertically. With background 1000, text
				// width 200 and height 40, the margin is 500-100-40 = 360, so the label spans
				// 400..600, centred on 500.
				falseText.setPivotX(0);
				falseText.setPivotY(falseText.getMeasuredHeight());
				falseText.setRotation(90);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) falseText.getLayoutParams();
				layoutParams.setMargins((int)getResources().getDimension(R.dimen.gap_mini), background.getMeasuredHeight()/2-falseText.getMeasuredWidth()/2-falseText.getMeasuredHeight(), 0, 0);
				falseText.invalidate();

				// Mirror of the false label: the pivot is the bottom-right corner and the rotation
				// is -90, so the same margin formula centres it against the right edge.
				trueText.setPivotX(trueText.getMeasuredWidth());
				trueText.setPivotY(trueText.getMeasuredHeight());
				trueText.setRotation(-90);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) trueText.getLayoutParams();
				layoutParams1.setMargins(0,background.getMeasuredHeight()/2 - trueText.getMeasuredWidth()/2 - trueText.getMeasuredHeight() , (int)getResources().getDimension(R.dimen.gap_mini),0);
				trueText.invalidate();
			}
		});
		checker.setCheckerToShowTranslate();
		testHelpContainer = (TestHelpContainerView) getView().findViewById(R.id.helpTextContainer);
		testContainer = (FrameLayout) getView().findViewById(R.id.baseTestContainer);
		bottomButton = checker;
		checkerState = CheckerState.NEXT;
		// Swipe setup runs only for a test not yet checked; otherwise the card view is left
		// without an adapter.
		if (getStatus().equals(TestStatus.NO_CHECKED))
		{
			testDescription.setText(test, lesson);

			// Tapping a label swipes the top card in that direction, so it goes through the same
			// exit callbacks as a fling.
			falseText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					frame.getTopCardListener().selectLeft();
				}
			});

			trueText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					frame.getTopCardListener().selectRight();
				}
			});

			strings = new ArrayList<>();
			images1 = new ArrayList<>();
			booleans = new ArrayList<>();
			// The loop body runs once, for i = 0, so all three lists hold exactly one entry taken
			// from the first option.
			for (int i = 0; i < 1; i++)
			{
				strings.add(test.getTestOptions().get(i).getExpression().getExpression());
				images1.add(test.getTestOptions().get(i).getExpression().getImage().getUrl());
				booleans.add(test.getTestOptions().get(i).isCorrect());
			}

			temp = strings;
			final ArrayList<String> images1temp = images1;

			arrayAdapter = new TestType10Adapter(getActivity(), R.layout.test_type_10_image_item, temp, test.getTestOptions().get(0).getExpression(), getPageId());
			frame.setAdapter(arrayAdapter);

			frame.setFlingListener(new SwipeFlingAdapterView.onFlingListener()
			{
				@Override
				public void removeFirstObjectInAdapter()
				{
					// The guard keeps remove(0) from throwing when either list is already empty;
					// the adapter is notified in both cases.
					if(temp.size()==0 || images1temp.size()==0)
					{
					}
					else
					{
						temp.remove(0);
						images1temp.remove(0);

					}
					arrayAdapter.notifyDataSetChanged();
				}

				// A left exit means "false": the answer is correct when the option's isCorrect is
				// false. The second initExplanation flag always equals the option's isCorrect
				// value, choosing the identical or different text.
				@Override
				public void onLeftCardExit(Object dataObject)
				{
					// Resets the colours onScroll may have tinted red or green and stops any audio
					// still playing from the card.
					XeropanHelper.setBackground(background, new ColorDrawable(getResources().getColor(R.color.swipeDefaultBackground)));
					falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
					trueText .setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
					getAudioManager().stopCurrent();
					cardHeight = arrayAdapter.getExpressionViewList().get(0).getMeasuredHeight();
					playSize   = arrayAdapter.getExpressionViewList().get(0).getPlayAudio().getMeasuredHeight();
					// Guards against scoring past the last option if more exits arrive than
					// options were loaded.
					if (swipeCounter < booleans.size())
					{
						if (!booleans.get(swipeCounter))
						{
							addTestResult(true, test.getTestOptions().get(swipeCounter).getExpression().getId());
							correctCardsFirstRow.addView(addCorrectCard(swipeCounter, true));
							resultIcon.setImageResource(R.drawable.check);
							initExplanation(true, false);
						}
						else
						{
							addTestResult(false, test.getTestOptions().get(swipeCounter).getExpression().getId());
							correctCardsFirstRow.addView(addCorrectCard(swipeCounter, false));
							resultIcon.setImageResource(R.drawable.ignore);
							initExplanation(false, true);
						}
					}
					swipeCounter++;
				}

				// A right exit means "true": correct when the option's isCorrect is true, which
				// also arms playAudio.
				@Override
				public void onRightCardExit(Object dataObject)
				{
					XeropanHelper.setBackground(background, new ColorDrawable(getResources().getColor(R.color.swipeDefaultBackground)));
					falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
					trueText .setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
					getAudioManager().stopCurrent();
					cardHeight = arrayAdapter.getExpressionViewList().get(0).getMeasuredHeight();
					// Replaces the row's layout params so the result card sits horizontally
					// centred.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					correctCardsFirstRow.setLayoutParams(layoutParams);
					if (swipeCounter < booleans.size())
					{
						if (booleans.get(swipeCounter))
						{
							addTestResult(true, test.getTestOptions().get(swipeCounter).getExpression().getId());
							correctCardsFirstRow.addView(addCorrectCard(swipeCounter, true));
							resultIcon.setImageResource(R.drawable.check);
							initExplanation(true, true);
							playAudio = true;
						}
						else
						{
							addTestResult(false, test.getTestOptions().get(swipeCounter).getExpression().getId());
							correctCardsFirstRow.addView(addCorrectCard(swipeCounter, false));
							resultIcon.setImageResource(R.drawable.ignore);
							initExplanation(false, false);
						}
					}
					swipeCounter++;
				}

				// The solved flag makes the reveal run once even if the swipe view reports an
				// empty adapter again.
				@Override
				public void onAdapterAboutToEmpty(int itemsInAdapter)
				{
					arrayAdapter.notifyDataSetChanged();
					if (temp.size() == 0 && !isSolved())
					{
						setStatus(TestStatus.CORRECT);
						if(playAudio)
						{
							getAudioManager().play(test.getTestOptions().get(0).getExpression().getAudio(), null);
						}
						AnimationHelper.alphaFadeInAnimation(correctCards);
						fadeInAnim();
						setSolved(true);
					}
					else if (isSolved())
					{
					}
				}

				@Override
				public void onScroll(float scrollProgressPercent)
				{
					// Page swiping is turned off while a card is dragged so the drag does not also
					// move the pager.
					getContentActivity().getPager().setSwipeAble(false);
					// Beyond 20% drag either way the background and labels turn red (left) or
					// green (right); in between they use the plain test colours.
					if (scrollProgressPercent < -0.2)
					{
						XeropanHelper.setBackground(background, new ColorDrawable(getResources().getColor(R.color.swipeRedBackground)));
						falseText.setTextColor(getResources().getColor(R.color.swipeRedTrueFalseText));
						trueText .setTextColor(getResources().getColor(R.color.swipeRedTrueFalseText));
					}
					else if (scrollProgressPercent > 0.2)
					{
						XeropanHelper.setBackground(background, new ColorDrawable(getResources().getColor(R.color.swipeGreenBackground)));
						falseText.setTextColor(getResources().getColor(R.color.swipeGreenTrueFalseText));
						trueText .setTextColor(getResources().getColor(R.color.swipeGreenTrueFalseText));
					}
					else
					{
						XeropanHelper.setBackground(background, new ColorDrawable(getResources().getColor(R.color.testBackground)));
						falseText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
						trueText.setTextColor(getResources().getColor(R.color.swipeDefaultTrueFalseText));
					}
				}
			});
			// A tap that is not a swipe shakes the first expression view.
			frame.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClicked(int itemPosition, Object dataObject)
				{
					final Animation shake = AnimationUtils.loadAnimation(getView().getContext(), R.anim.shake);
					arrayAdapter.getExpressionViewList().get(0).startAnimation(shake);
				}
			});
		}
	}

	/**
	 * isCorrect picks the verdict text, colour and icon; isIdentical separately picks between the
	 * identical and different description strings.
	 */
	public void initExplanation(boolean isCorrect,boolean isIdentical)
	{

		if (isCorrect)
		{
			correctionText.setText(getResources().getString(R.string.TestType10_correct_answer));
			correctionText.setTextColor(getResources().getColor(R.color.swipeTestTrue));
			correctionIcon.setImageResource(R.drawable.check);
		}
		else
		{
			correctionText.setText(getResources().getString(R.string.TestType10_incorrect_answer));
			correctionText.setTextColor(getResources().getColor(R.color.swipeTestFalse));
			correctionIcon.setImageResource(R.drawable.ignore);
		}

		if (isIdentical)
		{
			correctionTextDescription.setText(getResources().getString(R.string.TestType10_identical));
		}
		else
		{
			correctionTextDescription.setText(getResources().getString(R.string.TestType10_different));
		}
	}

	/**
	 * After the base help is shown, the checker is switched to its next-button look.
	 */
	@Override
	public void showHelp()
	{
		super.showHelp();
		checker.setCheckerToShowNext();
	}

	@Override
	public void hideHelp()
	{
		// Returns early when the help views or bottom button were never set up, which afterViews
		// does.
		if (bottomButton == null || testContainer == null || testHelpContainer == null)
		{
			return;
		}
		checkerState = CheckerState.NEXT;
		// For an unchecked test the button text changes only after its down animation ends;
		// otherwise it changes at once.
		if (getStatus() == TestStatus.NO_CHECKED){
			bottomButton.downAnim(new OnDownAnimFinishListener() {
				@Override
				public void onDownAnimFinish() {
					bottomButton.changeCheckerText(checkerState);
					bottomButton.setCheckerToShowTranslate();
				}
			});
		}
		else {
			bottomButton.changeCheckerText(checkerState);
			bottomButton.setCheckerToShowTranslate();
		}
		// Cross-fade in two steps of 150 ms: help fades out first, then its end callback starts
		// the test fade-in and swaps visibility. Adding the listener right after start still
		// catches the end, since the animation finishes on a later frame.
		final Animator anim1 = ObjectAnimator.ofFloat(testContainer, "alpha", 0, 1);
		final Animator anim2 = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 1, 0);
		anim2.setDuration(150);
		anim1.setDuration(150);
		anim2.start();
		anim2.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				anim1.start();
				testContainer.setVisibility(View.VISIBLE);
				testHelpContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
	}

	@Override
	public boolean fragmentIsVisible()
	{
		return getUserVisibleHint();
	}


	/**
	 * In NEXT state the button moves to the next page; in any other state it closes the help.
	 */
	@Click(R.id.nextV2)
	public void next()
	{
		if (checkerState == CheckerState.NEXT)
		{
			getContentActivity().next();
		}
		else
		{
			hideHelp();
		}
	}

	/**
	 * Flips on each translate tap: the first tap passes false to showTranslation and labels the
	 * button ORIGINAL, the next passes true and labels it TRANSLATE.
	 */
	private boolean showTranslated = false;
	@Click(R.id.translate) public void translate()
	{
		if (!showTranslated)
		{
			checker.changeTranslateText(TranslateState.ORIGINAL);
		}
		else
		{
			checker.changeTranslateText(TranslateState.TRANSLATE);
		}
		resultCard.showTranslation(showTranslated);
		showTranslated = !showTranslated;
	}

	public void changeContainerLayoutHeight()
	{
		// Changing the percent info alone has no visible effect until requestLayout runs a new
		// layout pass.
		PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams)testContentContainer.getLayoutParams();
		layoutParams.getPercentLayoutInfo().heightPercent = 0.82f;
		testContentContainer.requestLayout();
	}

	/**
	 * Despite the name, this fades resultIcon out: 1 to 0 over 300 ms after a 500 ms delay. Only
	 * when that ends are the icon hidden, the container grown to 82% height and the result row,
	 * result container and checker faded in.
	 */
	public void fadeInAnim()
	{
		ObjectAnimator anim = ObjectAnimator.ofFloat(resultIcon, "alpha", 1f, 0f);
		anim.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				checker.upAnim();
				resultIcon.setVisibility(View.GONE);
				changeContainerLayoutHeight();
				AnimationHelper.alphaFadeInAnimation(correctCardsFirstRow);
				AnimationHelper.alphaFadeInAnimation(resultContainer);
				AnimationHelper.alphaFadeInAnimation(checker);
				notifyBottomBarGrammarAvailability();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		anim.setDuration(300);
		anim.setStartDelay(500);
		anim.start();
	}

	/**
	 * Builds a TRUE or FALSE card from the first option's expression regardless of position, hides
	 * its play control and keeps it in resultCard.
	 */
	private View addCorrectCard(int position, boolean isCorrect)
	{
		View view;
		if (isCorrect)
		{
			view = ExpressionDetailsView.buildForCard(getActivity(), test.getTestOptions().get(0).getExpression(),ExpressionDetailsView.CardType.TRUE);
		}
		else
		{
			view = ExpressionDetailsView.buildForCard(getActivity(), test.getTestOptions().get(0).getExpression(),ExpressionDetailsView.CardType.FALSE);
		}

		((ExpressionDetailsView)view).setPlayVisibility(false);
		// Card size scales with screen width: at 1080 px wide it is 572 by 702 px (0.53 and 0.65
		// of the width, truncated).
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(UiUtils.getWidth(this.getView().getContext())*0.53),(int)(UiUtils.getWidth(this.getView().getContext())*0.65));
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		view.requestLayout();
		resultCard  = (ExpressionDetailsView) view;
		return view;
	}

	@Override
	public void testDescriptionDown()
	{
		testDescription.downAnim();
	}

	/**
	 * Detaches the adapter and listeners from the swipe view and removes it, so those views and
	 * callbacks no longer link back to this fragment.
	 */
	@Override
	public void clear()
	{
		super.clear();

		if (frame != null)
		{
			frame.setAdapter(null);
			frame.setOnItemClickListener((SwipeFlingAdapterView.OnItemClickListener) null);
			frame.setFlingListener(null);
		}
		if (arrayAdapter != null)
		{
			arrayAdapter.clear();
			arrayAdapter = null;
		}
		if (testRoot != null)
		{
			// removeViewInLayout takes frame out without requesting a new layout pass.
			testRoot.removeViewInLayout(frame);
		}
		if(falseText != null)
		{
			falseText.setOnClickListener(null);
		}
		if(trueText != null)
		{
			trueText.setOnClickListener(null);
		}

		if (correctCardsFirstRow != null)
		{
			correctCardsFirstRow.removeAllViews();
		}
		if(rootLayout!=null)
		{
			rootLayout.removeAllViews();
		}

		// Drop references held in public fields so they can be collected.
		try
		{
			// getFields lists public fields, inherited ones included. Setting one that cannot be
			// nulled throws, which ends the loop there, and the exception is ignored.
			final Field[] declaredFields = this.getClass().getFields();
			for (Field field : declaredFields)
			{
				field.set(this, null);
			}
		}
		catch (Exception e)
		{

		}
		System.gc();
	}


}
