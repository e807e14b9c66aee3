/*
 * Android view group that draws one indicator on the fallback map and handles taps on it. bind
 * picks a background drawable and a size from the indicator's grammar flag, thematic type,
 * percentage and payment status. It then places the root by scaling the indicator's x and y and
 * centering on them, and fills the title, percentage and icon. A click listener is added on each
 * attach to the window and removed on detach. It reads the indicator stored by bind, so bind must
 * run before a tap. A tap opens a lesson list, shows a locked notification, or asks
 * IslandFallbackActivity to show the map.
 */
package com.application.xeropan.fallback.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.fallback.models.IslandFallbackIndicatorVM;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UiUtils;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_fallback_indicator_item)
public class IslandFallbackIndicatorView extends RelativeLayout {
    @ViewById
    RelativeLayout root;
    @ViewById
    RelativeLayout indicatorBg;
    @ViewById
    ImageView icon;
    @ViewById
    AutofitTextView title;
    @ViewById
    AutofitTextView percentage;

    @Bean
    WebServerService webServerService;
    @Bean
    NotificationHelper notificationHelper;

    /**
     * Set by bind and read by the click listener; it stays null until bind has run.
     */
    private IslandFallbackIndicatorVM indicator;

    public IslandFallbackIndicatorView(Context context) {
        super(context);
    }


    public IslandFallbackIndicatorView(Context context, AttributeSet callStack) {
        super(context, callStack);
    }

    public IslandFallbackIndicatorView(Context context, AttributeSet callStack, int arg) {
        super(context, callStack, arg);
    }

    /**
     * xCoeff and yCoeff turn the indicator's map coordinates into pixels for this layout.
     */
    public void bind(IslandFallbackIndicatorVM indicator, float xCoeff, float yCoeff) {
        this.indicator = indicator;
        // Gray is the default and stays for a LESSON thematic below 100 percent.
        int backgroundImg = R.drawable.indikator_szurke;
        boolean isMonster = false;

        // Grammar indicators, and non-grammar ones with no thematic, both take the blue
        // background.
        if (!indicator.isGrammar() && indicator.getThematic() != null) {
            if (indicator.getThematic().getThematicType().equals(ThematicType.LESSON) && indicator.getThematic().getPercentage() == 100) {
                backgroundImg = R.drawable.indikator_zold;
            }

            if (!indicator.getThematic().getThematicType().equals(ThematicType.LESSON)) {
                isMonster = true;
                // Monster thematics above 0.33 get the finished monster background; 0.33 or lower
                // gets the plain monster one.
                if (indicator.getThematic().getPercentage() > 0.33f) {
                    backgroundImg = R.drawable.indikator_monster_kesz;
                } else {
                    backgroundImg = R.drawable.indikator_monster;
                }
            }
        } else {
            backgroundImg = R.drawable.indikator_kek;
        }

        int imageWidth = (int) getResources().getDimension(R.dimen.fallbackIndicatorIconWidth);
        int imageHeight = (int) getResources().getDimension(R.dimen.fallbackIndicatorIconHeight);

        // Monster indicators use a larger frame and a square icon of fallbackMonsterIconHeight on
        // both sides.
        if(isMonster){
            imageWidth = (int) getResources().getDimension(R.dimen.fallbackIndicatorMonsterIconWidth);
            imageHeight = (int) getResources().getDimension(R.dimen.fallbackIndicatorMonsterIconHeight);

            int iconSize = (int) getResources().getDimension(R.dimen.fallbackMonsterIconHeight);

            icon.getLayoutParams().width =  iconSize;
            icon.getLayoutParams().height =  iconSize;

            // GONE removes a MONSTER_1 indicator from layout entirely, not just from sight.
            if (indicator.getThematic().getThematicType().equals(ThematicType.MONSTER_1)) {
                this.setVisibility(GONE);
            }
        }



        final LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        // Margins center the frame on the scaled point. For example, x = 200, xCoeff = 1.5 and
        // width 60 give a left margin of 300 - 30 = 270.
        params.setMargins((int) (indicator.getX()*xCoeff) - (imageWidth/2), (int) (indicator.getY()*yCoeff) - (imageHeight/2), 0, 0);
        root.setLayoutParams(params);

        // When there is neither a thematic nor the grammar flag, the title keeps whatever text it
        // already had.
        if (indicator.getThematic() != null) {
            title.setText(indicator.getThematic().getName());
        } else if (indicator.isGrammar()) {
            title.setText(R.string.indicatorGrammarText);
        }

        indicatorBg.setBackgroundResource(backgroundImg);

        // Anything not grammar takes the else path, which expects a non-null thematic.
        if (indicator.isGrammar()) {
            icon.setImageResource(UiUtils.getDrawableResName(getContext(), "them_grammar"));
            percentage.setVisibility(View.GONE);
        } else {
            if (isMonster) {
                percentage.setVisibility(View.GONE);
            } else {
                percentage.setVisibility(View.VISIBLE);
                // Rounds to a whole number for the percent string, so 66.6 is shown as 67.
                percentage.setText(getResources().getString(R.string.percent, Math.round(indicator.getThematic().getPercentage())));
            }
            // A locked thematic shows the lock icon in place of its own icon.
            if (indicator.getThematic().getPaymentStatus().equals(PaymentStatus.LOCKED)) {
                icon.setImageResource(UiUtils.getDrawableResName(getContext(), "them_lock"));
            } else {
                icon.setImageResource(UiUtils.getDrawableResName(getContext(), indicator.getThematic().getIcon()));
            }
        }
    }

