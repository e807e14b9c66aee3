/*
 * Runs the game screen's heads-up display: the coin and star counters in the header, the bottom
 * menu view, an optional login recommendation strip, a professor icon that opens a daily-challenge
 * bubble, and a CEO icon that opens a queue of messages. bind() stores the view model and
 * controller and calls showHud(). When the header's show animation ends, showHud() calls
 * showMotivationalTask(), which starts the background fetch in bindMotivationalFragment(). Both
 * bubbles are MotivationalTasksFragment instances held in the activity's fragment manager under
 * two tags, and they call back into this class through the controller interfaces it implements.
 * Many boolean flags, the CEO message list, a handler with a shake countdown, and two deferreds
 * that hold back the professor image swap are shared across these paths, so the order of calls
 * matters.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.EffectManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.dto.DailyChallengeItemDTO;
import com.application.xeropan.models.dto.DailyChallengesDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.BubbleContentType;
import com.application.xeropan.models.enums.HudType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.MotivationalTaskActions;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.ActionController;
import com.application.xeropan.presentation.BubbleBackPressController;
import com.application.xeropan.presentation.CeoMessageType;
import com.application.xeropan.presentation.HideBubbleController;
import com.application.xeropan.presentation.LoginRecommendationController;
import com.application.xeropan.presentation.MotivationalController;
import com.application.xeropan.presentation.MotivationalTaskInfoController;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.AutoResizeTextView;
import com.application.xeropan.views.BottomHudView;
import com.application.xeropan.views.SquareRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_game_hud)
public class GameHudFragment extends Fragment implements ActionController, BubbleBackPressController, HideBubbleController, MotivationalController {

    /**
     * These request codes are passed to LinkHelper in startAction; onActivityResult here only
     * defers to the superclass, so no result is matched against them in this class.
     */
    public static int FACEBOOK_LIKE_RESULT_CODE = 34535;
    public static int TWITTER = 31411;
    public static int SURVEY_RESULT_CODE = 9237;

    @App
    CodeYardApplication app;

    @Bean
    AnalyticsManager analyticsManager;

    @Bean
    public WebServerService webServerService;

    /**
     * Shows either the number of unclaimed challenge rewards (from countUncollectedTask) or the
     * fixed value 4, which becomes 3 once the professor icon is tapped, while a start message is
     * pending.
     */
    @ViewById
    TextSwitcher indicatorCounterTextSwitcher;

    @ViewById
    BottomHudView hudBottomView;

    /**
     * starContainer and starHud are injected from the same view id, and so are xcContainer and
     * xcHud, so each pair refers to one view under two names.
     */
    @ViewById(R.id.starHud)
    RelativeLayout starContainer;

    @ViewById(R.id.xcHud)
    RelativeLayout xcContainer;

    @ViewById
    RelativeLayout starHud;

    @ViewById
    RelativeLayout xcHud;

    @ViewById
    TextView stars;

    @ViewById
    TextView coins;

    @ViewById
    ImageView docIcon;

    @ViewById
    ImageView ceoIcon;

    @ViewById
    SquareRelativeLayout profIconContainer;

    @ViewById
    LinearLayout greenBackground;

    @ViewById
    LinearLayout pipe;

    @ViewById
    LinearLayout motivationalContainer;

    /**
     * Parent of both the professor and CEO icons; showHud checks its visibility to decide whether
     * showMotivationalTask still has to run.
     */
    @ViewById
    PercentRelativeLayout motivationalTasksAndCeoMessageContainer;

    @ViewById
    LinearLayout ceoMessageContainer;
    @ViewById
    TextSwitcher ceoIndicatorCounterTextSwitcher;
    @ViewById
    SquareRelativeLayout ceoIconContainer;

    @ViewById
    FrameLayout loginRecommendationContainer;

    @ViewById
    RelativeLayout root;

    @ViewById
    RelativeLayout hudHeader;

    @Bean
    TutorialManager tutorialManager;

    /**
     * Created again on every showMotivationalTask run and null before the first one; onStop and
     * showMotivationalBubble check it for null before removing the shake callback.
     */
    private Handler handler;

    /**
     * ANIM_TIME is the 300 ms used by most fades and slides; the 900 ms value times both the
     * header slide in hideLoginRecommendation and the professor image cross-fade.
     */
    private final int ANIM_TIME = 300;
    private final int LOGIN_RECOMMENDATION_OUT_ANIM_TIME = 900;
    /**
     * The idle shake first fires after the 5-second countdown and then repeats every 20 seconds
     * through the shakeProfIcon runnable.
     */
    private final int SHAKE_ANIM_TIME_SHORT = 5000;
    private final int SHAKE_ANIM_TIME_LONG = 20000;

    /**
     * Tags used to find the child fragments in the activity's support FragmentManager, not in this
     * fragment's child manager, so every lookup goes through getActivity().
     */
    private final String MOTIVATIONAL_TASK_TAG = "MOTIVATIONAL_TASK_TAG";
    private final String CEO_TAG = "CEO_TAG";
    private final String LOGIN_RECOMMENDATION_TAG = "LOGIN_RECOMMENDATION_TAG";


    /**
     * Set by showHud and cleared by hideHud; startShop refuses to open the shop while it is false.
     */
    private boolean isVisible = false;
    private boolean dailyTaskIsShowedWhenAppOpened = false;

    protected HudVM hudVM;
    protected GameController controller;
    private MotivationalTasksFragment motivationalTasksFragment;
    private MotivationalTasksFragment ceoMessageFragment;

    /**
     * Changed only by instantPause, pause and resume; pause and resume switch only between PLAY
     * and PAUSE, so only instantPause can move it away from STOP.
     */
    private DogNotificationState isDogNotificationRun = DogNotificationState.STOP;
    /**
     * disableNextShow makes the next bind skip showHud once, after which bind resets it to true;
     * showMotivationalTask also does nothing while it is false.
     */
    private boolean isShowOnNextBind = true;
    private boolean dailyLessonShowed = false;
    private boolean motivationalFragmentIsAdded = false;
    /**
     * Set the moment the bubble starts opening or closing, before the animation runs, so touches
     * and back presses in the meantime already see the new state.
     */
    private boolean motivationalBubbleIsVisible = false;
    private boolean ceoFragmentIsAdded = false;
    private boolean ceoFragmentIsVisible = false;
    /**
     * False from the start of showMotivationalTask until a challenge fetch succeeds, so the
     * professor icon ignores taps until there is content to show.
     */
    private boolean isTapEnableOnProfIcon;
    private MediaPlayer mediaPlayer;
    /**
     * The four controller fields all point at this fragment; they are handed to the motivational
     * child fragment when it is added and again after each fetch.
     */
    private BubbleBackPressController bubbleBackPressController = this;
    private MotivationalController motivationalController = this;
    private HideBubbleController hideBubbleController = this;
    private ActionController actionController = this;
    /**
     * The last challenge list bound into the bubble; createInfoMessage builds its text from this
     * list.
     */
    private List<DailyChallengeItemDTO> challenges;
    private DailyChallengesDTO dailyChallengesDTO;
    /**
     * Holds the result of the latest fetch for showGreenBackground; unlike dailyChallengesDTO,
     * collectCoin and showNextBubble never null or replace it.
     */
    private DailyChallengesDTO dailyChallengesDTOAfterBind;
    private String challengeInstrictions = "";
    /**
     * Set when a reward collect returns a close message, so the next back press on the open bubble
     * fetches the next start message.
     */
    private boolean isCloseBubble = false;
    private CountDownTimer shakeCountdown;
    private int indicatorCount;
    private int ceoIndicatorCount = 0;
    /**
     * Queue of CEO messages in which index 0 is the one shown; dropping the head also asks the
     * server to mark it read.
     */
    private List<NotificationDTO> ceoNotificationDTOs;
    private LinkHelper linkHelper;
    private boolean isInfoclicled = false;
    private boolean ceoMessageBindFromPush = false;
    private boolean showMotivationalTasksAfterBind = false;
    /**
     * Set at the end of every successful fetch; showMotivationalTasksAfterBind uses it to decide
     * between opening the bubble now and deferring that.
     */
    private boolean motivationalFragmentBinded = false;
    /**
     * Blocks professor-icon taps while a show or hide animation of the bubble is running.
     */
    private boolean bubbleAnimationIsPlaying = false;
    /**
     * After a collect that returns a plain challenge list, the next showMotivationalBubble rebinds
     * the list instead of only replaying its animation.
     */
    private boolean isCoinCollected = false;
    /**
     * Set from outside; the next successful fetch checks it once for changed challenges and then
     * clears it.
     */
    private boolean isLoadingEnded = false;
    /**
     * Separate from motivationalFragmentBinded: it is set on every successful fetch and consumed
     * by showGreenBackground, so each fetch produces at most one highlight through that path.
     */
    private boolean isMotivationalFragmentBinded = false;
    /**
     * Created in showMotivationalTask; the professor image cross-fade runs only when both the
     * image-loading deferred and the entry-animation deferred have resolved.
     */
    private org.jdeferred.Deferred imageLoadingDeferred;
    private org.jdeferred.DeferredManager imageLoadingdeferredManager;
    private org.jdeferred.Deferred animationDeferred;
    private MotivationalTaskInfoController motivationalTaskInfoController;
    private boolean loginRecommendingIsVisible = false;
    private boolean loginRecommendationIsHidden = false;

    @AfterViews
    void init() {
        getView().setVisibility(View.GONE);
        linkHelper = new LinkHelper(getContext());

        // ViewSwitcher.setFactory builds two views from this factory right away, so both slots of
        // the switcher get the same auto-resizing, centred white text style.
        indicatorCounterTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AutoResizeTextView textView = new AutoResizeTextView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                textView.setMaxTextSize(getResources().getDimension(R.dimen.GameHudFragment_indicator_text_size));
                textView.setMinTextSize(getResources().getDimension(R.dimen.text_micro));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setLayoutParams(params);
                textView.resizeText();
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        // The CEO counter uses the same text style, but only the first switcher gets in and out
        // animations, so CEO counts change without a transition.
        ceoIndicatorCounterTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AutoResizeTextView textView = new AutoResizeTextView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                textView.setMaxTextSize(getResources().getDimension(R.dimen.GameHudFragment_indicator_text_size));
                textView.setMinTextSize(getResources().getDimension(R.dimen.text_micro));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setLayoutParams(params);
                textView.resizeText();
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });

        // Both child fragments are added up front, into fragment_container_2 and
        // fragment_container_1; adding the CEO one also hides the CEO message and icon containers
        // until messages arrive.
        addCeoMessageFragment();
        addMotivationalFragment();

        indicatorCounterTextSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        indicatorCounterTextSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the bottom menu view; showMotivationalTask resumes that view as
        // well.
        hudBottomView.resume();
    }

    // Binds
    @UiThread
    public void bind(HudVM hudVM, GameController controller, boolean isOverlayVisible) {
        this.hudVM = hudVM;
        this.controller = controller;

        // The language chooser variant hides both counters; any other HUD type shows them with the
        // coins and star text from the view model.
        if (hudVM.getHudType().equals(HudType.LanguageChooserHud)) {
            starContainer.setVisibility(View.GONE);
            xcContainer.setVisibility(View.GONE);
        } else {
            starContainer.setVisibility(View.VISIBLE);
            xcContainer.setVisibility(View.VISIBLE);
            coins.setText(String.valueOf(hudVM.getCoins()));
            stars.setText(hudVM.getStarsText());
        }

        hudBottomView.bind(hudVM, controller);
        hudBottomView.setHideBubbleController(hideBubbleController);

        // A single disableNextShow call suppresses exactly one showHud; the else branch restores
        // the default for the following bind.
        if (isShowOnNextBind) {
            showHud();
        } else {
            isShowOnNextBind = true;
        }
        hudBottomView.setVisibility(View.VISIBLE);

        // The listener returns false so the touch still reaches the views underneath; any
        // ACTION_DOWN closes whichever of the bottom menu, motivational bubble and CEO bubble is
        // open.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN && hudBottomView.isOpened())
                    hudBottomView.menuClick(true);

                if (event.getAction() == MotionEvent.ACTION_DOWN && motivationalBubbleIsVisible) {
                    hideMotivBubble();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && ceoFragmentIsVisible) {
                    hideCeoBubble();
                }

                return false;
            }
        });

        showOrHideLoginRecommendation();

        getView().setVisibility(View.VISIBLE);
    }

    public void showOrHideLoginRecommendation() {
        // Decides whether the recommendation fragment is present, then repositions the header and
        // star counter on the next layout pass, when measured sizes are known.
        boolean isRecommending = app.getUser().isLoginRecommending();

        Log.d("SHOW_OR_HIDE", "showOrHideLoginRecommendation " + isRecommending);
        // The tutorial gate overrides the user flag, so the strip is never shown while the
        // tutorial forbids it.
        if (!tutorialManager.isPossibleShowLoginRecommendation())
            isRecommending = false;

        Log.d("SHOW_OR_HIDE", "showOrHideLoginRecommendation " + isRecommending);
        if (isRecommending) {
            addRecommendationFragment();
            loginRecommendingIsVisible = true;

            // If the user had hidden the strip earlier, the header is kept gone here and faded
            // back in by the layout listener below.
            if (loginRecommendationIsHidden) {
                hudHeader.setVisibility(View.GONE);
            }
        } else {
            loginRecommendingIsVisible = false;
            removeRecommendationFragment();
        }

        // A one-shot listener: it removes itself on its first call, so later layouts do not keep
        // moving the header and star counter.
        xcHud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XActivity.removeOnGlobalLayoutListener(xcHud, this);

                // The flags are read again because they can change between registering the
                // listener and the layout pass.
                boolean isRecommending = app.getUser().isLoginRecommending();
                if (!tutorialManager.isPossibleShowLoginRecommendation())
                    isRecommending = false;

                Log.d("SHOW_OR_HIDE", "onGlobalLayout " + isRecommending);
                if (isRecommending) {
                    if (loginRecommendationIsHidden) {
                        // An ObjectAnimator given one value animates from the current alpha to 1;
                        // the header becomes VISIBLE only when the fade ends.
                        ObjectAnimator a = ObjectAnimator.ofFloat(hudHeader, "alpha", 1f);
                        a.setDuration(ANIM_TIME);
                        a.start();
                        a.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hudHeader.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    // With the strip shown, the star counter sits to the right of the coin counter
                    // and the header moves below the strip. For example, a star width of 120 and a
                    // coin left of 20 give x = 140.
                    starHud.setY(xcHud.getTop());
                    starHud.setX(starHud.getMeasuredWidth() + xcHud.getLeft());
                    hudHeader.setPadding((int) getResources().getDimension(R.dimen.gap_small), (int) getResources().getDimension(R.dimen.gap_small), 0, 0);
                    hudHeader.setY(loginRecommendationContainer.getMeasuredHeight());
                } else {
                    // Without the strip, the header goes back to the top with the larger padding,
                    // and the star counter stacks under the coin counter at x = coin left, y =
                    // coin top + coin height (top 10, height 60 gives 70). Coins are refreshed
                    // from the user's virtual cash.
                    hudHeader.setPadding((int) getResources().getDimension(R.dimen.gap_normal), (int) getResources().getDimension(R.dimen.gap_normal), 0, 0);
                    hudHeader.setY(0);
                    hudHeader.setTranslationY(0);
                    hudHeader.requestLayout();
                    starHud.setX(xcHud.getLeft());
                    starHud.setY(xcHud.getMeasuredHeight() + xcHud.getTop());
                    updateCoins(app.getUser().getVirtualCash());
                }
            }
        });
    }

    /*

    ---------------------------------------
    Green background end pipe
    ---------------------------------------
     */

    void startShop() {
        if (app.getUser() != null && app.getUser().isRegistered() && hudVM != null && hudVM.isHasMenu() && isVisible) {
            ShopActivity_.intent(this).start();
        }
    }

    // Shows the green highlight once if a challenge changed its status since the last bind
    public void showGreenBackground() {
        // Uses dailyChallengesDTOAfterBind, and clears the flag even when nothing changed, so a
        // later call does nothing until the next fetch sets it again.
        if (isMotivationalFragmentBinded) {
            if (isStatusChanged(dailyChallengesDTOAfterBind))
                showOrHideGreenBackground(true);
            isMotivationalFragmentBinded = false;
        }
    }

    public boolean isStatusChanged(DailyChallengesDTO dailyChallengesDTO) {
        // Returns true only when the DTO has no start message and at least one item reports a
        // changed status; a null or empty item list gives false. The start-message test is the
        // same for every item, so with a start message present the count stays 0.
        boolean isTaskClosed = false;

        if (dailyChallengesDTO.getDailyChallenges() != null) {
            int count = 0;
            for (DailyChallengeItemDTO item : dailyChallengesDTO.getDailyChallenges()) {
                if (dailyChallengesDTO.getStartMessage() == null && item.isStatusChanged()) {
                    count++;
                }
            }
            if (count > 0)
                isTaskClosed = true;
        }

        return isTaskClosed;
    }

    @UiThread
    public void showOrHideGreenBackground(boolean isShow) {
        // Margins are fractions of the doc icon's measured height. For 144 px: top 144*0.0278 = 4,
        // right 144*0.0417 = 6, bottom 144*0.0625 = 9, after truncation to int.
        int iconHeight = docIcon.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) greenBackground.getLayoutParams();
        params.setMargins(0, (int) ((double) iconHeight * 0.0278), (int) ((double) iconHeight * 0.0417), (int) ((double) iconHeight * 0.0625));
        greenBackground.requestLayout();

        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> anims = new ArrayList<>();

        if (isShow) {
            // Showing is skipped when the highlight is already visible or the bubble is open, so
            // repeated calls do not replay the success sound or the pop-in.
            if (greenBackground.getVisibility() != View.VISIBLE && !motivationalBubbleIsVisible) {
                mediaPlayer = EffectManager.playResource(getContext(), R.raw.success);
                pipe.setVisibility(View.VISIBLE);
                greenBackground.setVisibility(View.VISIBLE);
                anims.add(ObjectAnimator.ofFloat(pipe, "alpha", 0f, 1f));
                anims.add(ObjectAnimator.ofFloat(pipe, "scaleX", 0.5f, 1f));
                anims.add(ObjectAnimator.ofFloat(pipe, "scaleY", 0.5f, 1f));
                anims.add(ObjectAnimator.ofFloat(greenBackground, "alpha", 0f, 1f));

                set.playTogether(anims);
                set.setDuration(ANIM_TIME);
                set.start();
            }
        } else {
            // Hiding always fades from full alpha, even when the highlight is already hidden, and
            // sets both views GONE only after the fade ends.
            anims.add(ObjectAnimator.ofFloat(pipe, "alpha", 1f, 0f));
            anims.add(ObjectAnimator.ofFloat(greenBackground, "alpha", 1f, 0f));

            set.playTogether(anims);
            set.setDuration(ANIM_TIME);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pipe.setVisibility(View.GONE);
                    greenBackground.setVisibility(View.GONE);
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

    /*

    ---------------------------------------
    Show hide motivational bubble on tap on prof icon
    ---------------------------------------
     */

    void hideMotivBubble() {
        // Closes the bubble with no deferred to notify.
        hideMotivBubble(null);
    }

    @UiThread
    void hideMotivBubble(final org.jdeferred.Deferred deferred) {
        handler.postDelayed(shakeProfIcon, SHAKE_ANIM_TIME_LONG);
        startCountdownForShakeAnim();
        bubbleAnimationIsPlaying = true;
        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> anims = new ArrayList<>();

        anims.add(ObjectAnimator.ofFloat(motivationalContainer, "alpha", 1f, 0f));
        // Slides the professor icon from its shifted position back to 0 while the bubble fades
        // out, the reverse of the move in showMotivationalBubble.
        anims.add(ObjectAnimator.ofFloat(profIconContainer, "translationX", -1 * getResources().getDimension(R.dimen.GameHudFragment_prof_icon_negative_margin), 0));
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pushed);
        motivationalBubbleIsVisible = false;
        set.playTogether(anims);
        set.setDuration(ANIM_TIME);
        set.start();
        profIconContainer.startAnimation(animation);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                motivationalContainer.setVisibility(View.GONE);
                bubbleAnimationIsPlaying = false;
                if (deferred != null) {
                    deferred.resolve(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @UiThread
    public void hideProfIconContainer() {
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the CEO icon.
        profIconContainer.setVisibility(View.INVISIBLE);
    }

    @UiThread
    public void showMotivationalBubble() {
        if (handler != null)
            handler.removeCallbacks(shakeProfIcon);
        if (shakeCountdown != null)
            shakeCountdown.cancel();

        bubbleAnimationIsPlaying = true;
        if (ceoFragmentIsVisible)
            hideCeoBubble();

        // The counter is shown again only when indicatorCount is non-zero; that field is set only
        // on the start-message path and the 4-to-3 tap and back-press changes.
        if (indicatorCounterTextSwitcher.getVisibility() != View.VISIBLE && indicatorCount != 0) {
            indicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
        }
        mediaPlayer = EffectManager.playResource(getContext(), R.raw.motivational_task_open_bubble_sound);
        hudBottomView.menuClick(true);

        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> anims = new ArrayList<>();

        if (profIconContainer.getVisibility() != View.VISIBLE) {
            profIconContainer.setVisibility(View.VISIBLE);
            anims.add(ObjectAnimator.ofFloat(profIconContainer, "alpha", 0f, 1f));
        }
        motivationalContainer.setVisibility(View.VISIBLE);
        anims.add(ObjectAnimator.ofFloat(motivationalContainer, "alpha", 0f, 1f));
        anims.add(ObjectAnimator.ofFloat(profIconContainer, "translationX", 0, -1 * getResources().getDimension(R.dimen.GameHudFragment_prof_icon_negative_margin)));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pushed);
        profIconContainer.startAnimation(animation);
        motivationalBubbleIsVisible = true;

        set.playTogether(anims);
        set.setDuration(ANIM_TIME);
        set.start();
        profIconContainer.startAnimation(animation);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bubbleAnimationIsPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Adds the child fragment if it is missing before its content is touched below.
        addMotivationalFragment();

        // The else belongs to the inner if: with a cached plain list, a preceding coin collect
        // forces a rebind, otherwise only the animation replays. A cached DTO that carries a start
        // or close message triggers neither, and a null cache replays the animation.
        if (dailyChallengesDTO != null) {
            if (dailyChallengesDTO.getCloseMessage() == null && dailyChallengesDTO.getStartMessage() == null)
                if (isCoinCollected) {
                    getMotivationalTasksFragment().bind(BubbleContentType.CHALLENGE_ITEMS, dailyChallengesDTO);
                    isCoinCollected = false;
                } else {
                    getMotivationalTasksFragment().playAnim();
                }
        } else {
            getMotivationalTasksFragment().playAnim();
        }

    }

    public void showMotivationalBubbleAfterTutorial() {
        // Fetches the next challenges and binds them as a list into the bubble, updating the
        // counter and cached list; it does not open the bubble itself, and a failed request
        // changes nothing.
        webServerService.getNextDailyChallenges(new Callback<DailyChallengesDTO>() {
            @Override
            public void success(DailyChallengesDTO dailyChallengesDTO, Response response) {
                addMotivationalFragment();
                getMotivationalTasksFragment().bind(BubbleContentType.CHALLENGE_ITEMS, dailyChallengesDTO);
                mediaPlayer = EffectManager.playResource(getContext(), R.raw.motivational_task_open_bubble_sound);
                countUncollectedTask(dailyChallengesDTO.getDailyChallenges());
                challenges = dailyChallengesDTO.getDailyChallenges();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void addMotivationalFragment() {
        // Builds the child with its generated builder, adds it under MOTIVATIONAL_TASK_TAG and
        // wires the four controllers on that new instance. The info controller is copied as it is
        // at this moment; setMotivationalFragmentControllers applies it again after each fetch.
        if (!isMotivationalFragmentAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            motivationalTasksFragment = MotivationalTasksFragment_.builder().build();
            fragmentTransaction.add(R.id.fragment_container_1, motivationalTasksFragment, MOTIVATIONAL_TASK_TAG);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
            motivationalTasksFragment.setBackPressController(bubbleBackPressController);
            motivationalTasksFragment.setMotivationalController(motivationalController);
            motivationalTasksFragment.setMotivationalTaskInfoController(motivationalTaskInfoController);
            motivationalTasksFragment.setActionController(actionController);
            motivationalFragmentIsAdded = true;
        }
    }

    public void setMotivationalFragmentControllers() {
        // Wires the instance found by tag, which need not be the one stored in
        // motivationalTasksFragment; it does nothing when no fragment carries the tag.
        if (isMotivationalFragmentAdded()) {
            MotivationalTasksFragment fragment = (MotivationalTasksFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MOTIVATIONAL_TASK_TAG);
            fragment.setBackPressController(bubbleBackPressController);
            fragment.setMotivationalController(motivationalController);
            fragment.setMotivationalTaskInfoController(motivationalTaskInfoController);
            fragment.setActionController(actionController);
        }
    }

    public boolean isMotivationalFragmentAdded() {
        return getActivity().getSupportFragmentManager().findFragmentByTag(MOTIVATIONAL_TASK_TAG) != null;
    }

    public MotivationalTasksFragment getMotivationalTasksFragment() {
        return (MotivationalTasksFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MOTIVATIONAL_TASK_TAG);
    }

    public void removeMotivationalTaskFragment() {
        // Works from the stored instance and flag rather than the tag, so it removes only a
        // fragment that addMotivationalFragment itself added.
        if (motivationalFragmentIsAdded) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(motivationalTasksFragment).commit();
            motivationalFragmentIsAdded = false;
        }
    }

    public void addRecommendationFragment() {
        // The controller closes the strip through hideLoginRecommendation and forwards coin
        // updates to the header counter. When the fragment already exists, its buttons are enabled
        // again, since hideLoginRecommendation disables them.
        if (!isRecommendationFragmentAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            LoginRecommendationFragment fragment = LoginRecommendationFragment_.builder().build();
            fragment.setLoginRecommendationController(new LoginRecommendationController() {
                @Override
                public void closeLoginRecommendation() {
                    hideLoginRecommendation();
                    loginRecommendingIsVisible = false;
                }

                @Override
                public void updateCoin(int coin) {
                    updateCoins(coin);
                }
            });
            fragmentTransaction.add(R.id.loginRecommendationContainer, fragment, LOGIN_RECOMMENDATION_TAG);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            getRecommendationFragment().enableButtons();
        }

    }

    public void updateCoins(int cash) {
        // Writes the value as given; app.getUser() is not updated here.
        coins.setText(String.valueOf(cash));
    }

    public LoginRecommendationFragment getRecommendationFragment() {
        return (LoginRecommendationFragment) getActivity().getSupportFragmentManager().findFragmentByTag(LOGIN_RECOMMENDATION_TAG);
    }

    public void removeRecommendationFragment() {
        // Does nothing when no fragment carries the tag.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(LOGIN_RECOMMENDATION_TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    public boolean isRecommendationFragmentAdded() {
        return getActivity().getSupportFragmentManager().findFragmentByTag(LOGIN_RECOMMENDATION_TAG) != null;
    }

    public void addCeoMessageFragment() {
        // Uses the same fragment class as the challenge bubble, in a second container. Its
        // controllers are attached later by setCeoMessageFragmentControllers after a fetch
        // succeeds.
        if (!isCeoMessageFragmentAdded()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            ceoMessageFragment = MotivationalTasksFragment_.builder().build();
            fragmentTransaction.add(R.id.fragment_container_2, ceoMessageFragment, CEO_TAG);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
            ceoFragmentIsAdded = true;
            ceoMessageContainer.setVisibility(View.GONE);
            ceoIconContainer.setVisibility(View.GONE);
        }
    }

    public void setCeoMessageFragmentControllers() {
        // Back closes the CEO bubble and drops the head message, marking it read. The collectCoin
        // callback is empty because message bubbles carry no rewards.
        if (isCeoMessageFragmentAdded()) {
            MotivationalTasksFragment fragment = (MotivationalTasksFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CEO_TAG);
            fragment.setBackPressController(new BubbleBackPressController() {
                @Override
                public void backPressed() {
                    hideCeoBubble();
                    removeCeoMessage();
                }
            });
            fragment.setMotivationalController(new MotivationalController() {
                                                   @Override
                                                   public void collectCoin(int id) {

                                                   }

                                                   @Override
                                                   public void showNextBubble(CeoMessageType messageType) {
                                                       // The OK button is enabled again before handling;
                                                       // each case decides whether the queue head is
                                                       // consumed.
                                                       getCeoMessageFragment().enableOkButton();
                                                       switch (messageType) {
                                                           // Marks the head read and drops it, then shows the
                                                           // next one or closes the bubble and icon. With a
                                                           // queue of [A, B], A goes and B is bound; with [A],
                                                           // the bubble and icon both close.
                                                           case SIMPLE_MESSAGE:
                                                               if (ceoNotificationDTOs.size() != 0) {
                                                                   marNotificationRead(ceoNotificationDTOs.get(0).getId());
                                                                   ceoNotificationDTOs.remove(0);
                                                                   if (ceoNotificationDTOs.size() != 0) {
                                                                       getCeoMessageFragment().bindCeo(ceoNotificationDTOs.get(0));
                                                                   } else {
                                                                       hideCeoBubble();
                                                                       hideCeoIconContainer();
                                                                   }
                                                               } else {
                                                                   hideCeoBubble();
                                                                   hideCeoIconContainer();
                                                               }
                                                               break;
                                                           // The store, invite and rate cases all drop the head
                                                           // message and close the bubble before leaving for
                                                           // the shop, the contact list or the rating link.
                                                           case STORE_MESSAGE:
                                                               removeCeoMessage();
                                                               hideCeoBubble();
                                                               ShopActivity_.intent(getContext()).start();
                                                               break;
                                                           case INVITE_MESSAGE:
                                                               removeCeoMessage();
                                                               hideCeoBubble();
                                                               ContactListActivity_.intent(getContext()).showProfileIsAllowed(true).start();
                                                               break;
                                                           case RATE_MESSAGE:
                                                               removeCeoMessage();
                                                               hideCeoBubble();
                                                               linkHelper.rateUs();
                                                               break;
                                                           // hideCeoBubble(true) force-fetches the challenges
                                                           // and opens the motivational bubble after its 300 ms
                                                           // animation. Because the head is removed right
                                                           // after, that animation's end already sees the
                                                           // shorter queue and hides the icon if it is empty.
                                                           case SKIP_DAILY_CHALLENGES:
                                                               hideCeoBubble(true);
                                                               removeCeoMessage();
                                                               break;
                                                           default:
                                                               break;
                                                       }
                                                   }
                                               }
            );
        }
    }

    public boolean isCeoMessageFragmentAdded() {
        return getActivity().getSupportFragmentManager().findFragmentByTag(CEO_TAG) != null;
    }

    public MotivationalTasksFragment getCeoMessageFragment() {
        return (MotivationalTasksFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CEO_TAG);
    }

    @Background
    public void bindMotivationalFragment(boolean isForceRefresh, final boolean isShowMotivGoes) {
        webServerService.getDailyChallenges(isForceRefresh, new Callback<DailyChallengesDTO>() {
            @Override
            public void success(final DailyChallengesDTO dailyChallengesDTO, Response response) {
                setMotivationalFragmentControllers();
                setCeoMessageFragmentControllers();
                GameHudFragment.this.dailyChallengesDTO = dailyChallengesDTO;
                GameHudFragment.this.dailyChallengesDTOAfterBind = dailyChallengesDTO;
                isMotivationalFragmentBinded = true;
                // isLoadingEnded is checked at most once per setting; this is the second place
                // besides showGreenBackground that can trigger the highlight.
                if (isLoadingEnded) {
                    if (isStatusChanged(dailyChallengesDTO)) showOrHideGreenBackground(true);
                    isLoadingEnded = false;
                }
                motivationalBubbleIsVisible = false;
                isTapEnableOnProfIcon = true;
                // The professor picture loads asynchronously. When it arrives, the image deferred
                // resolves, and once the entry animation's deferred has also resolved, docIcon
                // cross-fades from its current bitmap to the new one over 900 ms. A failed load
                // leaves the old icon and the image deferred pending.
                if (dailyChallengesDTO.getProfessorImageUrl() != null) {
                    ImageLoader.getInstance().loadImage(dailyChallengesDTO.getProfessorImageUrl(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, final View view, final Bitmap bitmap) {
                            // Resolving a jdeferred Deferred twice throws, so the check is needed
                            // when the same deferreds are reused by a refetch from
                            // hideCeoBubble(true).
                            if (!imageLoadingDeferred.isResolved()) imageLoadingDeferred.resolve(true);
                            imageLoadingdeferredManager.when(imageLoadingDeferred.promise(), animationDeferred.promise()).done(new DoneCallback<org.jdeferred.multiple.MultipleResults>() {
                                @Override
                                public void onDone(org.jdeferred.multiple.MultipleResults groupResult) {
                                    // The swap happens only while the icon still holds a plain
                                    // BitmapDrawable; once a TransitionDrawable is set, later
                                    // loads leave the icon unchanged.
                                    if (!(docIcon.getDrawable() instanceof TransitionDrawable)) {
                                        ((BitmapDrawable) docIcon.getDrawable()).getBitmap();
                                        Bitmap oldBitmap = ((BitmapDrawable) docIcon.getDrawable()).getBitmap();
                                        Drawable[] drawables = new Drawable[2];
                                        drawables[0] = new BitmapDrawable(getResources(), oldBitmap);
                                        drawables[1] = new BitmapDrawable(getResources(), bitmap);
                                        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                                        docIcon.setImageDrawable(transitionDrawable);
                                        transitionDrawable.startTransition(LOGIN_RECOMMENDATION_OUT_ANIM_TIME);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                addMotivationalFragment();
                // A start message shows as SIMPLE content with the counter forced to 4 (a tap on
                // the icon turns it into 3). A close message shows as SIMPLE with the counter
                // hidden. Otherwise the list is bound and the counter shows the number of
                // unclaimed rewards.
                if (dailyChallengesDTO.getStartMessage() != null) {
                    getMotivationalTasksFragment().bind(BubbleContentType.SIMPLE, dailyChallengesDTO);
                    indicatorCount = 4;
                    indicatorCounterTextSwitcher.setText(String.valueOf(indicatorCount));
                } else if (dailyChallengesDTO.getCloseMessage() != null) {
                    getMotivationalTasksFragment().bind(BubbleContentType.SIMPLE, dailyChallengesDTO);
                    indicatorCounterTextSwitcher.setVisibility(View.GONE);
                } else {
                    getMotivationalTasksFragment().bind(BubbleContentType.CHALLENGE_ITEMS, dailyChallengesDTO);
                    countUncollectedTask(dailyChallengesDTO.getDailyChallenges());
                    challenges = dailyChallengesDTO.getDailyChallenges();
                }

                // Whatever the branches above did, a hidden counter is made visible here and faded
                // in from transparent.
                if (indicatorCounterTextSwitcher.getVisibility() != View.VISIBLE) {
                    indicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
                    ObjectAnimator a = ObjectAnimator.ofFloat(indicatorCounterTextSwitcher, "alpha", 0f, 1f);
                    a.setDuration(ANIM_TIME);
                    a.start();
                }

                // On the first fetch the queue is built from the server list with duplicates
                // removed (by NotificationDTO equality), keeping first-seen order; an empty server
                // list leaves it null. Later, a queue of exactly one entry is kept as is; any
                // other size is replaced by the server list without removing duplicates.
                if (ceoNotificationDTOs == null) {
                    if (dailyChallengesDTO != null) {
                        if (dailyChallengesDTO.getCeoMessages() != null)
                            if (dailyChallengesDTO.getCeoMessages().size() > 0) {
                                ceoNotificationDTOs = new ArrayList<>(new LinkedHashSet<NotificationDTO>(dailyChallengesDTO.getCeoMessages()));
                            }
                    }
                } else if (ceoNotificationDTOs.size() != 1) {
                    ceoNotificationDTOs.clear();
                    if (dailyChallengesDTO.getCeoMessages() != null)
                        ceoNotificationDTOs.addAll(dailyChallengesDTO.getCeoMessages());
                }

                // Opened from a push: the matching message is moved to the front. i stays 0 when
                // it is not found or is already first, so nothing moves. The icon and bubble then
                // open if the queue has any messages.
                if (((XActivity) getContext()).getNotificationIdFromPush() != 0) {
                    int i = 0;
                    NotificationDTO notification = null;
                    for (NotificationDTO n : ceoNotificationDTOs) {
                        if (n.getId() == ((XActivity) getContext()).getNotificationIdFromPush()) {
                            i = ceoNotificationDTOs.indexOf(n);
                            notification = ceoNotificationDTOs.get(i);
                        }
                    }
                    if (i != 0) {
                        ceoNotificationDTOs.remove(i);
                        ceoNotificationDTOs.add(0, notification);
                    }
                    if (ceoNotificationDTOs.size() != 0) {
                        ceoIndicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
                        ceoIndicatorCount = ceoNotificationDTOs.size();
                        ceoIndicatorCounterTextSwitcher.setText(String.valueOf(ceoIndicatorCount));
                        showCeoIconContainer();
                        showCeoBubble();
                    } else {
                        hideCeoIconContainer();
                    }
                } else {
                    // Normal path: past tutorial state ISLAND_1_3, the bubble opens once per app
                    // start, because the setting is written true at the end of every successful
                    // fetch.
                    if (tutorialManager.getCurrentState().getValue() >= TutorialManager.State.ISLAND_1_3.getValue() && !app.getSettings().getDailyTaskIsShowedWhenAppOpened()) {
                        showOrHideGreenBackground(false);
                        showMotivationalBubble();
                    }
                    ceoIndicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
                    // A null queue counts as zero, which leaves the CEO icon gone; otherwise the
                    // icon shows and any open CEO bubble closes.
                    ceoIndicatorCount = ceoNotificationDTOs != null ? ceoNotificationDTOs.size() : 0;
                    ceoIndicatorCounterTextSwitcher.setText(String.valueOf(ceoIndicatorCount));
                    if (ceoIndicatorCount != 0) {
                        showCeoIconContainer();
                        hideCeoBubble();
                    } else {
                        ceoIconContainer.setVisibility(View.GONE);
                    }

                    // Honours a request from showMotivationalTasksAfterBind or hideCeoBubble(true)
                    // and clears the pending-request flag.
                    if (isShowMotivGoes) {
                        showMotivationalBubble();
                        showMotivationalTasksAfterBind = false;
                    }
                }
                app.getSettings().setDailyTaskIsShowedWhenAppOpened(true);
                // From now on showMotivationalTasksAfterBind opens the bubble directly; clearing
                // the push id sends later fetches down the normal path.
                motivationalFragmentBinded = true;
                ((XActivity) getContext()).clearNotificationIdFromPush();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void removeCeoMessage() {
        // Drops the head and asks the server to mark it read; the counter only changes once that
        // request succeeds. An empty queue is left alone.
        if (ceoNotificationDTOs.size() != 0) {
            marNotificationRead(ceoNotificationDTOs.get(0).getId());
            ceoNotificationDTOs.remove(0);
        }
    }

    public void decrementCeoIndicatorCounter() {
        // Runs after the server confirms a read. At 1 or below, the counter is hidden and the
        // number kept; from 2 up it drops by one, so 3 becomes 2.
        if (ceoIndicatorCount < 2) {
            ceoIndicatorCounterTextSwitcher.setVisibility(View.INVISIBLE);
        } else {
            ceoIndicatorCount--;
            ceoIndicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
            ceoIndicatorCounterTextSwitcher.setText(String.valueOf(ceoIndicatorCount));
        }
    }

    @UiThread
    public void showMotivationalTask() {
        Log.d("GameHudFragment", "isShowOnNextBind " + isShowOnNextBind);
        if (isShowOnNextBind && hudVM != null) {
            hudBottomView.resume();
            isTapEnableOnProfIcon = false;
            indicatorCounterTextSwitcher.setVisibility(View.INVISIBLE);
            ceoIconContainer.setVisibility(View.GONE);
            motivationalTasksAndCeoMessageContainer.setVisibility(View.VISIBLE);
            motivationalContainer.setVisibility(View.INVISIBLE);
            if (!ceoMessageBindFromPush) ceoMessageContainer.setVisibility(View.INVISIBLE);
            motivationalTasksAndCeoMessageContainer.clearAnimation();

            if (handler != null)
                handler.removeCallbacks(shakeProfIcon);
            if (shakeCountdown != null)
                shakeCountdown.cancel();

            // A new Handler replaces the old one after its pending shake post has been removed, so
            // only one shake chain is active.
            handler = new Handler();
            handler.removeCallbacks(shakeProfIcon);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_dog_notification);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    motivationalTasksAndCeoMessageContainer.setVisibility(View.VISIBLE);
                    motivationalTasksAndCeoMessageContainer.setAlpha(1);
                }

                // The end of the entry animation starts the idle shake only if the bubble is
                // closed, and resolves the animation deferred that the professor image swap waits
                // on.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!motivationalBubbleIsVisible)
                        startCountdownForShakeAnim();
                    if (!animationDeferred.isResolved()) animationDeferred.resolve(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Repeats of the entry animation are delayed by the 5-second offset.
                    animation.setStartOffset(SHAKE_ANIM_TIME_SHORT);
                }
            });
            motivationalTasksAndCeoMessageContainer.startAnimation(animation);

            // Fresh deferreds are created after the animation starts but before the fetch; the
            // animation end and the image load both arrive later, so they always find these
            // objects.
            imageLoadingdeferredManager = new org.jdeferred.impl.DefaultDeferredManager();
            animationDeferred = new org.jdeferred.impl.DeferredObject();
            imageLoadingDeferred = new org.jdeferred.impl.DeferredObject();

            // The pending-open request is read here, so a showMotivationalTasksAfterBind call made
            // after this point only takes effect on a later showMotivationalTask.
            bindMotivationalFragment(false, showMotivationalTasksAfterBind);

            profIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts only when the child fragment exists, taps are enabled and no
                    // bubble animation is running. It clears the highlight, turns the
                    // start-message counter from 4 into 3, and toggles the bubble.
                    if (isMotivationalFragmentAdded() && isTapEnableOnProfIcon && !bubbleAnimationIsPlaying) {
                        showOrHideGreenBackground(false);
                        if (indicatorCount == 4) {
                            indicatorCount = 3;
                            indicatorCounterTextSwitcher.setText(String.valueOf(indicatorCount));
                        }
                        if (motivationalBubbleIsVisible) {
                            hideMotivBubble();
                        } else {
                            showMotivationalBubble();
                        }
                    }
                }
            });

            showOrHideCeoMessage();
        }
    }

    public void startCountdownForShakeAnim() {
        // A single 5-second timer; its tick interval equals its length, so onTick does no work. On
        // finish it shakes the icon if the bubble is closed and the icon visible, then restarts
        // the 20-second chain immediately.
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_lightly);
        shakeCountdown = new CountDownTimer(SHAKE_ANIM_TIME_SHORT, SHAKE_ANIM_TIME_SHORT) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!motivationalBubbleIsVisible && profIconContainer.getVisibility() == View.VISIBLE) {
                    profIconContainer.clearAnimation();
                    profIconContainer.startAnimation(animation);
                }
                handler.removeCallbacks(shakeProfIcon);
                handler.post(shakeProfIcon);
                Log.d("Animation shake", "in countdown");
            }
        }.start();
    }

    /**
     * Reposts itself every 20 seconds whether or not it shakes, and stops only when
     * removeCallbacks is called. With no context, the animation is skipped but the repost still
     * happens.
     */
    private Runnable shakeProfIcon = new Runnable() {
        public void run() {
            if (getContext() != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_lightly);
                if (!motivationalBubbleIsVisible && profIconContainer.getVisibility() == View.VISIBLE) {
                    profIconContainer.clearAnimation();
                    profIconContainer.startAnimation(animation);
                }
            }
            handler.postDelayed(shakeProfIcon, SHAKE_ANIM_TIME_LONG);
            Log.d("Animation shake", "shake prof icon");
        }
    };

    @Background
    public void marNotificationRead(int id) {
        webServerService.markNotificationAsRead(id, new Callback<NotificationDTO>() {

            @Override
            public void success(NotificationDTO notificationDTO, Response response) {
                decrementCeoIndicatorCounter();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    void removeCeoMessageFromList() {
        // Same as removeCeoMessage but tolerates a null queue.
        if (ceoNotificationDTOs != null)
            if (ceoNotificationDTOs.size() != 0) {
                marNotificationRead(ceoNotificationDTOs.get(0).getId());
                ceoNotificationDTOs.remove(0);
            }
    }

    @UiThread
    void showCeoBubble() {
        if (motivationalBubbleIsVisible)
            hideMotivBubble();

        if (ceoIconContainer.getVisibility() != View.VISIBLE) {
            ceoIconContainer.setVisibility(View.VISIBLE);
        }
        hudBottomView.menuClick(true);

        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> anims = new ArrayList<>();
        anims.add(ObjectAnimator.ofFloat(ceoIconContainer, "translationX", 0, -1 * getResources().getDimension(R.dimen.GameHudFragment_prof_icon_negative_margin)));
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pushed);
        ceoIconContainer.startAnimation(animation);
        ceoFragmentIsVisible = true;

        set.playTogether(anims);
        set.setDuration(ANIM_TIME);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ceoMessageContainer.setVisibility(View.VISIBLE);
                ObjectAnimator a = ObjectAnimator.ofFloat(ceoMessageContainer, "alpha", 0f, 1f);
                a.setDuration(ANIM_TIME);
                a.start();
                if (ceoNotificationDTOs.size() > 0)
                    getCeoMessageFragment().bindCeo(ceoNotificationDTOs.get(0));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @UiThread
    void hideCeoBubble() {
        hideCeoBubble(false);
    }

    @UiThread
    void hideCeoBubble(final boolean isMotivTaskGoAfterThis) {
        // Does nothing unless the icon is visible and the bubble is marked open, so a call with
        // isMotivTaskGoAfterThis set and nothing open triggers no refetch.
        if (ceoIconContainer.getVisibility() == View.VISIBLE && ceoFragmentIsVisible) {
            // Clearing this lets the next showMotivationalTask hide the message container again.
            ceoMessageBindFromPush = false;
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> anims = new ArrayList<>();

            anims.add(ObjectAnimator.ofFloat(ceoMessageContainer, "alpha", 1f, 0f));
            anims.add(ObjectAnimator.ofFloat(ceoIconContainer, "translationX", -1 * getResources().getDimension(R.dimen.GameHudFragment_prof_icon_negative_margin), 0));
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pushed);
            ceoFragmentIsVisible = false;

            set.playTogether(anims);
            set.setDuration(ANIM_TIME);
            set.start();
            ceoIconContainer.startAnimation(animation);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade, an empty queue also hides the icon, and the optional forced
                    // refetch opens the motivational bubble once the fetch returns.
                    ceoMessageContainer.setVisibility(View.GONE);
                    if (ceoNotificationDTOs != null) {
                        if (ceoNotificationDTOs.size() == 0) hideCeoIconContainer();
                    }
                    if (isMotivTaskGoAfterThis) bindMotivationalFragment(true, true);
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

    @UiThread
    public void showCeoIconContainer() {
        // Fades in only from a hidden state, which also resets alpha left at 0 by an earlier
        // fade-out.
        if (ceoIconContainer.getVisibility() != View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> anims = new ArrayList<>();
            ceoIconContainer.setVisibility(View.VISIBLE);
            anims.add(ObjectAnimator.ofFloat(ceoIconContainer, "alpha", 0f, 1f));

            set.playTogether(anims);
            set.setDuration(ANIM_TIME);
            set.start();
        }
    }

    @UiThread
    public void hideCeoIconContainer() {
        // Clears the running push animation first so it does not fight the fade; the icon goes
        // GONE only when the fade ends.
        if (ceoIconContainer.getVisibility() == View.VISIBLE) {
            ceoIconContainer.clearAnimation();
            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> anims = new ArrayList<>();
            anims.add(ObjectAnimator.ofFloat(ceoIconContainer, "alpha", 1f, 0f));

            set.playTogether(anims);
            set.setDuration(ANIM_TIME);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ceoIconContainer.setVisibility(View.GONE);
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

    public void showRefreshedCeoMessage(NotificationDTO notificationDTO) {
        // Adds a pushed message to the front unless its id is already queued, then syncs the
        // counter. With a queue of ids [5, 7], a push of 9 gives [9, 5, 7] and a count of 3; a
        // push of 5 keeps two entries.
        ceoMessageBindFromPush = true;
        if (ceoNotificationDTOs == null) {
            ceoNotificationDTOs = new ArrayList<>(new LinkedHashSet<NotificationDTO>());
            ceoNotificationDTOs.add(notificationDTO);
        } else {
            int count = 0;
            for (NotificationDTO n : ceoNotificationDTOs) {
                if (n.getId() == notificationDTO.getId()) {
                    count++;
                }
            }
            if (count == 0) ceoNotificationDTOs.add(0, notificationDTO);
        }
        ceoIndicatorCount = ceoNotificationDTOs.size();
        // The icon and counter are revealed only when the counter was hidden and there is at least
        // one message; otherwise only the number is updated.
        if (ceoIndicatorCounterTextSwitcher.getVisibility() != View.VISIBLE && ceoIndicatorCount > 0) {
            showCeoIconContainer();
            ceoIndicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
        }
        ceoIndicatorCounterTextSwitcher.setText(String.valueOf(ceoIndicatorCount));
    }

    void showOrHideCeoMessage() {
        //показываем нужное сообщение
        ceoIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCeoMessageFragmentAdded()) {
                    if (ceoFragmentIsVisible) {
                        hideCeoBubble();
                    } else {
                        showCeoBubble();
                    }
                }
            }
        });
    }

    public void showMotivationalTasksAfterBind() {
        // If a fetch has already finished, the bubble opens now; otherwise the flag is passed into
        // the next showMotivationalTask fetch.
        if (motivationalFragmentBinded) showMotivationalBubble();
        else showMotivationalTasksAfterBind = true;
    }

    public void hideOnlyRecommendation() {
        // Fades the strip out and marks it hidden without moving the header, unlike
        // hideLoginRecommendation. Alpha is reset to 1 after it goes GONE so a later show is not
        // transparent.
        ObjectAnimator a = ObjectAnimator.ofFloat(loginRecommendationContainer, "alpha", 1f, 0f);
        a.setDuration(ANIM_TIME);
        a.start();
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loginRecommendationContainer.setVisibility(View.GONE);
                loginRecommendingIsVisible = false;
                loginRecommendationIsHidden = true;
                loginRecommendationContainer.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void hideLoginRecommendation() {
        // Slides the strip out with buttons disabled for the duration and leaves it INVISIBLE. At
        // the same time, over 900 ms, the header moves up by the strip's measured height (200 px
        // gives -200) and the star counter returns to its layout x, shifted down by the coin
        // counter's height.
        loginRecommendationIsHidden = true;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_hide);
        loginRecommendationContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getRecommendationFragment().disableButtons();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loginRecommendationContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimatorSet set = new AnimatorSet();
        ArrayList<Animator> anims = new ArrayList<>();

        anims.add(ObjectAnimator.ofFloat(hudHeader, "translationY", loginRecommendationContainer.getMeasuredHeight() * -1));
        anims.add(ObjectAnimator.ofFloat(starHud, "translationX", 0));
        anims.add(ObjectAnimator.ofFloat(starHud, "translationY", xcHud.getMeasuredHeight()));

        set.playTogether(anims);
        set.setDuration(LOGIN_RECOMMENDATION_OUT_ANIM_TIME);
        set.start();
    }


    public float getMainIconSize() {
        // A quarter of the screen width in pixels, so 1080 gives 270.
        return getResources().getDisplayMetrics().widthPixels * .25f;
    }

    public void instantPause() {
        // Forces PAUSE from any state, including STOP.
        isDogNotificationRun = DogNotificationState.PAUSE;
    }

    public void pause() {
        // Only PLAY becomes PAUSE, and below only PAUSE becomes PLAY, so resume leaves STOP
        // unchanged.
        if (isDogNotificationRun.equals(DogNotificationState.PLAY))
            isDogNotificationRun = DogNotificationState.PAUSE;
    }

    public void resume() {
        if (isDogNotificationRun.equals(DogNotificationState.PAUSE))
            isDogNotificationRun = DogNotificationState.PLAY;
    }

    @UiThread
    public void clear() {
        starContainer.setVisibility(View.GONE);
        xcContainer.setVisibility(View.GONE);
        hudBottomView.setVisibility(View.GONE);
        hideMotivationalTask();
    }

    public void disableNextShow() {
        // Only the next bind is affected; bind resets the flag afterwards.
        isShowOnNextBind = false;
    }

    public void enableNextShow() {
        isShowOnNextBind = true;
    }

    public void setDailyLessonShowed() {
        dailyLessonShowed = true;
    }

    /**
     * Implementations are passed to the bottom view through setTutorialOpenCallback.
     */
    public interface StateChangeListener {
        void onClose();

        void onOpen();
    }

    @UiThread
    public void showHud() {
        Log.d("HUD_STATE", "SHOW");

        if (!isInfoclicled && hudHeader != null) {

            Log.d("HUD_STATE", "REALLY SHOW");
            xcContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startShop();
                }
            });

            starContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startShop();
                }
            });

            xcContainer.setClickable(true);
            starContainer.setClickable(true);

            // Set before the animations run, so startShop accepts taps during the slide-in.
            isVisible = true;

            Animation tranAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_show);
            Animation tranAnimationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_bottom_show);
            hudHeader.startAnimation(tranAnimation);
            tranAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (motivationalTasksAndCeoMessageContainer.getVisibility() != View.VISIBLE)
                        showMotivationalTask();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hudHeader.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The bottom view becomes visible only when its slide-in starts.
            hudBottomView.startAnimation(tranAnimationBottom);
            tranAnimationBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hudBottomView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The header's show animation object is started on the strip too, so both slide in
            // together.
            if (loginRecommendingIsVisible) {
                loginRecommendationContainer.startAnimation(tranAnimation);
                loginRecommendationContainer.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loginRecommendationContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            starHud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    XActivity.removeOnGlobalLayoutListener(xcHud, this);
                }
            });
        }
    }

    @UiThread
    public void hideHud() {
        hideHud(-1);
    }

    @UiThread
    public void hideHud(int animationTime) {
        // Stops the pending shake countdown, but the 20-second shakeProfIcon chain stays
        // scheduled.
        if (shakeCountdown != null)
            shakeCountdown.cancel();

        Log.d("HUD_STATE", "HIDE");

        isVisible = false;

        xcContainer.setOnClickListener(null);
        starContainer.setOnClickListener(null);
        xcContainer.setClickable(false);
        starContainer.setClickable(false);

        Animation tranAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_hide);
        Animation tranAnimationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_bottom_hide);

        if (animationTime >= 0) {
            tranAnimation.setDuration(animationTime);
            tranAnimationBottom.setDuration(animationTime);
            hideMotivationalTask();
        }

        hudHeader.startAnimation(tranAnimation);
        hudHeader.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hudHeader.setVisibility(View.GONE);
                xcContainer.setVisibility(View.GONE);
                starContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (loginRecommendingIsVisible) {
            loginRecommendationContainer.startAnimation(tranAnimation);
            loginRecommendationContainer.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loginRecommendationContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        hudBottomView.startAnimation(tranAnimationBottom);
        tranAnimationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hudBottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @UiThread
    public void hideMotivationalTask() {
        if (!isInfoclicled) {
            ceoMessageContainer.setVisibility(View.GONE);
            if (motivationalBubbleIsVisible)
                hideMotivBubble();
            //анимация скрытия прячущегося пса и списка ежедневных действий
            motivationalTasksAndCeoMessageContainer.clearAnimation();
            if (motivationalTasksAndCeoMessageContainer.getVisibility() == View.VISIBLE) {
                if (motivationalTasksAndCeoMessageContainer.getAlpha() != 0) {
                    // Without an activity no animation can be loaded, so the container is hidden
                    // at once.
                    if (getActivity() == null)
                        motivationalTasksAndCeoMessageContainer.setVisibility(View.INVISIBLE);
                    else {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_dog_notification);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Alpha 0 marks the container as already hidden, so a second call
                                // finds alpha 0 and skips the animation.
                                motivationalTasksAndCeoMessageContainer.setVisibility(View.INVISIBLE);
                                motivationalTasksAndCeoMessageContainer.setAlpha(0);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                motivationalTasksAndCeoMessageContainer.setVisibility(View.INVISIBLE);
                                motivationalTasksAndCeoMessageContainer.setAlpha(0);
                            }
                        });
                        motivationalTasksAndCeoMessageContainer.startAnimation(animation);
                    }
                }
            } else {
                // A container that was not visible becomes GONE, removing its space.
                motivationalTasksAndCeoMessageContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setTutorialOpenCallback(StateChangeListener listener) {
        // The listener goes straight to the bottom view; this class keeps no reference to it.
        hudBottomView.setStateChangeListener(listener);
    }

    @UiThread
    public void closeMenu() {
        // The same menuClick(true) call the root touch listener uses to close an open bottom menu.
        hudBottomView.menuClick(true);
    }

    @Override
    @Background
    public void backPressed() {
        if (motivationalBubbleIsVisible) {
            final org.jdeferred.DeferredManager group = new org.jdeferred.impl.DefaultDeferredManager();
            final org.jdeferred.Deferred bubbleDeferred = new org.jdeferred.impl.DeferredObject();
            final org.jdeferred.Deferred webserviceDeferred = new org.jdeferred.impl.DeferredObject();
            hideMotivBubble(bubbleDeferred);
            if (isCloseBubble) {
                webServerService.getDailyChallenges(false, new Callback<DailyChallengesDTO>() {
                    @Override
                    public void success(DailyChallengesDTO dailyChallengesDTO, Response response) {
                        if (dailyChallengesDTO.getStartMessage() != null) {
                            webserviceDeferred.resolve(dailyChallengesDTO);
                            // Without a start message the deferred stays pending, isCloseBubble
                            // stays true and no rebind happens, so the next back press tries
                            // again.
                            indicatorCount = 3;
                            indicatorCounterTextSwitcher.setText(String.valueOf(indicatorCount));
                            isCloseBubble = false;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                group.when(webserviceDeferred.promise(), bubbleDeferred.promise()).done(new DoneCallback<org.jdeferred.multiple.MultipleResults>() {
                    @Override
                    public void onDone(org.jdeferred.multiple.MultipleResults groupResult) {
                        addMotivationalFragment();
                        // Index 0 is the web result because its promise is passed to when() first.
                        getMotivationalTasksFragment().bind(BubbleContentType.SIMPLE, (DailyChallengesDTO) groupResult.get(0).getResult());
                    }
                });
            }
        }
    }

    @Override
    @Background
    public void showNextBubble(final CeoMessageType type) {
        webServerService.getNextDailyChallenges(new Callback<DailyChallengesDTO>() {
            @Override
            public void success(DailyChallengesDTO dailyChallengesDTO, Response response) {
                addMotivationalFragment();
                getMotivationalTasksFragment().bind(BubbleContentType.CHALLENGE_ITEMS, dailyChallengesDTO);
                mediaPlayer = EffectManager.playResource(getContext(), R.raw.motivational_task_open_bubble_sound);
                countUncollectedTask(dailyChallengesDTO.getDailyChallenges());
                challenges = dailyChallengesDTO.getDailyChallenges();
                GameHudFragment.this.dailyChallengesDTO = null;
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    @Background
    public void collectCoin(final int id) {
        RunTask.statTask(1200, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                webServerService.collectDailyChallengeReward(id, new Callback<DailyChallengesDTO>() {
                    @Override
                    public void success(DailyChallengesDTO dailyChallengesDTO, Response response) {
                        coins.setText(String.valueOf(dailyChallengesDTO.getUser().getVirtualCash()));
                        app.setUser(dailyChallengesDTO.getUser());
                        countUncollectedTask(dailyChallengesDTO.getDailyChallenges());
                        // A plain list is cached and marked collected so the next bubble open
                        // rebinds it. A close message clears the cache, shows the close message
                        // and sets isCloseBubble, so a later back press fetches the start message.
                        if (dailyChallengesDTO.getCloseMessage() == null && dailyChallengesDTO.getStartMessage() == null) {
                            GameHudFragment.this.dailyChallengesDTO = dailyChallengesDTO;
                            isCoinCollected = true;
                        }
                        if (dailyChallengesDTO.getCloseMessage() != null) {
                            GameHudFragment.this.dailyChallengesDTO = null;
                            addMotivationalFragment();
                            getMotivationalTasksFragment().bind(BubbleContentType.SIMPLE, dailyChallengesDTO);
                            isCloseBubble = true;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });

    }

    void countUncollectedTask(List<DailyChallengeItemDTO> items) {
        // Counts items whose reward is unclaimed; three items with one claimed shows 2. A null
        // list or a count of 0 hides the counter. indicatorCount itself is not changed.
        int count = 0;
        if (items != null)
            for (DailyChallengeItemDTO item : items) {
                if (!item.isRewardClaimed()) {
                    count++;
                }
            }

        if (count != 0) {
            indicatorCounterTextSwitcher.setVisibility(View.VISIBLE);
            indicatorCounterTextSwitcher.setText(String.valueOf(count));
        } else {
            indicatorCounterTextSwitcher.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideMotivationalBubble() {
        if (motivationalBubbleIsVisible)
            hideMotivBubble();
    }

    public enum DogNotificationState {
        PLAY,
        PAUSE,
        STOP
    }

    public boolean isInfoClicked() {
        return isInfoclicled;
    }

    public void setInfoClicked(boolean infoClicked) {
        this.isInfoclicled = infoClicked;
    }

    public String createInfoMessage() {
        // Joins every instruction followed by two <br> tags, so ["A", "B"] gives
        // "A<br><br>B<br><br>". It needs a list from an earlier fetch, since challenges is set
        // only when a list is bound.
        challengeInstrictions = "";
        for (DailyChallengeItemDTO item : challenges) {
            challengeInstrictions += (item.getChallengeInstruction() + "<br>" + "<br>");
        }
        return challengeInstrictions;
    }

    public void setMotivationalTaskInfoController(MotivationalTaskInfoController motivationalTaskInfoController) {
        this.motivationalTaskInfoController = motivationalTaskInfoController;
    }

    /**
     * Read and cleared by the next successful fetch.
     */
    public void setIsLoadingEnded(boolean isLoadingEnded) {
        this.isLoadingEnded = isLoadingEnded;
    }

    /**
     * Lets a caller arm showGreenBackground without a fetch; the comparison then uses whatever
     * dailyChallengesDTOAfterBind holds.
     */
    public void setIsMotivationalFragmentBinded(boolean isMotivationalFragmentBinded) {
        this.isMotivationalFragmentBinded = isMotivationalFragmentBinded;
    }

    @Override
    public void startAction(String action) {
        // The action name is upper-cased and then matched exactly to a constant. An unknown name
        // is ignored, and null throws before that.
        MotivationalTaskActions motivationalTaskActions;
        try {
            motivationalTaskActions = MotivationalTaskActions.valueOf(action.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return;
        }

        // Only a recognised name reaches this point, so an unknown action leaves the bubble open.
        hideMotivBubble();
        switch (motivationalTaskActions) {
            // The two daily-lesson actions open the same daily lessons view through the game
            // controller.
            case SOLVE_DAILY_LESSONS:
                controller.showDailyLessons();
                break;
            case SOLVE_DAILY_LESSONS_PERFECTLY:
                controller.showDailyLessons();
                break;
            case OPEN_OTHERS:
                hudBottomView.startSettings();
                break;
            case OPEN_SHOP:
                hudBottomView.startShop();
                break;
            case OPEN_PROFILE:
                hudBottomView.startProfile();
                break;
            // The ad-video action opens the same shop as OPEN_SHOP.
            case WATCH_AN_ADD_VIDEO_IN_SHOP:
                hudBottomView.startShop();
                break;
            case SOLVE_EXPRESSION_LEARNER_TESTS:
                ExpressionLearnerActivity_.intent(getContext()).start();
                break;
            // The three category actions open the expression learner scrolled to its categories
            // with their icons pulsing; COLLECT_ACTIVE_VOCABS_WITH_EXPRESSION_TEST below scrolls
            // nowhere.
            case SOLVE_AN_EXPRESSION_CATEGORY_TEST:
                ExpressionLearnerActivity_.intent(getContext()).scrollToCategories(true).pulseCategoryIcons(true).start();
                break;
            case COLLECT_ACTIVE_VOCABS_WITH_EXPRESSION_CATEGORY_TEST:
                ExpressionLearnerActivity_.intent(getContext()).scrollToCategories(true).pulseCategoryIcons(true).start();
                break;
            case BUY_EXPRESSION_CATEGORY_AND_SOLVE_TEST_FROM_IT:
                ExpressionLearnerActivity_.intent(getContext()).scrollToCategories(true).pulseCategoryIcons(true).start();
                break;
            case COLLECT_STARS:
                controller.indicatorPulseAnim(false);
                break;
            case MOVE_TO_NEXT_ISLAND:
                controller.showMap();
                break;
            case DO_EXERCISE_TEST:
                // The exercise and grammar-lesson actions use the current island id from the bound
                // view model.
                ContentActivity_.intent(getContext()).lessonType(LessonType.EXERCISE).id(hudVM.getIslandId()).start();
                break;
            case INVITE_FRIEND:
                ContactListActivity_.intent(getContext()).showProfileIsAllowed(true).start();
                break;
            case SOLVE_GRAMMAR_LESSONS:
                LessonListActivity_.intent(getContext()).mode(LessonListActivity.Mode.GRAMMAR_LESSONS).level(hudVM.getIslandId()).start();
                break;
            case SOLVE_GRAMMAR_LESSONS_PERFECTLY:
                LessonListActivity_.intent(getContext()).mode(LessonListActivity.Mode.GRAMMAR_LESSONS).level(hudVM.getIslandId()).start();
                break;
            // The option and the local setting are both marked before the link opens, whatever the
            // user then does on the other side.
            case LIKE_US_ON_FACEBOOK:
                ((XActivity) getActivity()).setOption("facebook_liked", 1);
                app.getSettings().setUserLikedOnFacebook(true);
                linkHelper.openFacebookForLike(FACEBOOK_LIKE_RESULT_CODE);
                break;
            case RATE_APPLICATION:
                ((XActivity) getActivity()).setOption("rating_complete", 1);
                app.getSettings().setRatingCompleted(true);
                linkHelper.rateUs();
                break;
            case FOLLOW_US_ON_TWITTER:
                ((XActivity) getActivity()).setOption("twitter_followed", 1);
                app.getSettings().setUserFollowedOnTwitter(true);
                linkHelper.twitterFollow(TWITTER);
                break;
            case FILL_SURVEY:
                ((XActivity) getActivity()).setOption("survey_complete", 1);
                app.getSettings().setSurveyCompleted(true);
                linkHelper.openSurvey(SURVEY_RESULT_CODE);
                break;
            case SOLVE_THEMATIC_LESSONS:
                controller.indicatorPulseAnim(false);
                break;
            case SOLVE_THEMATIC_LESSONS_PERFECTLY:
                controller.indicatorPulseAnim(false);
                break;
            // These two actions also pulse the bottom view's lesson button besides the
            // controller's indicator.
            case PRACTICE_SOME_TIME:
                controller.indicatorPulseAnim(false);
                hudBottomView.lessonButtonPulseAnim();
                break;
            case COLLECT_STARS_FROM_GRAMMAR_OR_THEMATIC_LESSONS:
                controller.indicatorPulseAnim(false);
                hudBottomView.lessonButtonPulseAnim();
                break;
            case SOLVE_ALL_LESSONS_IN_ONE_THEMATIC:
                controller.indicatorPulseAnim(false);
                break;
            case SOLVE_ALL_LESSONS_IN_ONE_GRAMMAR_CATEGORY:
                LessonListActivity_.intent(getContext()).mode(LessonListActivity.Mode.GRAMMAR_LESSONS).level(hudVM.getIslandId()).start();
                break;
            case COLLECT_ACTIVE_VOCABS_WITH_EXPRESSION_TEST:
                ExpressionLearnerActivity_.intent(getContext()).scrollToCategories(false).start();
                break;
            case FOLLOW_YOUR_FRIEND:
                ContactListActivity_.intent(getContext()).showProfileIsAllowed(true).start();
                break;
            case SOLVE_AGAIN_RESOLVED_ISLAND_OR_GRAMMAR_LESSON:
                controller.indicatorPulseAnim(false);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null)
            handler.removeCallbacks(shakeProfIcon);
        if (shakeCountdown != null)
            shakeCountdown.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
