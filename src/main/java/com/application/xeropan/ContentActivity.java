/*
 * Runs one lesson as a swipe-through sequence of test, content and word-card pages followed by an
 * evaluation page, then hands the outcome back to the caller as an activity result. The lesson
 * comes either from the intent extra or from a server call chosen by lessonType in fetchData, and
 * setAdapter builds the pager adapter, progress bar and title bar from it before showContent
 * reveals the screen. Page fragments report answers through addTestResult; when the pager lands on
 * an evaluation page, evaluateLesson sends the collected results and showEvaluateFragment binds
 * the response to the matching evaluation fragment. A tutorial state machine, a bottom sheet of
 * help cells rebuilt for each page, and event-bus subscribers run alongside this flow. Leaving
 * goes through showAdBeforeFinish, which may show an interstitial ad, and then finish(FinishType,
 * LessonDTO), which sets the result code and extras; destroying the activity ends the app process.
 */
package com.application.xeropan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XLog;
import com.application.xeropan.core.event.ActivateCorrectAnswerEvent;
import com.application.xeropan.core.event.CorrectAnswerAvailabilityEvent;
import com.application.xeropan.core.event.CorrectAnswerPuchasedEvent;
import com.application.xeropan.core.event.ShareScreenshotOnFacebookEvent;
import com.application.xeropan.core.event.ShowBottomBarEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.evaluation.BaseEvaluationFragment;
import com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.DailyLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.ExpressionLearnerEvaluationFragment;
import com.application.xeropan.fragments.evaluation.GrammarLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.MonsterLessonEvaluationFragment;
import com.application.xeropan.fragments.evaluation.RandomLessonEvaluationFragment;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.SkillRateVM;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonFriendsDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestResultModel;
import com.application.xeropan.models.viewmodel.TutorialExpressionVM;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.AdManager;
import com.application.xeropan.presentation.BottomBarController;
import com.application.xeropan.presentation.TutorialFirstExpressionLoadedCallback;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.tests.TestViewPager;
import com.application.xeropan.tests.adapters.TestFragmentAdapter;
import com.application.xeropan.tests.fragments.TestType1;
import com.application.xeropan.tests.fragments.TestType4;
import com.application.xeropan.tests.fragments.TestType7;
import com.application.xeropan.tests.fragments.TestType8;
import com.application.xeropan.tests.presenter.YoutubeController;
import com.application.xeropan.uielements.ContentContainer;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.BottomBarView;
import com.application.xeropan.views.BottomBarView.BottomBarItemViewType;
import com.application.xeropan.views.BottomBarView_;
import com.application.xeropan.views.CustomToastMessageView;
import com.application.xeropan.views.CustomToastMessageView_;
import com.application.xeropan.views.ProgressBar.ProgressBarView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.WordCards;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number11TutorialView_;
import com.application.xeropan.views.tutorial.Number12TutorialView_;
import com.application.xeropan.views.tutorial.Number14_15TutorialView_;
import com.application.xeropan.views.tutorial.Number42TutorialView_;
import com.application.xeropan.views.tutorial.Number8TutorialView_;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.content_layout)
@Fullscreen
public class ContentActivity extends XActivity implements BottomBarController {

    public static final int AUDIO_PROGRESSBAR_REFRESH_MS = 10;

    /**
     * Result codes this activity hands back through setResult: success, a request to start another
     * lesson from a cross reference, and a retry of the same lesson; finish(FinishType, LessonDTO)
     * chooses among them.
     */
    public static final int TEST_SUCCESS = 200;
    public static final int CROSS_REFERENCE_START_LESSON = 201;
    public static final int TEST_RETRY = 202;

    /**
     * Selects which result finish(FinishType, LessonDTO) reports: start another lesson, retry this
     * one, or return the evaluated result.
     */
    public enum FinishType { FINISH_AND_START, FINISH_RETRY_LESSON, FINISH_WITH_LESSON_RESULT }

    /**
     * Built in setAdapter once the lesson is known and null before then, so the page-change and
     * evaluation code assumes setAdapter has already run.
     */
    TestFragmentAdapter mAdapter;

    @ViewById
    RelativeLayout main;
    @ViewById
    TestViewPager pager;
    @ViewById
    ProgressBarView progressBar;
    @ViewById
    BottomSheetLayout bottomSheetLayout;

    @Bean
    AnalyticsManager analyticsManager;

    /**
     * Lesson id from the launching intent; used to fetch the lesson when no lesson extra is given,
     * and reported instead of the lesson's own id whenever that id is 0.
     */
    @Extra
    int id;
    /**
     * When present, fetchData uses this lesson directly instead of fetching one; setAdapter later
     * overwrites it with whatever lesson it is given.
     */
    @Extra
    LessonDTO lesson;
    /**
     * Picks the fetch endpoint in fetchData when lesson is null; PRACTICE_LESSON also strips
     * expressions and expression tests and is reported on retry in place of the lesson's own type.
     */
    @Extra
    LessonType lessonType;
    @Extra
    ExpressionCategoryDTO expressionCategory;
    @Extra
    boolean startFromContentStart;
    @FragmentById
    public TitleBar titleBar;
    /**
     * Answers added by page fragments through addTestResult, in arrival order; evaluateLesson
     * reads the whole list once the evaluation page is reached.
     */
    List<TestResultModel> testResultLists = new ArrayList<>();
    SimplePopupHelper simplePopupHelper;
    /**
     * Cleared while a page scroll is in progress and set again when a page is selected.
     */
    boolean clickOnProgressBar = true;
    /**
     * Index of the last selected page; onPageSelected compares it with the new index to tell a
     * backward move from a forward one.
     */
    int savePosition;
    /**
     * Number of pages the user has stepped back and not yet stepped forward again; while it is
     * above zero, forward moves do not complete a progress part.
     */
    int backCount = 0;
    /**
     * 1-based lesson part of the last selected page, as returned by getPageNumber; the progress
     * bar only animates when this part number changes.
     */
    int lastPage = 0;

    /**
     * Evaluation fragment bound in showEvaluateFragment; the tutorial steps for the evaluation
     * screen read their views from it.
     */
    private BaseEvaluationFragment evaluationFragment;

    /**
     * Gate for next(). It is cleared when next() starts a scroll and set again once the pager goes
     * idle, so repeated calls during one animation move only one page.
     */
    boolean scrollEnable = true;

    private AdManager adManager;