    /**
     * Acts only when the view's context is an IslandFallbackActivity itself; in any other context
     * the call does nothing.
     */
    public void showMonsterLesson(ThematicDTO thematic) {
        if (getContext() instanceof IslandFallbackActivity) {
            IslandFallbackActivity activity = ((IslandFallbackActivity) getContext());
            activity.showMap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with onAttachedToWindow: the listener is rebuilt on each attach and dropped on
        // each detach.
        root.setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grammar opens the grammar lesson list, using the indicator's map id as the
                // level.
                if (indicator.isGrammar()) {

                    LessonListActivity_
                            .intent(getContext())
                            .mode(LessonListActivity.Mode.GRAMMAR_LESSONS)
                            .level(indicator.getMapId())
                            .start();

                } else if (indicator.getThematic().getId() > 0) {
                    // Reached only for thematics with an id above 0; an id of 0 or less makes the
                    // tap do nothing. A locked thematic shows the prerequisite notification
                    // through showMessageOnce and opens nothing.
                    if (indicator.getThematic().getPaymentStatus().equals(PaymentStatus.LOCKED)) {
                        NotificationDTO notification = notificationHelper.build(getContext(), NotificationType.PREREQUISITE_NOT_COMPLETED);
                        notificationHelper.showMessageOnce(getContext(), notification, null ,null);
                    } else {
                        // LESSON thematics open their own lesson list by id; every other type goes
                        // through showMonsterLesson.
                        if (indicator.getThematic().getThematicType().equals(ThematicType.LESSON)) {
                            LessonListActivity_
                                    .intent(getContext())
                                    .mode(LessonListActivity.Mode.THEMATIC_LESSONS)
                                    .id(indicator.getThematic().getId())
                                    .start();
                        } else {
                            showMonsterLesson(indicator.getThematic());
                        }
                    }
                }

            }
        });
    }

    /**
     * Plays the pulse animation on the icon only; the root and background do not move.
     */
    public void indicatorPulseAnim(){
        final Animation pluseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.indicator_pulse);
        icon.startAnimation(pluseAnimation);

        pluseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation when it ends detaches it from the icon, so a later call
                // starts from a clean state.
                icon.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public IslandFallbackIndicatorVM getIndicator() {
        return indicator;
    }
}
