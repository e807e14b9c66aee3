/*
 * Shows a lesson's start screen and either sells the lesson or launches it. On resume it fetches
 * the lesson by id, unless a preceding activity result switched the next fetch off. bindUi then
 * inflates header, content and zoom layouts into a pull-to-zoom scroll view according to the
 * lesson type, and the big green button either buys the lesson through a PaymentManager or opens
 * the content activity. The flags isInitialized, isUnlocked, studentGroupFragmentIsBound and
 * reFetchLesson let one-time setup run once and let later resumes only update state. Results from
 * launched activities come back through onActivityResult, which can finish this screen, open
 * another start screen, or relaunch content once the running content activity has closed. After
 * loading, the tutorial manager's state decides which tutorial overlay is shown.
 */
package com.application.xeropan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.StudentGroupResultFragment;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.evaluation.viewFragments.EvaluationRatingFragment;
import com.application.xeropan.fragments.evaluation.viewFragments.LessonCrossReferencesFragment;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonFriendsDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.LessonCrossReferenceItemVM;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.LessonCrossReferenceItemView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.SkillsExpandableView;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.MonsterLessonTutorialView;
import com.application.xeropan.views.tutorial.Number8_9_10TutorialView;
import com.application.xeropan.views.tutorial.Number8_9_10TutorialView_;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_content_start)
public class ContentStartActivity extends XActivity {
    /**
     * Request code for every activity started for a result from this screen; onActivityResult acts
     * only on results carrying this code.
     */
    public static final int RESOLVE_LESSON = 2000;

    /**
     * Comes in as an intent extra and survives recreation; restartWhenContentClosed may replace it
     * with a nonzero id taken from a returned result.
     */
    @Extra
    @InstanceState
    int lessonId;
    /**
     * The lesson most recently loaded, set by bindUi, by notifyUi's non-rebind path and by the
     * restart callback; the bind helpers read this field rather than taking the lesson as a
     * parameter.
     */
    @InstanceState
    LessonDTO lesson;

    @ViewById
    RelativeLayout root;
    @FragmentById
    TitleBar titleBar;
    @ViewById
    PullToZoomScrollViewEx scrollView;
    /**
     * This field and the views and fragments below it live inside layouts inflated at runtime, so
     * bindDefault looks them up by hand on its first run; until then they are null.
     */
    SkillsExpandableView expandableSkills;
    RippleView bigGreenButton;
    ImageView startButtonIcon;
    TextView coinValue;
    ImageView coinIcon;
    LinearLayout coinContainer;
    EvaluationRatingFragment starsFragment;
    LessonCrossReferencesFragment lessonCrossReference;
    LessonCrossReferencesFragment grammarFragment;
    LinearLayout coverContainer;
    ImageView coverImage;
    View separator;
    StudentGroupResultFragment studentGroupResult;
    /**
     * Holds the tutorial overlay built in the LESSON_START_1 state, so the purchase callback can
     * mark its purchase step complete.
     */
    Number8_9_10TutorialView number8_9_10TutorialView;
    MonsterLessonTutorialView monsterLessonTutorialView;
    /**
     * Buys the lesson itself; on success it refetches the lesson without a rebind, so notifyUi
     * performs the unlock and starts the lesson.
     */
    private PaymentManager paymentManager;
    /**
     * Handed to the grammar cross-reference fragment for its own purchases; on success it only
     * logs, and on error it offers the same retry as the main manager.
     */
    private PaymentManager crossReferencePaymentManager;
    /**
     * Becomes true once the lesson's payment status is AVAILABLE; the button's click listener
     * reads it to choose between buying and starting.
     */
    private boolean isUnlocked = false;
    /**
     * Set at the end of the first bindUi, after which bindDefault skips inflation and setup and
     * only applies the unlocked state.
     */
    private boolean isInitialized = false;
    private boolean isTablet = false;
    /**
     * Decides whether bindUi gives the student group fragment its first full bind or only
     * refreshes it from the server.
     */
    private boolean studentGroupFragmentIsBound = false;
    /**
     * onActivityResult sets this false for TEST_SUCCESS and TEST_RETRY, so the onResume that
     * follows skips exactly one fetch and sets it back to true.
     */
    private boolean reFetchLesson = true;
    /**
     * Kept in a field so onDestroy can cancel the pulse loop, which otherwise restarts itself
     * forever.
     */
    AnimatorSet pulseAnimationSet;

    /**
     * Runs once the activity's own views are bound; the root stays hidden and the loading overlay
     * stays up until bindUi makes the root visible.
     */
    @AfterViews
    void init() {

        root.setVisibility(View.GONE);

        showXLoading();

        // Screens with a diagonal of at least 6.5 inches count as tablets.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dots per inch gives physical inches; for example, 1080 by 1920 pixels
        // at 480 dpi gives 2.25 by 4.0 inches and a diagonal near 4.59, so that screen is not
        // treated as a tablet.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        // The tablet flag later shrinks the cover image from 40 to 20 percent of the screen
        // height.
        if (diagonalInches >= 6.5) {
            isTablet = true;
        } else {
            isTablet = false;
        }

    }

