/*
 * Renders a bottom HUD whose lesson button slides a three-item menu in and out, and whose other
 * buttons log an analytics event and then start an activity or call the bound GameController. bind
 * stores the HudVM and controller, and for a menu HUD runs initHud, which fills the item list and
 * parks each item below its open spot, invisible and unclickable. menuClick toggles isOpened and
 * calls open or close, which animate every listed item at once and clear hudMenuAnimRun when done,
 * so a toggle is ignored while one is in progress. A locale event received while attached rebuilds
 * the menu after ANIM_TIME milliseconds.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SettingsActivity_;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LocaleChangeEvent;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.enums.HudType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.presentation.HideBubbleController;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_bottom_hud)
public class BottomHudView extends RelativeLayout {
    /**
     * Open and close length in milliseconds, and also the delay before a locale change rebuilds
     * the menu; it is a mutable static, so a change affects every instance.
     */
    public static int ANIM_TIME = 420;
    @App
    CodeYardApplication app;
    @ViewById
    RelativeLayout baseHudRoot;
    @ViewById
    AutofitTextView practiceText;
    @ViewById
    AutofitTextView dailyLessonText;
    @ViewById
    AutofitTextView wordBuilderText;
    @ViewById
    AutofitTextView profileText;
    @ViewById
    AutofitTextView shopText;
    @ViewById
    AutofitTextView mapText;
    @ViewById
    AutofitTextView settingsText;
    @ViewById
    ImageView freeIcon;
    @ViewById
    MaterialRippleLayout lessonButton;

    /**
     * Set by bind; menuClick and isAnimationRunning act only when its type is MenuHud, and
     * startPractice reads its island id.
     */
    protected HudVM hudVM;
    /**
     * Menu items in fixed order: expression learner, practice, daily lesson; an item's index picks
     * its hidden offset. Null until initHud runs and again after clear, in which case open and
     * close only fade the free icon.
     */
    private List<PercentRelativeLayout> hudMenuItemViews;
    /**
     * True from the start of open or close until its AnimatorSet ends; menuClick ignores taps
     * while it is set.
     */
    private boolean hudMenuAnimRun = false;
    /**
     * Set by whichever of profile, shop, map or settings handles a tap first, blocking all four
     * until resume clears it, so a double tap cannot start two screens.
     */
    private boolean buttonClicked = false;
    /**
     * Flipped by menuClick as soon as it calls open or close, not when the animation ends.
     */
    private boolean isOpened = false;
    GameHudFragment.StateChangeListener stateChangeListener;
    protected GameController controller;
    protected HideBubbleController hideBubbleController;
    /**
     * Set at the end of bind so init does not bind a second time.
     */
    private boolean finishBind = false;

    @Bean
    AnalyticsManager analyticsManager;

    public BottomHudView(Context context) {
        super(context);
    }

    public BottomHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomHudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BottomHudView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on the UI thread; reloads the labels, so a locale change picks up new strings, and
     * rebuilds the list, leaving the menu closed.
     */
    @UiThread
    protected void initHud() {
        practiceText.setText(R.string.gameHudItem_PRACTICE);
        dailyLessonText.setText(R.string.dailyLessonTitle);
        wordBuilderText.setText(R.string.gameHudItem_EXPRESSION_LEARNER);
        shopText.setText(R.string.gameHudItem_SHOP);
        profileText.setText(R.string.gameHudItem_PROFILE);
        mapText.setText(R.string.gameHudItem_MAP);
        settingsText.setText(R.string.gameHudItem_SETTINGS);

        hudMenuItemViews = new ArrayList<>();
        hudMenuItemViews.add((PercentRelativeLayout) findViewById(R.id.expressionLearnerButton));
        hudMenuItemViews.add((PercentRelativeLayout) findViewById(R.id.practiceButton));
        hudMenuItemViews.add((PercentRelativeLayout) findViewById(R.id.dailyLessonButton));

        // Same alpha and offset that close leaves behind; items stay unclickable until open's
        // start listener enables them.
        for (PercentRelativeLayout item : hudMenuItemViews) {
            item.setAlpha(0f);
            item.setClickable(false);
            item.setTranslationY(getTranslationOffset(hudMenuItemViews.indexOf(item)));
        }
        // The free icon shows only while the menu is open: open fades it in and close fades it
        // out.
        freeIcon.setVisibility(GONE);
        isOpened = false;
    }

    /**
     * Runs on the UI thread. A HUD with a menu is shown closed; one without has its list dropped
     * and its root hidden, which turns open and close into no-ops.
     */
    @UiThread
    public void bind(HudVM hudVM, GameController controller) {
        this.hudVM = hudVM;
        this.controller = controller;

        // hasMenu alone shows the root; the items are built only when the type is also MenuHud,
        // via initMenuItems.
        if (hudVM.isHasMenu()) {
            isOpened = false;
            initMenuItems();
            baseHudRoot.setVisibility(View.VISIBLE);
        } else {
            clear();
        }
        finishBind = true;
    }

    /**
     * Runs once the views are found; binds again only if a view model is stored but bind has not
     * completed.
     */
    @AfterViews
    public void init() {
        if (!finishBind && hudVM != null) {
            bind(hudVM, controller);
        }
    }

    /**
     * Guarded so initHud never runs without a view model or for a non-menu HUD; the locale handler
     * relies on this.
     */
    public void initMenuItems() {
        if (hudVM != null && hudVM.getHudType() == HudType.MenuHud) {
            initHud();
        }
    }

    /**
     * Tap on the lesson button: logs, hides any motivational bubble, then toggles.
     */
    @Click(R.id.lessonButton)
    public void menuClick() {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_OPEN);
        if (hideBubbleController != null) {
            hideBubbleController.hideMotivationalBubble();
        }
        menuClick(false);
    }

    /**
     * With invert true the call can only close: an open menu closes and a closed one stays closed.
     * Nothing happens while an animation runs or when the HUD is not a menu HUD.
     */
    public void menuClick(boolean invert) {
        if (!isAnimationRunning() && hudVM != null && hudVM.getHudType() == HudType.MenuHud) {
            if (isOpened) {
                close();
                isOpened = isOpened ? false : true;
            } else {
                if (!invert) {
                    open();
                    isOpened = isOpened ? false : true;
                }
            }
        }
    }

    /**
     * Runs on the UI thread. Each item rises from its offset to 0 with overshoot while fading in;
     * all items start together, since the set links each item's pair of animators but not the
     * pairs to each other.
     */
    @UiThread
    public void open() {
        AnimationHelper.alphaFadeInAnimation(freeIcon, 100);
        hudMenuAnimRun = true;
        if (hudMenuItemViews == null) {
            hudMenuAnimRun = false;
            return;
        }
        // Computes ANIM_TIME / size + 1, not ANIM_TIME / (size + 1): with 3 items, 420 / 3 + 1 =
        // 141, so movement lasts 420 - 141 = 279 ms while the fade takes the full 420.
        int menuItemDelay = (int) ((double) ANIM_TIME / (double) hudMenuItemViews.size() + 1);
        AnimatorSet animatorSet = new AnimatorSet();

        for (final PercentRelativeLayout item : hudMenuItemViews) {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(item, "translationY", getTranslationOffset(hudMenuItemViews.indexOf(item)), 0f);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(item, "alpha", 0f, 1.0f);

            anim1.setInterpolator(new OvershootInterpolator());
            anim1.setDuration(ANIM_TIME - menuItemDelay);
            anim3.setDuration(ANIM_TIME);
            anim3.setInterpolator(new AccelerateDecelerateInterpolator());

            animatorSet.play(anim1).with(anim3);
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Forces the hidden start state and makes the items visible and clickable, undoing the
            // GONE that close sets at its end.
            @Override
            public void onAnimationStart(Animator animation) {
                for (final PercentRelativeLayout item : hudMenuItemViews) {
                    item.setAlpha(0f);
                    item.setClickable(true);
                    item.setTranslationY(getTranslationOffset(hudMenuItemViews.indexOf(item)));
                    item.setVisibility(View.VISIBLE);
                }
            }

            // Snaps to final values in case the animation stopped short, then reports the opened
            // state and releases the click lock.
            @Override
            public void onAnimationEnd(Animator animation) {
                for (final PercentRelativeLayout item : hudMenuItemViews) {
                    item.setAlpha(1f);
                    item.setTranslationY(0f);
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onOpen();
                }
                hudMenuAnimRun = false;
            }

            // A cancelled opening starts a fresh one from the hidden state.
            @Override
            public void onAnimationCancel(Animator animation) {
                open();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }

    /**
     * Not routed to the UI thread, unlike open, so it runs on the caller's thread. Each item
     * animates from wherever it is now, so closing midway does not jump; movement and fade share
     * the shortened duration, 279 ms for 3 items.
     */
    public void close() {
        hudMenuAnimRun = true;
        AnimationHelper.alphaFadeOutAnimation(freeIcon, 100);
        if (hudMenuItemViews == null) {
            hudMenuAnimRun = false;
            return;
        }
        int menuItemDelay = (int) ((double) ANIM_TIME / (double) hudMenuItemViews.size() + 1);
        AnimatorSet animatorSet = new AnimatorSet();
        for (final PercentRelativeLayout item : hudMenuItemViews) {
            int index = hudMenuItemViews.indexOf(item);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(item, "translationY", item.getTranslationY(), getTranslationOffset(index));
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(item, "alpha", item.getAlpha(), 0f);

            anim1.setDuration(ANIM_TIME - menuItemDelay);
            anim3.setDuration(ANIM_TIME - menuItemDelay);
            animatorSet.play(anim1).with(anim3);
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Hides the items fully (GONE) so they take no taps, then reports closed and releases
            // the click lock; the null check covers clear running before the animation ends.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hudMenuItemViews != null) {
                    for (final PercentRelativeLayout item : hudMenuItemViews) {
                        item.setAlpha(0f);
                        item.setTranslationY(getTranslationOffset(hudMenuItemViews.indexOf(item)));
                        item.setVisibility(View.GONE);
                    }
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onClose();
                }
                hudMenuAnimRun = false;
            }

            // A cancelled closing restarts from the items' current positions.
            @Override
            public void onAnimationCancel(Animator animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Dropping the list makes later open and close calls return early until initMenuItems rebuilds
     * it.
     */
    public void clear() {
        hudMenuItemViews = null;
        baseHudRoot.setVisibility(View.GONE);
    }

    // Vertical offset of the hidden menu item at the given index, relative to its open position.
    public int getTranslationOffset(int itemIndex) {
        // Example with item height 60 px, icon 40 px and gap 4 px: index 0 gives 0 + 30 + 20 + 8 =
        // 58, index 1 gives 118 and index 2 gives 178. The double negation leaves a positive
        // value, so hidden items sit lower, and the int cast drops fractions.
        return -(int) (-(getResources().getDimension(R.dimen.hud_menu_item_height) * itemIndex) - (getResources().getDimension(R.dimen.hud_menu_item_height) / 2) - (getResources().getDimension(R.dimen.icon_x_medium) / 2) - (getResources().getDimension(R.dimen.gap_mini_half) * 2));
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setStateChangeListener(GameHudFragment.StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Reports the lock only for a menu HUD; other HUD types always read as idle.
     */
    public boolean isAnimationRunning() {
        return hudVM != null && hudVM.getHudType() == HudType.MenuHud ? hudMenuAnimRun : false;
    }

    /**
     * Profile, shop, map and settings share buttonClicked: the first tap wins until resume.
     */
    @Click(R.id.profileButton)
    public void startProfile() {
        if(!buttonClicked) {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_PROFILE);
            NewProfileActivity_.intent(getContext()).start();
            buttonClicked = true;
        }
    }

    @Click(R.id.shopButton)
    public void startShop() {
        if(!buttonClicked) {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_SHOP);
            ShopActivity_.intent(getContext()).start();
            buttonClicked = true;
        }
    }

    /**
     * Map calls the bound controller instead of starting an activity; it still sets buttonClicked,
     * so the other guarded buttons wait for resume.
     */
    @Click(R.id.mapButton)
    void startMap() {
        if(!buttonClicked) {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_MAP);
            controller.showMap();
            buttonClicked = true;
        }
    }

    @Click(R.id.settingsButton)
    public void startSettings() {
        if(!buttonClicked) {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_SETTINGS);
            SettingsActivity_.intent(getContext()).start();
            buttonClicked = true;
        }
    }

    /**
     * The three menu items have no buttonClicked guard; each pulses the tapped view and then acts.
     * Daily lesson logs on tap, while practice and expression learner log in the callback, after
     * the pulse.
     */
    @Click(R.id.dailyLessonButton)
    void startDailyLesson(View mainView) {
        analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_DAILY_LESSONS);
        pulsePlayButton(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showDailyLessons();
            }
        });
    }

    /**
     * Opens an exercise lesson for the view model's island.
     */
    @Click(R.id.practiceButton)
    void startPractice(View mainView) {
        pulsePlayButton(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_PRACTICE);
                ContentActivity_.intent(getContext()).lessonType(LessonType.EXERCISE).id(hudVM.getIslandId()).start();
            }
        });
    }

    @Click(R.id.expressionLearnerButton)
    void startExpressionLearner(View mainView) {
        pulsePlayButton(mainView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.MENU_EXPRESSION_LEARNER);
                ExpressionLearnerActivity_.intent(getContext()).start();
            }
        });
    }

    /**
     * Shrinks the view to 90% over 150 ms and grows it back over 150 ms; the action runs when the
     * shrink ends, at 150 ms, while the regrowth is still playing.
     */
    void pulsePlayButton(final View mainView, final View.OnClickListener clickListener) {
        Log.d("MENU", "Button Anim");
        // With system animations off the action runs at once, with no scaling.
        if (!UiUtils.isAnimationEnabled(getContext())) {
            clickListener.onClick(mainView);
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(mainView, "scaleX", 1f, 0.9f);
        ObjectAnimator objectAnimator02 = ObjectAnimator.ofFloat(mainView, "scaleY", 1f, 0.9f);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mainView, "scaleX", 0.9f, 1f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mainView, "scaleY", 0.9f, 1f);
        objectAnimator0.setDuration(150);
        objectAnimator02.setDuration(150);
        objectAnimator1.setDuration(150);
        objectAnimator2.setDuration(150);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(objectAnimator0).with(objectAnimator02);
        // after(objectAnimator0) queues the regrowth behind the shrink; each pair scales X and Y
        // together.
        animatorSet.play(objectAnimator1).with(objectAnimator2).after(objectAnimator0);
        // The listener sits on the shrink animator, not on the set, so the action fires halfway
        // through the pulse.
        objectAnimator0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickListener.onClick(mainView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Receives LocaleChangeEvent only while attached. Rebuilds the labels and menu after ANIM_TIME
     * ms on a Timer thread; the Timer is cancelled inside its single task so its thread ends.
     */
    @Subscribe
    public void localeChangeEvent(LocaleChangeEvent event) {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                initMenuItems();
                timer.cancel();
            }
        };
        // initMenuItems runs on the timer thread and initHud then moves to the UI thread; the
        // rebuild leaves the menu closed.
        timer.schedule(timerTask, BottomHudView.ANIM_TIME);
    }

    public void setHideBubbleController(HideBubbleController hideBubbleController) {
        this.hideBubbleController = hideBubbleController;
    }

    /**
     * Plays the pencil_pulse view animation on the lesson button; it does not change isOpened or
     * the menu.
     */
    public void lessonButtonPulseAnim() {
        Animation pencilPulseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pencil_pulse);
        lessonButton.startAnimation(pencilPulseAnim);
    }

    /**
     * Event bus registration follows attachment and is paired with the unregister on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ServiceBus.register(this);
    }

    /**
     * Clears the buttonClicked lock so the profile, shop, map and settings buttons respond again.
     */
    public void resume() {
        buttonClicked = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceBus.unregister(this);
    }
}