    /**
     * Pager height measured once after the first layout in initMain; 0 until then.
     */
    private int viewPagerHeight = 0;
    /**
     * Set when showAdBeforeFinish starts and cleared in finish(FinishType, LessonDTO), so a second
     * exit request while an ad is loading or showing is ignored.
     */
    private boolean isInProgressAdLoading = false;
    /**
     * Set once any evaluation fragment is bound; from then on onResume refreshes the friends shown
     * on the evaluation screen.
     */
    private boolean studentGroupFragmentIsBound = false;

    private PaymentManager grammarPaymentManager;

    /**
     * Fires a screenshot share event when the bottom sheet closes and then unregisters itself, so
     * one dismissal triggers one share; dismissBottomBar decides whether it is attached.
     */
    private com.flipboard.bottomsheet.OnSheetDismissedListener dismissListener = new com.flipboard.bottomsheet.OnSheetDismissedListener() {
        @Override
        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
            ServiceBus.triggerEvent(new ShareScreenshotOnFacebookEvent());
            bottomSheetLayout.removeOnSheetDismissedListener(this);
        }
    };

    public float old = 0.0F;

    private BottomBarView bottomBarView;

    /**
     * Advances the tutorial state and then shows whatever the new state asks for, passing no
     * expression position.
     */
    private void nextTutorial() {
        getTutorialManager().next();
        tutorial();
    }

    @UiThread
    void tutorial() {
        tutorial(null);
    }

    /**
     * Shows the tutorial step for the tutorial manager's current state; states it does not handle
     * only make an existing tutorial layer stop taking clicks. Callers advance the state first,
     * either directly or through nextTutorial.
     */
    @UiThread
    void tutorial(final TutorialExpressionVM tutorialExpressionVM) {
        Log.d("CURRENT TUTORIAL", getTutorialManager().getCurrentState().toString());

        switch (getTutorialManager().getCurrentState()) {
            case LESSON_CONTENT_1:
                // Without an expression position the highlight falls back to the point (300, 300);
                // otherwise it centres on the first loaded expression reported by the content
                // page.
                int x = 300;
                int y = 300;
                if(tutorialExpressionVM!= null){
                    x =  tutorialExpressionVM.getX();
                    y = tutorialExpressionVM.getY();
                }
                getTutorialLayer().addTutorialView(
                        Number8TutorialView_.build(
                                new BaseTutorialView.Builder(this)
                                        .setPoint(x, y)
                                        .addRadiusPadding(getResources().getDimension(R.dimen.gap_normal))
                        ),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTutorialLayer().removeViews();
                                removeTutorialLayer();
                                // With no expression to open, the tap just moves to the next step.
                                // With one, the expression detail opens and the tutorial advances
                                // only when that dialog is cancelled.
                                if (tutorialExpressionVM == null) {
                                    nextTutorial();
                                    return;
                                }
                                tutorialExpressionVM.getContentWebView().getContentExpression(tutorialExpressionVM.getExpressionId(), new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        nextTutorial();
                                    }
                                });

                            }
                        }
                );

                break;

            case LESSON_CONTENT_2:
                // This step applies only to a content page that has a video player: the page shows
                // its own tutorial and the overlay is removed. Any other page skips straight to
                // the next step.
                if (((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof ContentContainer) {
                    final ContentContainer item = (ContentContainer) ((TestFragmentAdapter) pager.getAdapter())
                            .getItem(pager.getCurrentItem());
                    if (item.getFirstWebYoutubePlayer() != null) {
                        item.showTutorial();
                        setTutorialClickable(false);
                        getTutorialLayer().removeViews();
                        removeTutorialLayer();
                    } else {
                        nextTutorial();
                    }
                } else {
                    nextTutorial();
                }
                break;
            case LESSON_EVALUATION_1:
                getTutorialLayer().addTutorialView(
                        Number11TutorialView_.build(new BaseTutorialView.Builder(this)),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nextTutorial();
                            }
                        }
                );
                break;
            case LESSON_EVALUATION_2:
                // Only campaign evaluation screens have the stars view this step highlights; other
                // evaluation fragments leave the state unchanged and show nothing.
                if (evaluationFragment instanceof CampaignLessonEvaluationFragment) {
                    int[] xyPos = new int[2];
                    ((CampaignLessonEvaluationFragment) evaluationFragment).getStarsView().getLocationOnScreen(xyPos);
                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    int halfScreenHeight = size.y;
                    // Scroll distance that lifts the bottom of the stars view, plus one normal
                    // gap, above the display height held in halfScreenHeight, floored at 0.
                    // Example: view top 1700, height 200, display height 1600 and gap 16 give 1700
                    // + 200 - 1600 + 16 = 316 pixels of scroll; a view ending at 1400 gives a
                    // negative sum and no scroll.
                    int upInset = Math.max(((CampaignLessonEvaluationFragment) evaluationFragment).getStarsView().getMeasuredHeight() + xyPos[1] - halfScreenHeight + (int) getResources().getDimension(R.dimen.gap_normal), 0);

                    ((CampaignLessonEvaluationFragment) evaluationFragment).getScrollView().scrollTo(0, upInset);

                    getTutorialLayer().addTutorialView(
                            Number12TutorialView_.build(
                                    new BaseTutorialView.Builder(this)
                                            .setView(((CampaignLessonEvaluationFragment) evaluationFragment).getStarsView())
                            ),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    nextTutorial();
                                }
                            }
                    );
                }
                break;
            case LESSON_EVALUATION_4:
                if (evaluationFragment instanceof CampaignLessonEvaluationFragment) {
                    // Without a cross-references view there is nothing to point at, so the step is
                    // skipped; non-campaign fragments stay in this state.
                    if (((CampaignLessonEvaluationFragment) evaluationFragment).getCrossReferencesView() != null) {
                        getTutorialLayer().addTutorialView(
                                Number14_15TutorialView_.build(
                                        new BaseTutorialView.Builder(this)
                                                .addViews(
                                                        ((CampaignLessonEvaluationFragment) evaluationFragment).getCrossReferencesView(),
                                                        ((CampaignLessonEvaluationFragment) evaluationFragment).getDoneButton().getButtonTitle()
                                                )
                                ),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        nextTutorial();
                                    }
                                }
                        );
                    } else {
                        nextTutorial();
                    }
                }
                break;
            case LESSON_EVALUATION_5:
                // This step adds no view. The hide callback runs when the tutorial layer is
                // hidden, advances past the last evaluation step and leaves the lesson with its
                // result.
                getTutorialLayer().setHideCallback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTutorialManager().next();
                        getTutorialLayer().removeViews();
                        removeTutorialLayer();
                        showAdBeforeFinish(FinishType.FINISH_WITH_LESSON_RESULT, null);
                    }
                });
                break;
            case LEVEL_JUMP_FAIL:
                // Shown only for monster lessons scored below three stars; showEvaluateFragment
                // sets this state under the same star condition.
                if (evaluatedLessonResult != null && evaluatedLessonResult.getStars() < 3) {
                    if (lesson.getLessonType() != null && lesson.getLessonType().equals(LessonType.MONSTER)) {
                        getTutorialLayer().addTutorialView(Number42TutorialView_.build(new BaseTutorialView.Builder(this)), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTutorialManager().next();
                                getTutorialLayer().clearDecorView();
                                showAdBeforeFinish(FinishType.FINISH_WITH_LESSON_RESULT, null);
                            }
                        });
                    }
                }
                break;
            default:
                if (isHaveTutorialLayer()) {
                    setTutorialClickable(false);
                }
                break;
        }
    }

    /**
     * Drives the work for each page when the user or next() moves the pager: media play and pause,
     * bottom bar contents, progress bar updates, tutorial hooks and, on the evaluation page, the
     * evaluation request.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            XLog.i("pager22", "onPageScrolled: i: " + String.valueOf(i) + " i2: " +  i2  + " float:" + v);
            clickOnProgressBar = false;
        }

        @Override
        public void onPageSelected(int i) {
            XLog.i("Pager", "onPageSelected: " + String.valueOf(i));
            // Audio from the previous page is stopped before anything about the new page is set
            // up.
            audioManager.stopCurrent();
            setTestDescription();

            final Fragment item = ((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());

            initBottomBar();

            // Every added video page is paused and then only the selected one is played, so the
            // selected page is the only one left playing.
            for (Fragment fragment : ((TestFragmentAdapter) pager.getAdapter()).getFragments()) {
                if (fragment instanceof YoutubeController) {
                    if(fragment.isAdded()){
                        ((YoutubeController) fragment).pause();
                    }

                }
            }

            if (item instanceof YoutubeController) {
                ((YoutubeController) item).play();
            }

            // While the tutorial has not passed LESSON_CONTENT_2, a content page reports its first
            // loaded expression, and the LESSON_CONTENT_1 step is then shown at that position.
            if (item instanceof ContentContainer && getTutorialManager().getCurrentState().ordinal() <= TutorialManager.State.LESSON_CONTENT_2.ordinal()) {
                Log.d("CONTENT_TUTOR", "instanceof");
                ((ContentContainer) item).setWebViewLoadedCallback(new TutorialFirstExpressionLoadedCallback() {
                    @Override
                    public void success(TutorialExpressionVM tutorialExpressionVM) {
                        Log.d("CONTENT_TUTOR", "success");
                        tutorial(tutorialExpressionVM);
                    }
                });
            }

            // A backward move raises backCount; a forward move completes a lesson part only when
            // backCount is 0 and otherwise lowers it by one. Example: on page 5 the user goes back
            // to 4 (backCount 1), forward to 5 (no completion, backCount 0), then to 6, which
            // completes a part.
            if (savePosition > i) {
                if (lastPage != getPageNumber(pager.getCurrentItem()))
                    progressBar.animateTo(i + 1, false);

                backCount++;
            } else {
                if (lastPage != getPageNumber(pager.getCurrentItem()))
                    progressBar.animateTo(i + 1, false);

                if (backCount == 0)
                    progressBar.completeLessonPart();

                if (backCount != 0)
                    backCount--;
            }

            savePosition = i;
            lastPage = getPageNumber(pager.getCurrentItem());
            clickOnProgressBar = true;

            if (!getTutorialManager().isTutorialFlowEnd()) {
                // Page views are tracked as tutorial screens, keyed by page index, only while the
                // tutorial flow has not ended.
                AnalyticsManager_.getInstance_(ContentActivity.this).trackScreen(
                        AnalyticsManager.Screen.TUTORIAL_TEST,
                        String.valueOf(i)
                );
            }

            // evaluateLesson does nothing unless the current page is an evaluation fragment. Once
            // it has built lessonResult, this check stops later page changes from sending the
            // results again.
            if (lessonResult == null) {
                evaluateLesson();
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
            Log.i("PAGER", "PageScrollStateChanged " + i);
            switch (i) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // Re-enables next() now that the scroll has finished.
                    scrollEnable = true;
                    // once the pager has settled, clear the page before the current one
                    if (pager.getCurrentItem() != 0) {
                        if (mAdapter.getFragments().get(pager.getCurrentItem() - 1) instanceof TestFragment) {
                            ((TestFragment) mAdapter.getFragments().get(pager.getCurrentItem() - 1)).clear();
                        }else if(mAdapter.getFragments().get(pager.getCurrentItem() - 1) instanceof ContentContainer){
                            ((ContentContainer) mAdapter.getFragments().get(pager.getCurrentItem() - 1)).clear();
                        }else if(mAdapter.getFragments().get(pager.getCurrentItem() - 1) instanceof WordCards){
                            ((WordCards) mAdapter.getFragments().get(pager.getCurrentItem() - 1)).clear();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs after view injection: builds the helpers, keeps main invisible until showContent
     * reveals it, starts the background fetch and records the pager height after the first layout.
     * The payment manager is built from app, webServerService and titleBar, so these must already
     * be set at this point.
     */
    @AfterViews
    public void  initMain() {
        simplePopupHelper = new SimplePopupHelper();

        adManager = new AdManager(this);
        bottomBarView = BottomBarView_.build(this);
        bottomBarView.setController(this);

        pager.setScrollDurationFactor(2d);

        main.setVisibility(View.INVISIBLE);

        grammarPaymentManager = new PaymentManager(app, webServerService, titleBar);

        fetchData();

        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is read only once, at the first
                // layout.
                XActivity.removeOnGlobalLayoutListener(main,this);
                viewPagerHeight = pager.getMeasuredHeight();
            }
        });
    }

    public int getPosition() {
        return pager.getCurrentItem();
    }

    public TestViewPager getPager() {
        return pager;
    }

    public TestFragmentAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Stops audio so nothing keeps playing after the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioManager.stopCurrent();

    }

    /**
     * Rebuilds the bottom sheet cells for the current page. It first resets to HELP plus a
     * disabled CORRECT_ANSWER and no GRAMMAR, then adjusts by page type; pages that are neither
     * tests nor content keep that reset state.
     */
    public void initBottomBar() {
        bottomBarView.addCellByType(BottomBarItemViewType.HELP);
        bottomBarView.addCellByType(BottomBarItemViewType.CORRECT_ANSWER);
        bottomBarView.disableCellByType(BottomBarItemViewType.CORRECT_ANSWER);
        bottomBarView.removeCellByType(BottomBarItemViewType.GRAMMAR);
        Fragment item = ((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());

        if (item instanceof TestFragment) {

            ((TestFragment) item).testDescriptionDown();

            TestDTO test = ((TestFragment) item).getTest();
            if (test != null) {
                // The METHODIC cell appears only when a string resource named "TestInfo." plus the
                // test's instruction exists; a lookup result of 0 means there is none.
                if (UiUtils.getStringResName(this, "TestInfo." + test.getInstruction()) != 0) {
                    bottomBarView.addCellByType(BottomBarItemViewType.METHODIC);
                } else {
                    bottomBarView.removeCellByType(BottomBarItemViewType.METHODIC);
                }
            } else {
                bottomBarView.removeCellByType(BottomBarItemViewType.METHODIC);
            }
            // The lesson-content cell needs the lesson to have at least one content item and is
            // hidden on word tests.
            if (lesson.getContents() != null && lesson.getContents().size() > 0 && ((TestFragment) item).getTestType() != TestResultModel.TestType.WORD_TEST) {
                bottomBarView.addCellByType(BottomBarItemViewType.LESSON_CONTENT);
            } else {
                bottomBarView.removeCellByType(BottomBarItemViewType.LESSON_CONTENT);
            }

            if(test != null && test.getGrammarHelper() != null && test.getGrammarHelper().length() > 0) {
                bottomBarView.addCellByType(BottomBarItemViewType.GRAMMAR);
            }else{
                bottomBarView.removeCellByType(BottomBarItemViewType.GRAMMAR);
            }

            bottomBarView.enableCellByType(BottomBarItemViewType.HELP);
        } else if (item instanceof ContentContainer) {
            // Content pages show methodic help only; help, lesson content and correct answer are
            // removed.
            bottomBarView.removeCellByType(BottomBarItemViewType.HELP);
            bottomBarView.removeCellByType(BottomBarItemViewType.LESSON_CONTENT);
            bottomBarView.removeCellByType(BottomBarItemViewType.CORRECT_ANSWER);
            bottomBarView.addCellByType(BottomBarItemViewType.METHODIC);
        }
    }

    /**
     * The boolean decides whether dismissListener is added to or removed from the layout after
     * dismissSheet().
     */
    @Override
    public void dismissBottomBar(boolean b) {
        bottomSheetLayout.dismissSheet();
        if (b) {
            bottomSheetLayout.addOnSheetDismissedListener(dismissListener);
        } else {
            bottomSheetLayout.removeOnSheetDismissedListener(dismissListener);
        }
    }

    /**
     * Built once per evaluation by evaluateLesson and reused by its success callback; a non-null
     * value also tells onPageSelected not to evaluate again.
     */
    private LessonResult lessonResult;

    /**
     * Sends the collected answers for grading when the current page is an evaluation fragment,
     * which is first put into its loading state. Answers of type LESSON_TEST go in as test results
     * and all other types as expression results. The endpoint depends on the lesson type, and the
     * response reaches showEvaluateFragment or the error handler.
     */
    void evaluateLesson() {
        if (mAdapter.getItem(pager.getCurrentItem()) instanceof BaseEvaluationFragment) {
            analyticsManager.trackScreen(AnalyticsManager.Screen.LESSON_RESULT, lesson.getName());
            ((BaseEvaluationFragment) mAdapter.getItem(pager.getCurrentItem())).loading();

            lessonResult = new LessonResult();

            // An expression category, when given, tags the result with its id.
            if(expressionCategory != null) {
                lessonResult.setExpressionTagId(expressionCategory.getId());
            }

            for (TestResultModel trm : testResultLists) {
                if (trm.getType().equals(TestResultModel.TestType.LESSON_TEST)) {
                    lessonResult.addTestResult(trm);
                } else {
                    lessonResult.addExpressionResult(trm);
                    Log.i("expressionResult", "type" + trm.getType().toString() + " id: " + trm.getTestId());
                }
            }

            Log.d("RESULT", lessonResult.toString());

            Callback<LessonResultResponse> cb = new Callback<LessonResultResponse>() {
                @Override
                public void success(LessonResultResponse lessonResultResponse, Response response) {
                    // A response that is not valid goes to the error handler with the response's
                    // errors and shows no result.
                    if (lessonResultResponse.isValid()) {
                        showEvaluateFragment(lessonResult, lessonResultResponse, lessonResultResponse.getFriends());
                    } else {
                        getErrorHandler().failure(ContentActivity.this, new XErrorContainer(lessonResultResponse.getErrors()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleEvaluateError(error);
                }
            };
            int lessonId ;
            switch (lesson.getLessonType()) {
                case LESSON:
                case GRAMMAR:
                case OVERALL_LESSON:
                case GRAMMAR_OVERALL_LESSON:
                case PRACTICE_LESSON:
                case MONSTER:
                case DAILY:
                    webServerService.evaluateLesson(lesson.getId(), lessonResult, cb);
                    break;
                case LESSON_EXPRESSION_EXERCISE:
                    // Expression exercises may arrive with lesson id 0, in which case the id extra
                    // is sent instead.
                    lessonId = lesson.getId();
                    if(lessonId == 0) {
                        lessonId = id;
                    }
                    webServerService.evaluateExpressionExerciseForLesson(lessonId, lessonResult, cb);
                    break;
                // The expression and random exercise endpoints take no lesson id.
                case EXPRESSION_EXERCISE:
                    webServerService.evaluateExpressionTest(lessonResult, cb);
                    break;
                case EXERCISE:
                    webServerService.evaluateRandomExercise(lessonResult, cb);
                    break;
            }

        }
    }

    /**
     * Shows the request error with a retry action that runs evaluateLesson again, which rebuilds
     * lessonResult from the same answer list.
     */
    @UiThread
    void handleEvaluateError(RetrofitError error) {
        getErrorHandler().failure(this, error, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evaluateLesson();
            }
        });
    }

    /**
     * Server response of the last successful evaluation. It is null until then, which makes the
     * exit paths skip ads and report no stars.
     */
    LessonResultResponse evaluatedLessonResult;

    /**
     * Registers for event-bus events first, so the subscribers below receive them until onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceBus.register(this);

        // An activity recreated from saved state closes itself instead of rebuilding the lesson.
        if (savedInstanceState != null) {
            finish();
        }

        // The loading overlay stays until showContent hides it.
        showXLoading();
    }

    /**
     * Stores the response and the updated user, refreshes the coin display, then binds the
     * response to whichever evaluation fragment is on the current page. Each fragment type gets
     * its own view models and bind overload, and some also drive the tutorial or set the result
     * code.
     */
    @UiThread
    void showEvaluateFragment(LessonResult lessonResult, final LessonResultResponse lessonResultResponse, List<FriendDTO> friends) {
        this.evaluatedLessonResult = lessonResultResponse;
        app.setUser(lessonResultResponse.getUser());
        titleBar.updateCoin(true);
        evaluationFragment = (BaseEvaluationFragment) mAdapter.getItem(pager.getCurrentItem());

        // Active and passive word counts come from the response's expression count when present
        // and otherwise from the user; the expression list falls back to the lesson's own when the
        // response's list is empty.
        LearnedWordsVM learnedWordsVM = new LearnedWordsVM((lessonResultResponse.getExpressionCount() != null ? lessonResultResponse.getExpressionCount().getActive() : lessonResultResponse.getUser().getActiveExpressionsCount()),
                (lessonResultResponse.getExpressionCount() != null ? lessonResultResponse.getExpressionCount().getPassive() : lessonResultResponse.getUser().getPassiveExpressionsCount()),
                lessonResultResponse.getUser().getSkillPoint().getVocabulary().getLevel(), lessonResultResponse.getExpressions().isEmpty() ? lesson.getExpressions() : lessonResultResponse.getExpressions());

        // Stays null for expression learner screens, whose bind call takes no skill model. For
        // other screens each earned skill increase is paired with the lesson's reward, and only
        // the vocabulary entry is flagged true.
        LessonSkillsVM lessonSkillsVM = null;
        if (!(evaluationFragment instanceof ExpressionLearnerEvaluationFragment)) {
            lessonSkillsVM = new LessonSkillsVM(
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getWriting(), lesson.getSkillRewards().getWriting(), false),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getReading(), lesson.getSkillRewards().getReading(), false),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getSpeaking(), lesson.getSkillRewards().getSpeaking(), false),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getListening(), lesson.getSkillRewards().getListening(), false),
                    new SkillRateVM(lessonResultResponse.getIncraseSkillPoints().getVocabulary(), lesson.getSkillRewards().getVocabulary(), true));
        }

        if (evaluationFragment instanceof CampaignLessonEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            CampaignLessonEvaluationFragment fg = (CampaignLessonEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(lessonResultResponse.getStars(), lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), lessonResultResponse.getEarnedCoins());
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, lessonSkillsVM, learnedWordsVM, lesson.getGrammarReferences(), friends, false, lesson.getLessonType());

            // Moves the tutorial forward to the first evaluation step if it has not reached it
            // yet, never backward.
            if (getTutorialManager().getCurrentState().ordinal() < TutorialManager.State.LESSON_EVALUATION_1.ordinal()) {
                getTutorialManager().setCurrentState(TutorialManager.State.LESSON_EVALUATION_1);
            }

            getTutorialManager().reInit();
            tutorial();

            // Applies only to levelled lessons whose too-easy setting still reads -1: the setting
            // becomes set when the user scored at least the maximum minus one. Example: max 10 and
            // achieved 9 sets it, achieved 8 does not; setOption stores the value.
            if (lesson.getLevel() > 0 && app.getSettings().getTooEasyNotification() == -1) {
                app.getSettings().setTooEasyNotification(evaluateLessonVM.getAchievedPoints() >= (evaluateLessonVM.getMaxPoints() - 1));
                setOption("too_easy_notification", app.getSettings().getTooEasyNotification());
            }

        } else if (evaluationFragment instanceof RandomLessonEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            RandomLessonEvaluationFragment fg = (RandomLessonEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(null, lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), null);
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, lessonSkillsVM, learnedWordsVM, lesson.getGrammarReferences(), false);

        } else if (evaluationFragment instanceof GrammarLessonEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            GrammarLessonEvaluationFragment fg = (GrammarLessonEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(null, lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), lessonResultResponse.getEarnedCoins());
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, lessonSkillsVM, learnedWordsVM, lesson.getGrammarReferences(), friends, false);

        } else if (evaluationFragment instanceof DailyLessonEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            DailyLessonEvaluationFragment fg = (DailyLessonEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(null, lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), lessonResultResponse.getEarnedCoins());
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, lessonSkillsVM, learnedWordsVM, lesson.getGrammarReferences(), friends, false  );

        } else if (evaluationFragment instanceof MonsterLessonEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            MonsterLessonEvaluationFragment fg = (MonsterLessonEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(lessonResultResponse.getStars(), lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), lessonResultResponse.getEarnedCoins());
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, lessonSkillsVM, learnedWordsVM, lesson.getGrammarReferences(), friends, true);


            // Tutorial work for monster lessons waits 100 ms. Below three stars it jumps to
            // LEVEL_JUMP_FAIL, whose step appears only for monster lessons.
            RunTask.statTask(100, new RunTask.TimerCallback() {
                @Override
                public void complete() {
                    getTutorialManager().reInit();
                    if (lessonResultResponse.getStars() < 3) {
                        tutorialManager.setCurrentState(TutorialManager.State.LEVEL_JUMP_FAIL);
                    }
                    tutorial();
                }
            });


        } else if (evaluationFragment instanceof ExpressionLearnerEvaluationFragment) {
            studentGroupFragmentIsBound = true;
            ExpressionLearnerEvaluationFragment fg = (ExpressionLearnerEvaluationFragment) evaluationFragment;
            EvaluateLessonVM evaluateLessonVM = new EvaluateLessonVM(null, lessonResult.getMaxPoints(), lessonResult.getCollectedPoints(), null);
            fg.bind(lessonResultResponse, app.getUser(), evaluateLessonVM, learnedWordsVM, false);
            // Any star marks the run as a success right away, with no extras; a later finish call
            // may replace this result.
            if (lessonResultResponse.getStars() > 0) {
                setResult(TEST_SUCCESS);
            }
        }
    }

    /**
     * After the first bind, each resume asks the server for the current lesson friends and passes
     * them to the evaluation fragment types that show a student group. A failed request leaves the
     * list unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (studentGroupFragmentIsBound) {
            webServerService.refreshLessonFreinds(lesson.getId(), new Callback<LessonFriendsDTO>() {
                @Override
                public void success(LessonFriendsDTO lessonFriendsDTO, Response response) {
                    evaluationFragment = (BaseEvaluationFragment) mAdapter.getItem(pager.getCurrentItem());
                    if (evaluationFragment instanceof CampaignLessonEvaluationFragment) {
                        ((CampaignLessonEvaluationFragment) evaluationFragment).refreshStudentGroup(lessonFriendsDTO.getFriends());
                    } else if (evaluationFragment instanceof GrammarLessonEvaluationFragment) {
                        ((GrammarLessonEvaluationFragment) evaluationFragment).refreshStudentGroup(lessonFriendsDTO.getFriends());
                    } else if (evaluationFragment instanceof DailyLessonEvaluationFragment) {
                        ((DailyLessonEvaluationFragment) evaluationFragment).refreshStudentGroup(lessonFriendsDTO.getFriends());
                    } else if (evaluationFragment instanceof MonsterLessonEvaluationFragment) {
                        ((MonsterLessonEvaluationFragment) evaluationFragment).refreshStudentGroup(lessonFriendsDTO.getFriends());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Moves one page forward with a slower scroll, ignoring further calls until the pager goes
     * idle again.
     */
    public void next() {
        if (scrollEnable) {
            pager.setScrollDurationFactor(3d);
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            scrollEnable = false;
        }
    }

    /**
     * Maps a 0-based page index to its 1-based lesson part using the adapter's page counts per
     * part. Example: parts [3, 2, 4] and position 4 give running totals 3 then 5, and 5 >= 5
     * returns part 2. An index past the last page returns 0.
     */
    private int getPageNumber(int position) {
        int all = 0;
        int ii = 0;
        for (Integer i : mAdapter.getPartNumber()) {
            all += i;
            ii++;

            if (all >= position + 1) {
                return ii;
            }
        }
        return 0;
    }

    /**
     * Runs off the UI thread. A lesson extra is used as it is, minus expressions and expression
     * tests for practice lessons; otherwise the lesson is fetched by id from the endpoint matching
     * lessonType. Each fetch ends in setAdapter or handleError, and lesson types without a case
     * here fetch nothing.
     */
    @Background
    void fetchData() {
        if (lesson != null) {
            if (lessonType != null && lessonType.equals(LessonType.PRACTICE_LESSON)) {
                lesson.getExpressions().clear();
                lesson.getExpressionTests().clear();
            }
            setAdapter(lesson);
        } else {
            switch (lessonType) {
                case OVERALL_LESSON:
                case GRAMMAR_OVERALL_LESSON:
                    webServerService.getLesson(id, new Callback<LessonDTO>() {
                        @Override
                        public void success(LessonDTO lessonDTO, Response response) {
                            setAdapter(lessonDTO);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleError(error);
                        }
                    });
                    break;

                case PRACTICE_LESSON:
                    webServerService.getLesson(id, new Callback<LessonDTO>() {
                        @Override
                        public void success(LessonDTO lessonDTO, Response response) {
                            // Practice lessons drop their expressions and expression tests, as on
                            // the path that uses the lesson extra.
                            lessonDTO.getExpressions().clear();
                            lessonDTO.getExpressionTests().clear();
                            setAdapter(lessonDTO);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleError(error);
                        }
                    });
                    break;
                case LESSON_EXPRESSION_EXERCISE:
                    webServerService.getExpressionExerciseForLesson(id, new Callback<LessonDTO>() {
                        @Override
                        public void success(LessonDTO lessonDTO, Response response) {
                            setAdapter(lessonDTO);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleError(error);
                        }
                    });
                    break;
                case EXERCISE:
                    webServerService.getRandomExercise(id, new Callback<LessonDTO>() {
                        @Override
                        public void success(LessonDTO lessonDTO, Response response) {
                            setAdapter(lessonDTO);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleError(error);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows the fetch error with a retry action that restarts fetchData.
     */
    @UiThread
    void handleError(RetrofitError error) {
        getErrorHandler().failure(this, error, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchData();
            }
        });
    }

    /**
     * Reveals the lesson screen and hides the loading overlay. The first page gets no
     * onPageSelected call, so once the overlay is gone its word cards, video or TestType8 page is
     * started here; a TestType8 that is also a video controller is only played.
     */
    @UiThread
    void showContent() {

        main.setVisibility(View.VISIBLE);
        main.setBackgroundColor(getResources().getColor(R.color.white));

        Log.d("pager height", "" + pager.getHeight());

        Log.d("pager height", "" + pager.getHeight());
        hideXLoading(new PulseLoadingView.DoneCallback() {
            @Override
            public void onDone() {
                Log.d("pager height", "" + pager.getHeight());
                if (mAdapter.getFragments().size() > 0 && mAdapter.getFragments().get(0) instanceof WordCards) {
                    ((WordCards) mAdapter.getFragments().get(0)).playFirstCard();
                }
                if (mAdapter.getFragments().size() > 0 && mAdapter.getFragments().get(0) instanceof YoutubeController) {
                    ((YoutubeController) mAdapter.getFragments().get(0)).play();
                }

                if (mAdapter.getFragments().size() > 0 && mAdapter.getFragments().get(0) instanceof TestType8 && !(mAdapter.getFragments().get(0) instanceof YoutubeController)) {
                   ((TestType8) mAdapter.getFragments().get(0)).setUserVisibleHint(true);
                }


            }
        });
    }

    /**
     * Installs the lesson: stores it, waits 200 ms, then builds the adapter, title bar, progress
     * bar and listeners and schedules showContent 100 ms later. runOnUiThread keeps the view work
     * on the UI thread whatever thread the timer callback runs on.
     */
    @UiThread
    public void setAdapter(final LessonDTO lesson) {
        this.lesson = lesson;
        RunTask.statTask(200, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lesson != null && lesson.getLessonType() != null) {
                            AnalyticsManager_.getInstance_(ContentActivity.this).trackScreen(
                                    AnalyticsManager.Screen.LESSON,
                                    lesson.getLessonType().equals(LessonType.DAILY) ? "[Daily] " + lesson.getName() : lesson.getName()
                            );
                        }
                        mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), lesson, pager, app.getUser());

                        titleBar.init(ContentActivity.this, lesson.getName());
                        titleBar.setBackListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Back in the title bar asks for confirmation, then leaves with
                                // the lesson result, possibly after an ad.
                                simplePopupHelper.showWordInfoDialog(ContentActivity.this, getString(R.string.exit_test), getResources().getString(R.string.yes), 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showAdBeforeFinish(FinishType.FINISH_WITH_LESSON_RESULT, null);
                                    }
                                });
                            }
                        });

                        Log.d("pager height", "" + pager.getHeight());
                        pager.setAdapter(mAdapter);
                        Log.d("pager height", "" + pager.getHeight());
                        pager.addOnPageChangeListener(pageChangeListener);

                        // When the lesson starts with word cards, each card swipe completes
                        // progress parts until the bar's word-card position catches up with the
                        // card index.
                        if (mAdapter.getCount() > 0 && mAdapter.getItem(0) instanceof WordCards) {
                            ((WordCards) mAdapter.getItem(0)).setContentActivityListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i2) {

                                }

                                @Override
                                public void onPageSelected(int i) {
                                    while (i > progressBar.getWordCardsPosition()) {
                                        progressBar.completeLessonPart();
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });

                        }

                        // The first page gets no onPageSelected call, so its description and
                        // drag-and-drop listeners are set up here.
                        Fragment item = ((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());

                        if (item instanceof TestFragment) {
                            ((TestFragment) item).testDescriptionDown();
                            if ((TestFragment) item instanceof TestType1) {
                                ((TestType1) item).setDragAndDropListeners();
                            } else if ((TestFragment) item instanceof TestType4) {
                            } else if ((TestFragment) item instanceof TestType7) {
                                ((TestType7) item).setDragAndDropListeners();
                            }
                        }

                        // The bar gets the total page count and the count of each part; tapping a
                        // part jumps to it only while the pager allows swiping.
                        progressBar.addSteps(mAdapter.getPageNumber(), mAdapter.getPartNumber(), 0, 0);
                        progressBar.setProgressChangeListener(new ProgressBarView.ProgressChangeListener() {
                            @Override
                            public void progressChange(int i) {
                                if (pager.isSwipeAble())
                                    setCurrentPage(i);
                            }
                        });

                        Log.d("pager height", "" + pager.getHeight());

                        // The timer runs showContent once after 100 ms on a timer thread and then
                        // cancels itself; showContent is a UI-thread method, so it may be called
                        // from there.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Log.d("pager height", "" + pager.getHeight());
                                showContent();
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 100);

                        initBottomBar();
                    }
                });
            }
        });
    }

    // Moves the pager to the first page of the given (1-based) lesson part.
    private void setCurrentPage(int position) {
        // Sums the page counts of the first position parts, with the word-card part counted as one
        // page, then subtracts the last part's count so the result is that part's first index.
        // Example: parts [3, 2, 4] and position 2 give j = 5 and k = 2 - 1 = 1, so the item is 5 -
        // 1 - 1 = 3. Position 0 gives j = 0, k = -1 and item 0.
        int k = 0, j = 0;
        for (int i = 0; i < position; i++) {
            k = mAdapter.getPartNumber().get(i);
            if (i == 0 && mAdapter.getItem(0) instanceof WordCards) k = 1; // the cards' part counts its cards but is one page
            j = j + k;
        }
        k = k - 1;
        pager.setCurrentItem(j - k - 1);
    }

    /**
     * On test pages swiping is turned off and the progress bar stops animating on touch, so the
     * page cannot be dragged or tapped away.
     */
    private void setTestDescription() {
        if (((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof TestFragment) {
            pager.setSwipeAble(false);
            progressBar.setIsAnimateOnTouch(false);
        }
    }

    /**
     * Pricing comes from the loaded lesson, so these need the lesson extra or setAdapter to have
     * provided one.
     */
    public PricingDTO getCorrectAnswerPricing() {
        return lesson.getCorrectAnswerPricing();
    }

    public PricingDTO getTestGrammarPricing() {
        return lesson.getTestGrammarPricing();
    }

    public PaymentManager getGrammarPaymentManager() {
        return grammarPaymentManager;
    }

    /**
     * Stores the updated user and refreshes the coin count in the title bar.
     */
    public void updateUser(UserDTO user) {
        app.setUser(user);
        titleBar.updateCoin(true);
    }

    /**
     * Back first closes an open help view on a test or content page. Only otherwise does it ask
     * whether to leave the lesson, and a confirmed exit is tracked and goes through
     * showAdBeforeFinish.
     */
    @Override
    public void onBackPressed() {
        Fragment item = ((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        if (item instanceof TestFragment && ((TestFragment) item).getCheckerState() == TestFragment.CheckerState.BACK_FROM_HELP) {
            ((TestFragment) item).hideHelp();
        } else if (item instanceof ContentContainer && ((ContentContainer) item).getButtonState() == ContentContainer.ButtonState.BACK_TO_LESSON) {
            ((ContentContainer) item).hideHelp();
        } else {
            simplePopupHelper.showWordInfoDialog(ContentActivity.this, getResources().getString(R.string.exit_test), getResources().getString(R.string.yes), 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lesson != null) {
                        analyticsManager.trackScreen(AnalyticsManager.Screen.LESSON_EXIT, lesson.getName());
                    }
                    showAdBeforeFinish(FinishType.FINISH_WITH_LESSON_RESULT, null);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the content screen as running in settings; killProcess clears the flag again.
        app.getSettings().setContentActivityRunning(true);
    }

    /**
     * Leaves the lesson, first showing an interstitial ad when the user is not ad-free, has an
     * evaluated result, ads are enabled and an ad manager exists. A closed ad and a failed load
     * both end in finish(finishType, lessonDTO). Without an ad the evaluation counter is raised,
     * except for monster lessons, and finish runs at once.
     */
    public void showAdBeforeFinish(final FinishType finishType, final LessonDTO lessonDTO) {
        if (!isInProgressAdLoading) {
            isInProgressAdLoading = true;

            if (!app.getUser().isAdFree() && evaluatedLessonResult != null) {
                if (app.getSettings().isShowAds() && getAdManager() != null) {
                    // Showing an ad resets the evaluation counter, and a loaded ad raises the ad
                    // count.
                    app.getSettings().resetAdEvaluationCount();
                    showXLoading(200, 0.5f);
                    getAdManager().requestNewAdWithListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            hideXLoading();
                            getAdManager().showInterstitialAd();
                            app.getSettings().increaseAdCount();
                        }

                        @Override
                        public void onAdClosed() {
                            hideXLoading();
                            finish(finishType, lessonDTO);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            hideXLoading();
                            finish(finishType, lessonDTO);
                        }
                    });
                } else {
                    if(lesson.getLessonType() != LessonType.MONSTER) {
                        app.getSettings().increaseAdEvaluationCount();
                    }
                    finish(finishType, lessonDTO);
                }
            } else {
                finish(finishType, lessonDTO);
            }
        }
    }

    /**
     * Clears the ad guard, sets the result for the chosen finish type and closes the activity. The
     * reported id is the lesson's own, or the id extra when that is 0. FINISH_AND_START needs a
     * non-null lessonDTO.
     */
    public void finish(final FinishType finishType, final LessonDTO lessonDTO) {
        isInProgressAdLoading = false;
        switch (finishType) {
            case FINISH_AND_START:
                Intent startIntent = new Intent();
                startIntent.putExtra("lessonId", lessonDTO.getId());

                // lessonId is always attached; stars, type and id are attached only when the
                // lesson has at least one best star.
                if (evaluatedLessonResult != null && evaluatedLessonResult.getBestStars() > 0) {
                    if (lesson.getId() == 0) {
                        startIntent.putExtra("id", id);
                    } else {
                        startIntent.putExtra("id", lesson.getId());
                    }
                    startIntent.putExtra("result", evaluatedLessonResult.getBestStars());
                    startIntent.putExtra("lessonType", lesson.getLessonType());
                }
                setResult(ContentActivity.CROSS_REFERENCE_START_LESSON, startIntent);
                finish();
                break;
            case FINISH_WITH_LESSON_RESULT:
                if (evaluatedLessonResult != null) {
                    Intent intent = new Intent();

                    if (lesson.getId() == 0) {
                        intent.putExtra("id", id);
                    } else {
                        intent.putExtra("id", lesson.getId());
                    }
                    intent.putExtra("result", evaluatedLessonResult.getBestStars());
                    intent.putExtra("lessonType", lesson.getLessonType());

                    // Monster lessons succeed only with three stars in this run, while other
                    // lessons succeed with at least one best star. Anything else ends through
                    // finishWithOk.
                    if(lesson.getLessonType().equals(LessonType.MONSTER)) {
                        if (evaluatedLessonResult.getStars() == 3 ) {
                            setResult(TEST_SUCCESS, intent);
                            finish();
                        } else {
                            finishWithOk();
                        }
                    } else {
                        if (evaluatedLessonResult.getBestStars() > 0) {
                            setResult(TEST_SUCCESS, intent);
                            finish();
                        } else {
                            finishWithOk();
                        }
                    }
                } else {
                    finishWithOk();
                }

                break;
            case FINISH_RETRY_LESSON:
                if (evaluatedLessonResult != null) {
                    Intent intent = new Intent();

                    if (lesson.getId() == 0) {
                        intent.putExtra("id", id);
                    } else {
                        intent.putExtra("id", lesson.getId());
                    }
                    intent.putExtra("result", evaluatedLessonResult.getBestStars());
                    // A practice run reports PRACTICE_LESSON from the extra instead of the
                    // lesson's own type.
                    if (lessonType != null && lessonType.equals(LessonType.PRACTICE_LESSON)) {
                        intent.putExtra("lessonType", LessonType.PRACTICE_LESSON);
                    } else {
                        intent.putExtra("lessonType", lesson.getLessonType());
                    }
                    setResult(TEST_RETRY, intent);
                    finish();
                } else {
                    finishWithOk();
                }
                break;
        }
    }

    /**
     * Every destruction of this activity, including a normal finish, unregisters from the event
     * bus and then ends the whole app process through killProcess.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
        killProcess();
    }

    /**
     * Ends time measurement, clears the running flag set in onStart and kills the current process
     * by its own pid, so nothing after this call runs.
     */
    public void killProcess() {
        timeMeasureEnd();
        app.getSettings().setContentActivityRunning(false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Pages call this as answers come in; answers added after evaluateLesson has built
     * lessonResult are not sent.
     */
    public void addTestResult(TestResultModel testResultModel) {
        testResultLists.add(testResultModel);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public boolean isStartFromContentStart() {
        return startFromContentStart;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    /**
     * Captures the window's root view: the drawing cache is copied into a new bitmap before the
     * cache is disabled, then scaled with an 800 by 800 bound and written out as PNG bytes. Each
     * bitmap is recycled once it is no longer needed.
     */
    private byte[] takeScreenshot() {
        View rootView = getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        Bitmap screenshotScaled = UiUtils.scaleBitmap(screenshot, 800, 800);
        screenshot.recycle();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        screenshotScaled.compress(Bitmap.CompressFormat.PNG, 50, stream);
        screenshotScaled.recycle();
        return stream.toByteArray();
    }

    /**
     * The screenshot is taken before any check, so it shows the screen as the sheet closed. The
     * share screen opens only when the named app package is installed and the current page is
     * visible to the user; without the package, a custom toast says so.
     */
    @Subscribe
    public void onShareScreenshotOnFacebookEvent(ShareScreenshotOnFacebookEvent event) {
        byte[] screenShot = takeScreenshot();
        Fragment item = ((TestFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        if (UiUtils.isPackageExisted(this, "com.facebook.katana")) {
            if(item.getUserVisibleHint())
            ShowScreenShotActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).screenshot(screenShot).start();
        } else {
            CustomToastMessageView toast = CustomToastMessageView_.build(this);
            toast.bind(getResources().getString(R.string.ContentActivity_facebook_not_installed));

            Toast t = new Toast(this);
            t.setView(toast);
            t.show();
        }
    }

    /**
     * Opens the bottom sheet with the cells built by initBottomBar.
     */
    @Subscribe
    public void onShowBottomBarEvent(ShowBottomBarEvent event) {
        Log.d("onShowBottomBarEvent", "onShowBottomBarEvent");
        bottomSheetLayout.showWithSheetView(bottomBarView);
    }

    @Subscribe
    public void onShowCorrectAnswerEvent(ActivateCorrectAnswerEvent event) {
        bottomBarView.activateAvailableCorrectAnswerIndicatior();
    }

    @Subscribe
    public void onCorrectAnswerPurchasedEvent(CorrectAnswerPuchasedEvent event) {
        bottomBarView.deactivateCorrectAnswer();
    }

    @Subscribe
    public void onCorrectAnswerAvailabilityChangeEvent(CorrectAnswerAvailabilityEvent event) {
        // The help flag is the inverse of availability: an available correct answer means the test
        // help is not showing.
        if (event.isAvailable()) {
            bottomBarView.setTestHelpIsShowing(false);
        } else {
            bottomBarView.setTestHelpIsShowing(true);
        }
    }

    /**
     * Pager height captured after the first layout; 0 if read before then.
     */
    public int getViewPagerHeight() {
        return viewPagerHeight;
    }
}