    /**
     * Used only for the first bind of the student group fragment; every later bindUi goes through
     * refreshStudentGroupFragment instead.
     */
    void bindStudentGroupFragment(List<FriendDTO> friends, boolean hideResult, boolean finished) {
        studentGroupResult.bind(friends, hideResult, finished);
    }

    /**
     * Reloads the friend list for the lesson and hands it to the fragment; on failure nothing
     * changes, so the previously shown list remains.
     */
    void refreshStudentGroupFragment(int lessonId, final boolean hideResult) {
        webServerService.refreshLessonFreinds(lessonId, new Callback<LessonFriendsDTO>() {
            @Override
            public void success(LessonFriendsDTO lessonFriendsDTO, Response response) {
                studentGroupResult.refresh(lessonFriendsDTO.getFriends(), hideResult);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Runs on a background thread and passes both outcomes to notifyUi, which runs on the UI
     * thread; rebind true redraws the whole screen, while false is the post-purchase path that
     * only checks for the unlock.
     */
    @Background
    void fetchLesson(int lessonId, final boolean rebind) {
        webServerService.getLesson(lessonId, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                notifyUi(lessonDTO, null, rebind);
            }

            @Override
            public void failure(RetrofitError error) {
                notifyUi(null, error, rebind);
            }
        });
    }

    /**
     * Has three outcomes: a valid lesson is bound or unlocked, a lesson flagged invalid reports
     * its own server errors, and a null lesson reports the transport error.
     */
    @UiThread
    void notifyUi(LessonDTO lesson, RetrofitError error, boolean rebind) {
        if (lesson != null) {
            if (lesson.isValid()) {
                if (rebind) {
                    bindUi(lesson);
                } else {
                    this.lesson = lesson;
                    // After a purchase, a lesson that is now available advances the tutorial past
                    // LESSON_START_3, plays the unlock animation and starts the lesson
                    // immediately; a lesson that is still unavailable changes nothing here.
                    if (this.lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                        isUnlocked = true;
                        if (tutorialManager.getCurrentState().equals(TutorialManager.State.LESSON_START_3)) {
                            tutorialManager.next();
                        }
                        playUnlockAnimation();
                        startLesson();
                        hideXLoading();
                    }
                }
            } else {
                getErrorHandler().failure(this, new XErrorContainer(lesson.getErrors()));
            }
        } else {
            // The failure path of the restart flow also arrives here, with a null lesson and its
            // error.
            getErrorHandler().failure(this, error, null);
        }
    }

    /**
     * Steps run in order: track the screen, pick layouts by lesson type, bind the student group,
     * reveal the root, mark the screen initialized, then hide the loading overlay and run the
     * tutorial. Monster lessons skip that last step, because bindMonster handles their loading and
     * tutorial itself.
     */
    @UiThread
    void bindUi(LessonDTO lesson) {
        this.lesson = lesson;
        // Daily lessons are tracked under a prefixed name; a daily lesson named Travel is tracked
        // as "[Daily] Travel".
        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.LESSON_START,
                lesson.getLessonType().equals(LessonType.DAILY) ? "[Daily] " + lesson.getName() : lesson.getName());

        switch (lesson.getLessonType()) {
            case LESSON:
                bindDefault(R.layout.view_content_start_header, R.layout.view_content_start_content, R.layout.view_content_start_zoom);
                bindLesson();
                break;

            case MONSTER:
                // A monster lesson gets the ordinary header only once it has a positive best
                // result and the tutorial is done; otherwise it gets the monster header with the
                // coin prompt.
                if (lesson.getBestResult() > 0 && tutorialManager.getCurrentState() == TutorialManager.State.DONE) {
                    bindDefault(R.layout.view_content_start_header, R.layout.view_monster_start_content, R.layout.view_content_start_zoom);
                    bindMonster(true);
                } else {
                    bindDefault(R.layout.view_monster_start_header, R.layout.view_monster_start_content, R.layout.view_content_start_zoom);
                    bindMonster(false);
                }
                break;

            case GRAMMAR:
                bindDefault(R.layout.view_grammar_start_header, R.layout.view_monster_start_content, R.layout.view_content_start_grammar_zoom);
                bindGrammar();
                break;

            case DAILY:
                bindDefault(R.layout.view_grammar_start_header, R.layout.view_content_start_content, R.layout.view_content_start_zoom);
                bindDaily();
        }

        // Grammar, monster and daily lessons hide the group's results; any other type shows them.
        final boolean hideResult;

        if (lesson.getLessonType() == LessonType.GRAMMAR || lesson.getLessonType() == LessonType.MONSTER
                || lesson.getLessonType() == LessonType.DAILY) {
            hideResult = true;
        } else {
            hideResult = false;
        }

        if (studentGroupFragmentIsBound) {
            refreshStudentGroupFragment(lesson.getId(), hideResult);
        } else {
            studentGroupFragmentIsBound = true;
            // The group counts as finished as soon as the lesson has at least one successful test.
            boolean finished = lesson.getSuccessTests() == 0 ? false : true;
            bindStudentGroupFragment(lesson.getFriends(), hideResult, finished);
        }

        root.setVisibility(View.VISIBLE);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        // From here on bindDefault no longer inflates layouts, so the layout ids passed on later
        // calls have no effect.
        isInitialized = true;


        // Monster screens hide the loading overlay from bindMonster, the unfinished case doing so
        // only after its button has been positioned.
        if (!lesson.getLessonType().equals(LessonType.MONSTER)) {
            hideXLoading(new PulseLoadingView.DoneCallback() {

                @Override
                public void onDone() {
                    tutorial();
                }
            });
        }

    }

    /**
     * On its first call it inflates the three layouts, puts them into the scroll view, finds the
     * views and fragments inside them, and sets up header sizing, both payment managers, the title
     * bar, skills, cover, price and button. On every call it applies the available state to the
     * button.
     */
    void bindDefault(int headId, final int contentId, final int zoomId) {

        if (!isInitialized) {

            final View headView;
            final View zoomView;
            final View contentView;

            try {
                headView = LayoutInflater.from(this).inflate(headId, null, false);
                zoomView = LayoutInflater.from(this).inflate(zoomId, null, false);
                contentView = LayoutInflater.from(this).inflate(contentId, null, false);

                // If any layout fails to inflate, setup is abandoned and the view fields stay
                // null.
                if (headView == null || zoomView == null || contentView == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            scrollView.setHeaderView(headView);
            scrollView.setScrollContentView(contentView);
            scrollView.setZoomView(zoomView);

            // These activity-wide lookups come after the inflated views are handed to the scroll
            // view; children of the zoom view are looked up on zoomView directly.
            bigGreenButton = (RippleView) findViewById(R.id.bigGreenButton);
            startButtonIcon = (ImageView) findViewById(R.id.startButtonIcon);
            expandableSkills = (SkillsExpandableView) findViewById(R.id.expandableSkills);
            starsFragment = (EvaluationRatingFragment) getSupportFragmentManager().findFragmentById(R.id.starsFragment);
            lessonCrossReference = (LessonCrossReferencesFragment) getSupportFragmentManager().findFragmentById(R.id.lessonCrossReference);
            grammarFragment = (LessonCrossReferencesFragment) getSupportFragmentManager().findFragmentById(R.id.grammarFragment);
            coinContainer = (LinearLayout) findViewById(R.id.coinContainer);
            coinValue = (TextView) findViewById(R.id.coinValue);
            coinIcon = (ImageView) findViewById(R.id.coinIcon);
            coverImage = (ImageView) zoomView.findViewById(R.id.iv_zoom);
            coverContainer = (LinearLayout) zoomView.findViewById(R.id.iv_zoom_container);
            separator = (View) zoomView.findViewById(R.id.separator);
            studentGroupResult = (StudentGroupResultFragment) getSupportFragmentManager().findFragmentById(R.id.studentGroupResult);
            // Started here because the pulse needs bigGreenButton, which is only known after the
            // lookup above.
            pulsePlayButton();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int mScreenHeight = metrics.heightPixels;
            final int mScreenWidth = metrics.widthPixels;
            scrollView.setHideHeader(false);
            scrollView.setParallax(false);

            // The cover takes 40 percent of the screen height on phones and 20 percent on tablets.
            float coverImageSize = 0.4f;
            if (isTablet) {
                coverImageSize = 0.2f;
            }
            final float finalCoverImageSize = coverImageSize;

            // Waits for the first layout pass so the measured heights read below are real, and
            // removes itself so it runs only once.
            expandableSkills.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    removeOnGlobalLayoutListener(expandableSkills, this);

                    if (contentId == R.layout.view_content_start_content) {

                        // For example, on a phone with a 1920 pixel screen the cover takes 768
                        // pixels and 0.55 of the height is 1056. With a top padding of 900 the
                        // header becomes 768 + 156 = 924 pixels; with a top padding above 1056 the
                        // Math.max keeps it at 768.
                        float flatValue = mScreenHeight * finalCoverImageSize + (mScreenHeight * 0.55f - calculateTopPadding());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, Math.max((int) flatValue, (int) (mScreenHeight * finalCoverImageSize)));
                        scrollView.setHeaderLayoutParams(params);
                    }

                    // Only the grammar zoom layout gets a small top gap; in both cases the bottom
                    // padding equals the measured height of the header's head view.
                    if (zoomId == R.layout.view_content_start_grammar_zoom) {
                        coverContainer.setPadding(0, (int) getResources().getDimension(R.dimen.gap_small), 0, headView.findViewById(R.id.head).getMeasuredHeight());
                    } else {
                        coverContainer.setPadding(0, 0, 0, headView.findViewById(R.id.head).getMeasuredHeight());
                    }
                }
            });

            // Monster content registers a second one-shot listener that sets the header to exactly
            // the cover share of the screen height.
            if (contentId == R.layout.view_monster_start_content) {

                expandableSkills.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeOnGlobalLayoutListener(expandableSkills, this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight * finalCoverImageSize));
                        scrollView.setHeaderLayoutParams(params);
                    }
                });
            }

            // On success it refetches without a rebind, and while a tutorial overlay is showing it
            // also completes that overlay's purchase step and moves to the next tutorial state.
            paymentManager = new PaymentManager(app, webServerService, titleBar) {
                @Override
                public void onSuccess(PurchaseDTO purchaseDTO) {
                    fetchLesson(lessonId, false);
                    if (number8_9_10TutorialView != null && tutorialManager.getCurrentState() == TutorialManager.State.LESSON_START_1) {
                        number8_9_10TutorialView.completePurchase();
                        nextTutorial();
                    }
                    if (monsterLessonTutorialView != null) {
                        monsterLessonTutorialView.completePurchase();
                        nextTutorial();
                    }
                }

                @Override
                public void onError(String errMessage, final int tradableContentId, final PaymentCallback<PurchaseDTO> paymentCallback) {
                    getErrorHandler().failure(ContentStartActivity.this, errMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            paymentManager.buy(ContentStartActivity.this, tradableContentId, paymentCallback);
                        }
                    });
                }
            };

            crossReferencePaymentManager = new PaymentManager(app, webServerService, titleBar) {
                @Override
                public void onSuccess(PurchaseDTO dto) {
                    Log.d("PAYMENT_MANAGER", "Payment Succcess");
                }

                @Override
                public void onError(String errMessage, final int tradableContentId, final PaymentCallback<PurchaseDTO> paymentCallback) {
                    getErrorHandler().failure(ContentStartActivity.this, errMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            crossReferencePaymentManager.buy(ContentStartActivity.this, tradableContentId, paymentCallback);
                        }
                    });
                }
            };

            // Runs only during first setup, so the title bar keeps the name of the lesson that was
            // loaded first.
            titleBar.init(this, lesson.getName());

            expandableSkills.setScrollView((ScrollView) scrollView.getPullRootView());

            expandableSkills.setExpandToScreenSize(false);
            expandableSkills.setIsShowPlusPoints(true);
            // Skill rewards are computed against the user's current skill points, and the plus
            // points are shown next to them.
            expandableSkills.bind(lesson.getSkillRewardProgresses(app.getUser().getSkillPoint(), getResources()));
            UiUtils.displayImage(lesson.getCoverImage(), coverImage, UiUtils.ImageOption.RECTANGLE);
            coinIcon.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.coin, R.dimen.lessonStartButtonCoinWidth));
            startButtonIcon.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.checkmark_white, R.dimen.icon_large));
            // Without pricing data the coin label keeps its layout text.
            if (lesson.getPricing() != null) {
                coinValue.setText(String.valueOf(lesson.getPricing().getPrice()));
            }

            bigGreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Disabled to block repeated taps; the purchase callbacks re-enable it, and on
                    // the start path it stays disabled until a later bindDefault enables it again
                    // for an available lesson.
                    bigGreenButton.setEnabled(false);

                    if (!isUnlocked) {
                        // The success callback does not hide this overlay; notifyUi hides it once
                        // the refetched lesson reports AVAILABLE.
                        showXLoading(500, 0.5f);
                        paymentManager.buy(ContentStartActivity.this, lesson.getPricing().getTradableContentId(), new PaymentCallback<PurchaseDTO>() {
                            @Override
                            public void paymentFailure(PurchaseDTO dto) {
                                hideXLoading();
                                bigGreenButton.setEnabled(true);
                            }

                            @Override
                            public void success(PurchaseDTO dto, Response response) {
                                updateAfterPurchase();
                                bigGreenButton.setEnabled(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideXLoading();
                                bigGreenButton.setEnabled(true);
                            }
                        });
                    } else {
                        startLesson();
                    }
                }
            });

        }

        // Runs on every bind: an available lesson drops the coin price and, after 300 ms, swaps
        // the checkmark for the play icon.
        if (lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
            isUnlocked = true;
            bigGreenButton.setEnabled(true);
            coinContainer.setVisibility(View.GONE);
            startButtonIcon.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = AnimationHelper.pushReplace(startButtonIcon, UiUtils.getScaledDrawable(getResources(), R.drawable.play_natur, R.dimen.icon_large));
            animatorSet.setStartDelay(300);
            animatorSet.start();
        }
    }

    /**
     * Runs only when animations are enabled: the button grows to 1.3 times its size over 500 ms
     * and shrinks back over 500 ms. Each end restarts the set after a 1000 ms delay, so every
     * cycle after the first is a one-second pause followed by a one-second pulse, until onDestroy
     * cancels it.
     */
    private void pulsePlayButton() {
        if (UiUtils.isAnimationEnabled(this)) {
            pulseAnimationSet = new AnimatorSet();
            ObjectAnimator animX1 = ObjectAnimator.ofFloat(bigGreenButton, "scaleX", 1f, 1.3f);
            ObjectAnimator animY1 = ObjectAnimator.ofFloat(bigGreenButton, "scaleY", 1f, 1.3f);
            ObjectAnimator animX2 = ObjectAnimator.ofFloat(bigGreenButton, "scaleX", 1.3f, 1f);
            ObjectAnimator animY2 = ObjectAnimator.ofFloat(bigGreenButton, "scaleY", 1.3f, 1f);

            animX1.setDuration(500);
            animY1.setDuration(500);
            animX2.setDuration(500);
            animY2.setDuration(500);

            pulseAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnimationSet.playTogether(animX1, animY1);
            // The shrink pair starts after the grow animation, so the two scale steps run one
            // after the other rather than together.
            pulseAnimationSet.play(animX2).with(animY2).after(animX1);

            pulseAnimationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pulseAnimationSet.setStartDelay(1000);
                    pulseAnimationSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            pulseAnimationSet.start();
        }
    }

    /**
     * After a purchase, the monster prompt's coin message is replaced with the done text; other
     * lesson types are left unchanged.
     */
    @UiThread
    void updateAfterPurchase() {
        if (lesson.getLessonType().equals(LessonType.MONSTER)) {
            ((AutofitTextView) findViewById(R.id.monsterCollectMoreStar1)).setText(getResources().getString(R.string.monsterCollectDone));
        }
    }

    /**
     * Does nothing unless the stars fragment exists in the inflated content. When it does, it
     * binds the star rating, the two cross references, and the grammar section, whose visibility
     * follows the cross-reference list.
     */
    void bindLesson() {
        if (starsFragment != null) {
            starsFragment.bind(new EvaluateLessonVM(lesson.getStars(), null, null, null));
            starsFragment.setBackgroundColor(getResources().getColor(R.color.grammarBackground));
            List<LessonCrossReferenceItemVM> crossReferences = buildCrossReferences(lesson);
            lessonCrossReference.bind(crossReferences, paymentManager, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LessonCrossReferenceItemView itemView = (LessonCrossReferenceItemView) view;
                    // Items are told apart by comparing their names with the same localized
                    // strings buildCrossReferences uses to create them; an item matching neither
                    // string does nothing.
                    if (itemView.getModel().getName().equals(getResources().getString(R.string.lesson_start_cross_reference_lesson))) {
                        startPracticeLesson();
                    } else if (itemView.getModel().getName().equals(getResources().getString(R.string.lesson_start_cross_reference_expression_learner))) {
                        startExpressionLearner();
                    }
                }
            });
            // An empty cross-reference list also hides the grammar section, whatever grammar
            // references the lesson has.
            if (crossReferences.size() == 0) {
                grammarFragment.hide();
            } else {
                grammarFragment.bind(getString(R.string.grammar), lesson.getGrammarReferences(), crossReferencePaymentManager, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showXLoading();
                        final LessonCrossReferenceItemView itemView = (LessonCrossReferenceItemView) view;
                        // Loads the tapped grammar lesson; another start screen opens only if that
                        // lesson is already available, and otherwise the overlay simply closes.
                        webServerService.getLesson(itemView.getModel().getLessonId(), new Callback<LessonDTO>() {
                            @Override
                            public void success(LessonDTO lesson, Response response) {
                                if (lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                                    hideXLoading();
                                    ContentStartActivity_.intent(ContentStartActivity.this).lessonId(lesson.getId()).startForResult(RESOLVE_LESSON);
                                } else {
                                    hideXLoading();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideXLoading();
                                getErrorHandler().failure(ContentStartActivity.this, error, null);
                            }
                        });
                    }
                });
                grammarFragment.dismissTopSeparator();
            }

            if (isInitialized) {
            }
        }
    }

    /**
     * Opens the expression exercise for this screen's lessonId and asks for a result, so its
     * outcome comes back to onActivityResult.
     */
    void startExpressionLearner() {
        ContentActivity_.intent(this).lessonType(LessonType.LESSON_EXPRESSION_EXERCISE).startFromContentStart(true).id(lessonId).startForResult(RESOLVE_LESSON);
    }

    /**
     * Opens the practice lesson for this screen's lessonId, also reporting back through
     * RESOLVE_LESSON.
     */
    void startPracticeLesson() {
        ContentActivity_.intent(this).lessonType(LessonType.PRACTICE_LESSON).startFromContentStart(true).id(lessonId).startForResult(RESOLVE_LESSON);
    }

    /**
     * With a finished monster lesson, the stars show the best result and the loading overlay
     * closes at once. Otherwise the coin prompt is written, the button is positioned after layout,
     * and the overlay closes 50 ms later, followed by the tutorial.
     */
    void bindMonster(boolean finished) {

        if (finished) {
            if (starsFragment != null) {
                starsFragment.bind(new EvaluateLessonVM(lesson.getBestResult(), null, null, null));
                starsFragment.setBackgroundColor(getResources().getColor(R.color.grammarBackground));
                hideXLoading();
            }

        } else {
            AutofitTextView monsterCollectMoreStar1 = (AutofitTextView) findViewById(R.id.monsterCollectMoreStar1);
            if (monsterCollectMoreStar1 != null) {

                // No coins needed, or a lesson already available, shows the done text instead of
                // the coin prompt.
                if (lesson.getMonsterInfo().getCoinNeeds() == 0 || lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                    monsterCollectMoreStar1.setText(getResources().getString(R.string.monsterCollectDone));
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The trailing space is the single character the image span below replaces:
                    // the span covers the range from length minus one to length, which is that
                    // space.
                    builder.append(getResources().getString(R.string.monsterCollectMoreStar1, lesson.getMonsterInfo().getCoinNeeds())).append(" ");

                    Drawable d = getResources().getDrawable(R.drawable.monster_star);
                    // The star is sized to the text's line height so it sits inline with the text.
                    d.setBounds(0, 0, monsterCollectMoreStar1.getLineHeight(), monsterCollectMoreStar1.getLineHeight());

                    builder.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), builder.length() - 1, builder.length(), 0);
                    builder.append(getResources().getString(R.string.monsterCollectMoreStar2));

                    monsterCollectMoreStar1.setText(builder);
                }
            }

            final RelativeLayout container = (RelativeLayout) findViewById(R.id.head);
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    removeOnGlobalLayoutListener(container, this);

                    int containerH = container.getMeasuredHeight();
                    int buttonH = bigGreenButton.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bigGreenButton.getLayoutParams();
                    // The bottom margin is the container height minus half the button height; with
                    // a 600 pixel container and a 120 pixel button it is 540 pixels. The right
                    // margin is the icon_play_half dimension.
                    layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.icon_play_half), containerH - buttonH / 2);

                    // Waits 50 ms after the margins change before closing the loading overlay and
                    // running the tutorial.
                    RunTask.statTask(50, new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            hideXLoading(new PulseLoadingView.DoneCallback() {

                                @Override
                                public void onDone() {
                                    tutorial();
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    /**
     * Fills the grammarPoints text with the total number of tests and the number of successful
     * ones, using the grammarPoints format string.
     */
    void bindGrammar() {
        TextView textView = (TextView) findViewById(R.id.grammarPoints);
        textView.setText(getResources().getString(R.string.grammarPoints, lesson.getTestsNumber(), lesson.getSuccessTests()));
    }

    /**
     * Shows the same test counts as bindGrammar and then binds cross references the way bindLesson
     * does, without the star rating.
     */
    void bindDaily() {
        TextView textView = (TextView) findViewById(R.id.grammarPoints);
        textView.setText(getResources().getString(R.string.grammarPoints, lesson.getTestsNumber(), lesson.getSuccessTests()));
        List<LessonCrossReferenceItemVM> crossReferences = buildCrossReferences(lesson);
        lessonCrossReference.bind(crossReferences, paymentManager, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LessonCrossReferenceItemView itemView = (LessonCrossReferenceItemView) view;
                if (itemView.getModel().getName().equals(getResources().getString(R.string.lesson_start_cross_reference_lesson))) {
                    startPracticeLesson();
                } else if (itemView.getModel().getName().equals(getResources().getString(R.string.lesson_start_cross_reference_expression_learner))) {
                    startExpressionLearner();
                }
            }
        });
        if (crossReferences.size() == 0) {
            grammarFragment.hide();
        } else {
            // When the lesson has no grammar references, the grammar fragment is neither bound nor
            // hidden here.
            if (lesson.getGrammarReferences() != null) {
                grammarFragment.bind(getString(R.string.grammar), lesson.getGrammarReferences(), crossReferencePaymentManager, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showXLoading();
                        final LessonCrossReferenceItemView itemView = (LessonCrossReferenceItemView) view;
                        webServerService.getLesson(itemView.getModel().getLessonId(), new Callback<LessonDTO>() {
                            @Override
                            public void success(LessonDTO lesson, Response response) {
                                if (lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                                    hideXLoading();
                                    ContentStartActivity_.intent(ContentStartActivity.this).lessonId(lesson.getId()).startForResult(RESOLVE_LESSON);
                                } else {
                                    hideXLoading();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideXLoading();
                                getErrorHandler().failure(ContentStartActivity.this, error, null);
                            }
                        });
                    }
                });
                grammarFragment.dismissTopSeparator();
            }
        }
    }

    /**
     * Returns either an empty list or exactly two items. The practice lesson uses the lesson's
     * pricing and is unlocked when the lesson is AVAILABLE; the expression learner is free and
     * unlocked when the best result is nonzero. Both appear only when the best result is positive
     * or the tutorial is in one of the three LESSON_START states.
     */
    private List<LessonCrossReferenceItemVM> buildCrossReferences(LessonDTO lesson) {
        List<LessonCrossReferenceItemVM> ret = new ArrayList<>();
        if (lesson.getBestResult() > 0 || tutorialManager.getCurrentState() == TutorialManager.State.LESSON_START_1 ||
                tutorialManager.getCurrentState() == TutorialManager.State.LESSON_START_2 ||
                tutorialManager.getCurrentState() == TutorialManager.State.LESSON_START_3) {
            ret.add(new LessonCrossReferenceItemVM(getResources().getString(R.string.lesson_start_cross_reference_lesson), lesson.getPricing(),
                    lesson.getPaymentStatus().equals(PaymentStatus.AVAILABLE)));
            ret.add(new LessonCrossReferenceItemVM(getResources().getString(R.string.lesson_start_cross_reference_expression_learner), new PricingDTO(0),
                    lesson.getBestResult() != 0 || false));
        }

        return ret;
    }

    /**
     * Shows the loading overlay at once. When a refetch was switched off, the flag is set back to
     * true and the overlay stays up for the TEST_SUCCESS or TEST_RETRY path that switched it off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showXLoading(0);
        if (reFetchLesson) {
            fetchLesson(lessonId, true);
        } else {
            reFetchLesson = true;
        }
        Log.d("CONTENT START", "onResume");
    }

    /**
     * For daily lessons it first records the returned result in settings. A different id replaces
     * the stored pair; the same id replaces it only with a higher result. With 5 and 2 stored, a
     * return of 5 and 3 stores 3, 5 and 1 changes nothing, and 7 and 0 stores 7 and 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESOLVE_LESSON) {
            if (data != null && data.getExtras() != null) {
                LessonType lessonType = (LessonType) data.getExtras().getSerializable("lessonType");
                if (LessonType.DAILY.equals(lessonType)) {
                    int id = data.getExtras().getInt("id");
                    int result = data.getExtras().getInt("result");
                    if (app.getSettings().getLastResolvedLessonId() != id || (app.getSettings().getLastResolvedLessonId() == id && app.getSettings().getLastResolvedLessonResult() < result)) {
                        app.getSettings().setLastResolvedLessonId(id);
                        app.getSettings().setLastResolvedLessonResult(result);
                    }
                }
            }
            // RESULT_OK finishes with OK, TEST_SUCCESS passes its data up and finishes,
            // CROSS_REFERENCE_START_LESSON opens a start screen for the returned lessonId, and
            // TEST_RETRY relaunches the content in the background.
            if (resultCode == RESULT_OK) {
                finishWithOk();
            } else if (resultCode == ContentActivity.TEST_SUCCESS) {
                setResult(ContentActivity.TEST_SUCCESS, data);
                // Keeps the onResume that runs while this screen is closing from starting a fetch.
                reFetchLesson = false;
                finish();
            } else if (resultCode == ContentActivity.CROSS_REFERENCE_START_LESSON) {
                // This branch requires data with extras that hold a lessonId.
                int startLessonId = data.getExtras().getInt("lessonId");
                ContentStartActivity_.intent(this).lessonId(startLessonId).startForResult(RESOLVE_LESSON);
            } else if (resultCode == ContentActivity.TEST_RETRY) {
                showXLoading(0);
                // The overlay shown above stays up through the restart, and the skipped refetch
                // keeps onResume from rebinding while content is relaunched.
                reFetchLesson = false;
                restartWhenContentClosed(data);
            }
        }
    }

    /**
     * Runs in the background and loops until settings report that no content activity is running.
     * It then sets TEST_SUCCESS with the returned data as this screen's result and relaunches the
     * returned kind of content.
     */
    @Background
    void restartWhenContentClosed(Intent data) {
        // Waits until the running content activity has closed.
        while (app.getSettings().isContentActivityRunning()) {
            Log.d("TEST RETRY", "waiting for restart");
        }
        int id = data.getExtras().getInt("id");
        LessonType lessonType = (LessonType) data.getExtras().getSerializable("lessonType");
        setResult(ContentActivity.TEST_SUCCESS, data);
        // An id of 0 keeps the current lessonId, which the expression and practice launches below
        // use.
        if (id != 0) {
            lessonId = id;
        }
        Log.d("RESTART_LESSON", "now");
        // A missing or other lesson type falls through to the last branch, which reloads the
        // lesson by id and restarts it.
        if (lessonType != null && lessonType.equals(LessonType.LESSON_EXPRESSION_EXERCISE)) {
            startExpressionLearner();
            Log.d("RESTART_LESSON", "expression");
        } else if (lessonType != null && lessonType.equals(LessonType.PRACTICE_LESSON)) {
            startPracticeLesson();
            Log.d("RESTART_LESSON", "practice");
        } else {
            Log.d("RESTART_LESSON", "else");
            // On success the loaded lesson replaces the stored one before restartLesson uses it;
            // on failure notifyUi receives a null lesson, so it reports the error.
            webServerService.getLesson(id, new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO dto, Response response) {
                    lesson = dto;
                    restartLesson();
                    hideXLoading();
                }

                @Override
                public void failure(RetrofitError error) {
                    notifyUi(null, error, false);
                }
            });
        }
    }

    /**
     * Launches the same content intent as startLesson, but posted to the UI thread so the network
     * callback in the restart flow can call it.
     */
    @UiThread
    public void restartLesson() {
        ContentActivity_.intent(this).startFromContentStart(true).lesson(lesson).startForResult(RESOLVE_LESSON);
    }

    /**
     * Passes the whole stored lesson rather than its id and asks for a result under
     * RESOLVE_LESSON.
     */
    public void startLesson() {
        ContentActivity_.intent(this).startFromContentStart(true).lesson(lesson).startForResult(RESOLVE_LESSON);
    }

    /**
     * Plays all five animators together: the icon scales from 0 to full size over 300 ms, while
     * the coin price doubles in size and fades out, using the default duration. At the end the
     * coin is hidden, the lesson is marked unlocked, and after 300 ms the icon turns into the play
     * icon; only then is the button enabled again.
     */
    public void playUnlockAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animationXIcon = ObjectAnimator.ofFloat(startButtonIcon, "scaleX", 0, 1);
        animationXIcon.setInterpolator(new DecelerateInterpolator());
        animationXIcon.setDuration(300);
        ObjectAnimator animationYIcon = ObjectAnimator.ofFloat(startButtonIcon, "scaleY", 0, 1);
        animationYIcon.setInterpolator(new DecelerateInterpolator());
        animationYIcon.setDuration(300);

        ObjectAnimator animationXCoin = ObjectAnimator.ofFloat(coinContainer, "scaleX", 1, 2);
        animationXCoin.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animationYCoin = ObjectAnimator.ofFloat(coinContainer, "scaleY", 1, 2);
        animationYCoin.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animationOCoin = ObjectAnimator.ofFloat(coinContainer, "alpha", 1, 0);
        animationOCoin.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animationXCoin).with(animationYCoin).with(animationOCoin).with(animationYIcon).with(animationXIcon);


        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                startButtonIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                coinContainer.setVisibility(View.GONE);
                isUnlocked = true;
                AnimatorSet animatorSet = AnimationHelper.pushReplace(startButtonIcon, UiUtils.getScaledDrawable(getResources(), R.drawable.play_natur, R.dimen.icon_large));
                animatorSet.setStartDelay(300);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bigGreenButton.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Advances the tutorial state first, so that tutorial() shows the overlay for the new state.
     */
    private void nextTutorial() {
        getTutorialManager().next();
        tutorial();
    }

    /**
     * LESSON_START_1 adds an overlay highlighting the skills, the cross references and the button.
     * LESSON_START_3 installs a hide callback that advances, clears the overlay and clicks the
     * button. Any other state removes an existing tutorial layer.
     */
    @UiThread
    void tutorial() {
        Log.d("CURRENT TUTORIAL", getTutorialManager().getCurrentState().toString());

        switch (getTutorialManager().getCurrentState()) {
            case LESSON_START_1:
                // The overlay needs the cross-reference fragment, which exists only in the content
                // layouts that contain it.
                if (lessonCrossReference != null) {
                    number8_9_10TutorialView = Number8_9_10TutorialView_.build(new BaseTutorialView.Builder(this)
                            .addViews(
                                    expandableSkills,
                                    lessonCrossReference.getRoot(),
                                    bigGreenButton
                            ));
                    getTutorialLayer().addTutorialView(
                            number8_9_10TutorialView,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isUnlocked) {
                                        // Clicking the button runs its purchase path; on success
                                        // paymentManager completes this overlay's purchase step
                                        // and advances the tutorial.
                                        bigGreenButton.performClick();
                                    } else {
                                        number8_9_10TutorialView.completePurchase();
                                        nextTutorial();
                                    }
                                }
                            });
                }
                break;
            case LESSON_START_3:
                getTutorialLayer().setHideCallback(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getTutorialManager().next();
                        getTutorialLayer().removeViews();
                        bigGreenButton.performClick();
                    }
                });
                break;
            default:
                if (isHaveTutorialLayer()) {
                    setTutorialClickable(false);
                    removeTutorialLayer();
                }
        }
    }

    /**
     * Returns to the caller with CROSS_REFERENCE_START_LESSON: lessonId names the lesson to open
     * next, while id and result carry this lesson's id and stars, the fields onActivityResult
     * reads for daily lessons.
     */
    public void finishAndStart(LessonDTO lesson) {
        Intent data = new Intent();
        data.putExtra("lessonId", lesson.getId());
        data.putExtra("id", this.lesson.getId());
        data.putExtra("result", this.lesson.getStars());
        setResult(ContentActivity.CROSS_REFERENCE_START_LESSON, data);
        finish();
    }

    /**
     * The button's listeners and the pulse set's listener all refer back to this activity, so they
     * are cleared and the pulse is cancelled as it goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bigGreenButton != null) {
            bigGreenButton.setOnRippleCompleteListener(null);
            bigGreenButton.setOnClickListener(null);
        }
        if (pulseAnimationSet != null) {
            pulseAnimationSet.cancel();
            pulseAnimationSet.removeAllListeners();
            pulseAnimationSet = null;
        }
    }

    /**
     * Called from the layout listener, so the skills view is already measured. For example, two
     * 150 pixel rows, four grammar items with 2 pixel dividers, a 168 pixel title bar, a 400 pixel
     * skills view and a 16 pixel gap add up to 300 + 8 + 168 + 400 + 16 = 892 pixels.
     */
    public int calculateTopPadding() {
        TypedArray styledAttr = obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // The divider height comes from the theme's listDivider drawable, and the typed array is
        // recycled right after reading it.
        int listDividerHeight = styledAttr.getDrawable(0).getIntrinsicHeight();
        styledAttr.recycle();
        return getResources().getDimensionPixelSize(R.dimen.lessonCrossReferenceViewHeight) * 2 + (listDividerHeight * lessonCrossReference.getGrammarAdapter().getItemCount())
                + getResources().getDimensionPixelOffset(R.dimen.title_bar_height) + expandableSkills.getMeasuredHeight()
                + getResources().getDimensionPixelOffset(R.dimen.gap_s_small);
    }

}
