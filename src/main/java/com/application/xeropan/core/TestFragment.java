/*
 * Base fragment for one test page of a lesson. It holds the page's solved, saved and checked state
 * and reports results to the host ContentActivity. It listens on ServiceBus from onCreate to
 * onDestroy for help requests (grammar, lesson content, methodic, correct answer). For each
 * request it fills testHelpContainer and cross-fades it against testContainer, while the bottom
 * Checker button switches between NEXT and BACK_FROM_HELP. Grammar help is bought through the
 * host's payment manager before it is shown. bottomButton, testContainer and testHelpContainer are
 * not assigned in this class; showHelp and hideHelp do nothing while any of them is null.
 */
package com.application.xeropan.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.event.CorrectAnswerAvailabilityEvent;
import com.application.xeropan.core.event.CorrectAnswerPuchasedEvent;
import com.application.xeropan.core.event.HideHelpCorrectAnswerClickedEvent;
import com.application.xeropan.core.event.ShowCorrectAnswer;
import com.application.xeropan.core.event.ShowGrammar;
import com.application.xeropan.core.event.ShowLessonDescriptionEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.CustomCTAEvent;
import com.application.xeropan.presentation.OnDownAnimFinishListener;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class TestFragment extends Fragment {
  public static final float DEFAULT_ELEVATION = 5f;
  protected static final int FADE_DURATION = 150;
  @App
  public CodeYardApplication app;
  @Bean
  public XAudioManager audioManager;
  @InstanceState
  @FragmentArg
  public TestDTO test;
  protected TestHelpContainerView testHelpContainer;
  protected FrameLayout testContainer;
  protected LessonDTO lesson;
  /**
   * Read once, when the fragment is constructed. The event handlers call the fragmentIsVisible()
   * method, not this field.
   */
  protected boolean fragmentIsVisible = getUserVisibleHint();
  OnCustomEventListener mListener;
  /**
   * Set while a grammar purchase is pending, so a second request is ignored. Each payment callback
   * clears it.
   */
  private boolean grammarBuyInProgress = false;
  private boolean correctAnswerIsPurchased = false;
  boolean solved = false;
  boolean saved = false;
  /**
   * showHelp and hideHelp check whether this is still NO_CHECKED to choose how to animate the
   * bottom button.
   */
  TestStatus status = TestStatus.NO_CHECKED;
  protected Checker bottomButton;
  /**
   * Starts as null. handleNextButtonClick treats null like BACK_FROM_HELP.
   */
  protected CheckerState checkerState;
  int pageId;

  public void setPageId(int pageId) {
    this.pageId = pageId;
  }

  public int getPageId() {
    return pageId;
  }


  public enum TranslateState {
    TRANSLATE, ORIGINAL
  }

  /**
   * Stores the result first, so the listener sees the new value if it calls isSolved.
   */
  public void setSolved(boolean result) {
    solved = result;
    if (mListener != null) mListener.onEvent();
  }

  public boolean isSolved() {
    return solved;
  }

  public String getTitle() {
    return test.getTitle();
  }

  public void setLesson(LessonDTO lesson) {
    this.lesson = lesson;
  }

  public void setCustomEventListener(OnCustomEventListener mListener) {
    this.mListener = mListener;
  }

  public void setSaved(boolean result) {
    saved = result;
  }

  public boolean isSaved() {
    return saved;
  }

  public void setStatus(TestStatus status) {
    this.status = status;
  }

  public TestStatus getStatus() {
    return status;
  }

  public void onDestroyView() {
    XLog.i("TestFragment", "onDestroyView");
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    Log.i("TestFragment", "onCreateView: " + view);
    return view;
  }

  /**
   * The test type decides which id field receives testAppId. If the host is not a ContentActivity,
   * the built result is dropped.
   */
  public void addTestResult(boolean result, int testAppId) {
    TestResultModel testResultModel = new TestResultModel();
    testResultModel.setResult(result);
    TestResultModel.TestType testType = getTestType();
    if (testType.equals(TestResultModel.TestType.LESSON_TEST)) {
      testResultModel.setTestId(testAppId);
    } else {
      testResultModel.setExpressionId(testAppId);
    }
    testResultModel.setType(testType);
    if (getActivity() instanceof ContentActivity) {
      ((ContentActivity) getActivity()).addTestResult(testResultModel);
    }
  }

  public TestResultModel.TestType getTestType() {
    // A non-zero test id means a lesson test. Id 0 means a word test, and then addTestResult
    // stores testAppId as an expression id.
    return test.getId() != 0 ? TestResultModel.TestType.LESSON_TEST : TestResultModel.TestType.WORD_TEST;
  }

  /**
   * Needs lesson to be set, because the analytics label is the lesson id. It then buys with no
   * listener attached.
   */
  public void buyGrammarHelper() {
    AnalyticsManager_.getInstance_(getContext())
        .trackEvent(new CustomCTAEvent("ProfHelp", "Buy Grammar", String.valueOf(lesson.getId())));
    buyGrammarHelper(null);
  }

  /**
   * The host activity must be both an XActivity and a ContentActivity, because of the casts below.
   * The loading overlay shown here is hidden again in every callback.
   */
  public void buyGrammarHelper(final GrammarPaymentListener paymentListener) {
    if (!grammarBuyInProgress) {
      grammarBuyInProgress = true;
      ((XActivity) getActivity()).showXLoading(200, 0.5f);
      getContentActivity().getGrammarPaymentManager().buy(getContentActivity(), getContentActivity().getTestGrammarPricing().getTradableContentId(), new PaymentCallback<PurchaseDTO>() {
        @Override
        public void paymentFailure(PurchaseDTO purchaseResponseDTO) {
          if (getContentActivity() != null) {
            getContentActivity().hideXLoading();
          }
          if (paymentListener != null)
            paymentListener.onPaymentEnd(false);
          grammarBuyInProgress = false;
          if (getActivity() != null) {
            ((XActivity) getActivity()).hideXLoading();
          }
        }

        @Override
        public void success(PurchaseDTO purchaseResponseDTO, Response response) {
          if (getContentActivity() != null) {
            if (purchaseResponseDTO.isValid()) {
              getContentActivity().updateUser(purchaseResponseDTO.getUser());
              if (paymentListener != null)
                paymentListener.onPaymentEnd(true);
              showHelp();
            } else {
              NotificationDTO notification = new NotificationDTO(NotificationType.NOT_ENOUGH_COIN, "", purchaseResponseDTO.getErrorMessage(), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

              getContentActivity().showNotification(notification, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  ShopActivity_.intent(getActivity()).start();
                }
              }, null);
              if (paymentListener != null)
                paymentListener.onPaymentEnd(false);
            }
          }
          if (getActivity() != null) {
            ((XActivity) getActivity()).hideXLoading();
          }
          grammarBuyInProgress = false;
        }

        @Override
        public void failure(RetrofitError retrofitError) {
          if (getContentActivity() != null) {
            getContentActivity().getErrorHandler().failure(getActivity(), retrofitError, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                buyGrammarHelper();
              }
            });
          }
          if (paymentListener != null)
            paymentListener.onPaymentEnd(false);

          if (getActivity() != null) {
            ((XActivity) getActivity()).hideXLoading();
          }
          grammarBuyInProgress = false;
        }
      });
    }
  }

  /**
   * Does nothing here. onClickCorrection calls it after marking the answer as purchased.
   */
  public void showCorrectAnswer() {

  }

  public void testDescriptionDown() {

  }

  public void clear() {

  }

  public boolean isGrammarBuyInProgress() {
    return grammarBuyInProgress;
  }

  protected ContentActivity getContentActivity() {
    return (ContentActivity) getActivity();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  protected XAudioManager getAudioManager() {
    return audioManager;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with unregister in onDestroy, so subscriptions last the whole fragment lifetime, not
    // only the lifetime of its view. ServiceBus.initialize must already have run.
    ServiceBus.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ServiceBus.unregister(this);
  }

  public CheckerState getCheckerState() {
    return checkerState;
  }

  /**
   * Copies the host's ViewPager height into the help container before it becomes visible.
   */
  private void passViewPagerHeight() {
    ContentActivity contentActivity = (ContentActivity) getActivity();
    testHelpContainer.setViewPagerHeight(contentActivity.getViewPagerHeight());
  }

  /**
   * Leaves help mode. It broadcasts that the correct answer may be offered again and sets the
   * button to NEXT.
   */
  public void hideHelp() {

    if (bottomButton != null && testContainer != null && testHelpContainer != null) {

      ServiceBus.triggerEvent(new CorrectAnswerAvailabilityEvent(true));

      checkerState = CheckerState.NEXT;
      // For an unchecked test, the button slides down, switches back to check mode with the NEXT
      // text, and is forced up again. Otherwise it switches to the next state at once.
      if (getStatus() == TestStatus.NO_CHECKED) {
        bottomButton.downAnim(new OnDownAnimFinishListener() {
          @Override
          public void onDownAnimFinish() {
            bottomButton.setCheckerToShowCheck();
            bottomButton.changeCheckerText(checkerState);
            bottomButton.forceUpAnim();
          }
        });
      } else {
        bottomButton.changeCheckerText(checkerState);
        bottomButton.setCheckerToShowNext();
      }

      final Animator fadeIn = ObjectAnimator.ofFloat(testContainer, "alpha", 0f, 1f);
      Animator fadeOut = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 1f, 0f);

      fadeOut.setDuration(FADE_DURATION);
      fadeIn.setDuration(FADE_DURATION);

      // The listener is attached right after start, on the same thread, so it is in place before
      // the 150 ms fade can end.
      fadeOut.start();

      fadeOut.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

          // The test container is shown only after the help view has faded out, and then fades in.
          fadeIn.start();
          testContainer.setVisibility(View.VISIBLE);
          testHelpContainer.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });

    }
  }

  public void showHelp() {

    // Does nothing if help is already showing (BACK_FROM_HELP), so repeated help events do not
    // fade again.
    if (checkerState != CheckerState.BACK_FROM_HELP && bottomButton != null && testContainer != null && testHelpContainer != null) {
      passViewPagerHeight();

      // Broadcasts that the correct answer is unavailable while help is open. hideHelp sends true
      // to undo this.
      ServiceBus.triggerEvent(new CorrectAnswerAvailabilityEvent(false));

      // Only an unchecked test moves its button up to show the back action. Checked tests keep the
      // button where it is and only change its text.
      if (getStatus() == TestStatus.NO_CHECKED) {
        bottomButton.upAnimToShowBack();
        bottomButton.setCheckerToShowNext();
      }

      checkerState = CheckerState.BACK_FROM_HELP;
      bottomButton.changeCheckerText(checkerState);

      final Animator fadeOut = ObjectAnimator.ofFloat(testContainer, "alpha", 1f, 0f);
      final Animator fadeIn = ObjectAnimator.ofFloat(testHelpContainer, "alpha", 0f, 1f);

      fadeOut.setDuration(FADE_DURATION);
      fadeIn.setDuration(FADE_DURATION);

      fadeOut.start();

      fadeOut.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

          // The help view is made visible before its fade-in starts. The order is the reverse of
          // hideHelp.
          testContainer.setVisibility(View.GONE);
          testHelpContainer.setVisibility(View.VISIBLE);
          fadeIn.start();

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });

    }
  }

  public void notifyBottomBarGrammarAvailability() {

  }

  /**
   * In the NEXT state the host moves on. In any other state, including the initial null, the click
   * closes help.
   */
  public void handleNextButtonClick() {

    if (checkerState == CheckerState.NEXT)
      getContentActivity().next();
    else
      hideHelp();
  }

  /**
   * Returns false here, so every handler that checks it does nothing unless a subclass overrides
   * this method.
   */
  public boolean fragmentIsVisible() {
    return false;
  }

  @Subscribe
  public void onShowGrammarEvent(ShowGrammar grammar) {
    if (fragmentIsVisible()) {
      // The grammar is bound before any purchase. A successful buy then calls showHelp. An earlier
      // purchase shows the help directly.
      testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.GRAMMAR, test.getGrammarHelper());
      if (!grammar.isAlreadyPurchased())
        buyGrammarHelper();
      else
        showHelp();

      Log.d("TestType4", " show grammar");
    }
  }

  @Subscribe
  public void onHideHelpEvent(HideHelpCorrectAnswerClickedEvent event) {
    hideHelp();
  }

  @Subscribe
  public void onClickCorrection(ShowCorrectAnswer event) {
    if (fragmentIsVisible()) {
      AnalyticsManager_.getInstance_(getContext())
          .trackEvent(new CustomCTAEvent("ProfHelp", "Buy Correct Answer", String.valueOf(lesson.getId())));
      // The flag is set before the showCorrectAnswer hook runs. The purchased event is broadcast
      // afterwards.
      correctAnswerIsPurchased = true;
      showCorrectAnswer();
      ServiceBus.triggerEvent(new CorrectAnswerPuchasedEvent());
    }
  }


  @Subscribe
  public void onShowLessonDescriptionEvent(ShowLessonDescriptionEvent event) {
    if (fragmentIsVisible()) {
      if (lesson.getContents() != null) {
        AnalyticsManager_.getInstance_(getContext())
            .trackEvent(new CustomCTAEvent("ProfHelp", "Show Lesson Content", String.valueOf(lesson.getId())));
        // Joins title, text and short description of each item in order, skipping nulls. For
        // example, title "A", text null and description "B" give "AB". Nothing is shown when the
        // lesson has no content list.
        String content = "";
        for (ContentTextModel contentText : lesson.getContents()) {
          content += (contentText.getTitle() != null) ? contentText.getTitle() : "";
          content += (contentText.getText() != null) ? contentText.getText() : "";
          content += (contentText.getShortDescription() != null) ? contentText.getShortDescription() : "";
        }
        testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.LESSON_CONTENT, content);
        showHelp();
      }
    }
  }

  @Subscribe
  public void onShowLessonMethodicEvent(ShowLessonMethodicEvent event) {
    if (fragmentIsVisible()) {
      String instructionName = test.getInstruction();
      String lessonContent = lesson.getContentsAppended();
      if(instructionName != null) {
        // Looks up the string resource "TestInfo.<instruction>". A key of 0 means there is no such
        // resource, and then nothing is tracked or shown.
        int key = UiUtils.getStringResName(getContext(), "TestInfo." + instructionName);
        if(key!=0) {
          AnalyticsManager_.getInstance_(getContext())
              .trackEvent(new CustomCTAEvent("ProfHelp", "Show Methodic", String.valueOf(lesson.getId())));
          String instruction = getResources().getString(key);

          if(lessonContent!=null){
            // The HTML lesson content is reduced to plain text and put in place of the {{content}}
            // placeholder. When there is no content, the placeholder stays.
            instruction = instruction.replace("{{content}}", Html.fromHtml(lessonContent).toString());
          }

          testHelpContainer.bind(TestHelpContainerView.TestHelpContainerType.METHODIC, instruction);
          showHelp();
        }
      }
    }
  }

  public TestDTO getTest() {
    return test;
  }

  /**
   * Receives true only after a valid purchase, and false after a rejected or failed one.
   */
  public interface GrammarPaymentListener {
    void onPaymentEnd(boolean success);
  }

  public enum CheckerState {
    BACK_FROM_HELP,
    NEXT
  }

  /**
   * NO_CHECKED is the starting state. Help animations treat every other state alike.
   */
  public enum TestStatus {
    NO_CHECKED,
    CORRECT,
    INCORRECT_FIXED,
    INCORRECT_NO_FIXED
  }

  public interface OnCustomEventListener {
    void onEvent();
  }
}
