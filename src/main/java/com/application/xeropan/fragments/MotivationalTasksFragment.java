/*
 * Shows a speech bubble whose content container grows to fit either a list of daily challenge
 * tasks or a single text message, while the new content fades in. Calls to bind can come before
 * the views are injected: the arguments are stored and init replays them once views exist. For
 * text content, a second copy of the message is laid out in simpleTextViewContainer; a global
 * layout listener reads its inner height, adds padding dimensions and passes the result to
 * bubbleSizeAnim. The controllers are set from outside and handed to each content view at the
 * moment it is bound, so they should be set before binding.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.DailyChallengesDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.BubbleContentType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.ActionController;
import com.application.xeropan.presentation.BubbleBackPressController;
import com.application.xeropan.presentation.MotivationalController;
import com.application.xeropan.presentation.MotivationalTaskInfoController;
import com.application.xeropan.views.SimpleTextView;
import com.application.xeropan.views.SimpleTextView_;
import com.application.xeropan.views.TaskView;
import com.application.xeropan.views.TaskView_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_motivational_tasks)
public class MotivationalTasksFragment extends Fragment {
    @ViewById
    LinearLayout bubble;
    @ViewById
    LinearLayout bubbleContentContainer;
    @ViewById
    LinearLayout simpleTextViewContainer;
    @ViewById
    TextView completedDaysCounter;
    @ViewById
    LinearLayout counterContainer;
    @ViewById
    PercentRelativeLayout motivationalTasksContainer;
    @ViewById
    RelativeLayout root;
    @Bean
    public WebServerService webServerService;
    /**
     * Duration in milliseconds of both the height animation and the alpha fade in bubbleSizeAnim.
     */
    private final int ANIM_TIME = 300;
    private TaskView taskView;
    private BubbleContentType bubbleContentType;
    private DailyChallengesDTO dailyChallengesDTO;
    /**
     * Set only in init. bind and bindCeo check it so they never touch views before injection; bind
     * keeps its arguments for replay, but a bindCeo call made earlier is dropped.
     */
    private boolean isAfterViews = false;
    private int bubbleEndHeight;
    private int messageOrder = 1;
    /**
     * Created once and reused by both the challenge-free text path and the CEO path; its laid-out
     * inner content height decides how tall the bubble becomes.
     */
    private SimpleTextView simpleTextViewForHeight;
    private SimpleTextView ceoTextView;
    private boolean isBubbleSizeMeasured = false;
    private BubbleBackPressController backPressController;
    private MotivationalController motivationalController;
    private MotivationalTaskInfoController motivationalTaskInfoController;
    private ActionController actionController;
    private int displayWidth;
    private int displayHeight;

    @AfterViews
    void init() {
        isAfterViews = true;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        // The integer resource is read as tenths of the screen width, so a value of 8 on a 1080 px
        // wide display gives (int)(1080 * 0.8) = 864 px. Both containers get the same width so the
        // measuring copy wraps its text exactly like the visible view.
        bubbleContentContainer.getLayoutParams().width = (int) ((double) displayWidth * (getResources().getInteger(R.integer.Bubble_percent_size) / 10.0));
        simpleTextViewContainer.getLayoutParams().width = (int) ((double) displayWidth * (getResources().getInteger(R.integer.Bubble_percent_size) / 10.0));
        // Replays a bind call that arrived before the views were injected.
        if (bubbleContentType != null && dailyChallengesDTO != null) {
            bind(bubbleContentType, dailyChallengesDTO);
        }
    }

    /**
     * Always stores the content so init can replay it; renders at once only when views already
     * exist.
     */
    public void bind(BubbleContentType bubbleContentType, DailyChallengesDTO dailyChallengesDTO) {
        this.bubbleContentType = bubbleContentType;
        this.dailyChallengesDTO = dailyChallengesDTO;
        if (isAfterViews) {
            setView(bubbleContentType, dailyChallengesDTO);
        }
    }

    public void bindCeo(final NotificationDTO notificationDTO) {
        if (isAfterViews) {
            // Captured before any content changes so the animation starts from the bubble's
            // current height.
            final int bubbleStartHeight = bubbleContentContainer.getMeasuredHeight();
            counterContainer.setVisibility(View.GONE);
            // Both text views are created lazily once; later CEO messages rebind the same views
            // instead of adding more children.
            if (ceoTextView == null) {
                ceoTextView = SimpleTextView_.build(getContext());
                bubbleContentContainer.addView(ceoTextView);
            }
            if (simpleTextViewForHeight == null) {
                simpleTextViewForHeight = SimpleTextView_.build(getContext());
                simpleTextViewContainer.addView(simpleTextViewForHeight);
            }
            ceoTextView.bind(notificationDTO.getMessage(), motivationalController, backPressController, notificationDTO);
            simpleTextViewForHeight.bind(notificationDTO.getMessage(), motivationalController, backPressController, notificationDTO);
            // The view stays hidden until bubbleSizeAnim finishes and sets it visible.
            ceoTextView.setVisibility(View.INVISIBLE);
            simpleTextViewForHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes can run before the container has a size; the listener keeps
                    // waiting until it does, then removes itself so the resize animation runs only
                    // once per message.
                    if (bubbleContentContainer.getMeasuredHeight() > 0) {
                        Log.d("view height in tree: ", String.valueOf(simpleTextViewForHeight.getMeasuredHeight()));
                        XActivity.removeOnGlobalLayoutListener(simpleTextViewForHeight, this);
                        // Target height is the measured text content plus a fixed extra margin
                        // from resources.
                        bubbleEndHeight = simpleTextViewForHeight.getInnerContentMeasuredHight() + (int) getResources().getDimension(R.dimen.MotivationalTasksFragment_additional_height);
                        bubbleSizeAnim(bubbleStartHeight, bubbleEndHeight, ceoTextView);
                    }
                }
            });
        }
    }

    public void setView(BubbleContentType bubbleContentType, final DailyChallengesDTO dailyChallengesDTO) {
        // getContext returns null once the fragment is detached, in which case nothing is
        // rendered.
        if (getContext() != null) {

            switch (bubbleContentType) {
                case CHALLENGE_ITEMS:
                    counterContainer.setVisibility(View.VISIBLE);
                    completedDaysCounter.setText(getResources().getString(R.string.completed_days_counter, String.valueOf(dailyChallengesDTO.getCompletedDaysCount())));
                    // Height is computed from dimensions, not measured: three task rows plus the
                    // header plus the extra margin. With rows of 60 px, a 40 px header and 20 px
                    // extra, the target is 3*60+40+20 = 220 px, truncated to int.
                    int taskBubbleHeight = (int) (3 * getResources().getDimension(R.dimen.TaskItemView_height) + getResources().getDimension(R.dimen.TaskView_header_height) +
                            getResources().getDimension(R.dimen.MotivationalTasksFragment_additional_height));
                    // Clears the previous bubble content; the measuring copy lives in
                    // simpleTextViewContainer and is not affected.
                    bubbleContentContainer.removeAllViews();
                    taskView = TaskView_.build(getContext());
                    taskView.bind(dailyChallengesDTO.getDailyChallenges(), motivationalController, motivationalTaskInfoController, actionController);
                    bubbleContentContainer.addView(taskView);
                    // Because the target height is already known, the animation starts immediately
                    // rather than waiting for a layout pass.
                    bubbleSizeAnim(bubbleContentContainer.getMeasuredHeight(), taskBubbleHeight, taskView);
                    isBubbleSizeMeasured = false;
                    break;
                case SIMPLE:
                    counterContainer.setVisibility(View.GONE);
                    bubbleContentContainer.removeAllViews();
                    if (simpleTextViewForHeight == null) {
                        simpleTextViewForHeight = SimpleTextView_.build(getContext());
                        simpleTextViewContainer.addView(simpleTextViewForHeight);
                    }
                    final SimpleTextView simpleTextView = SimpleTextView_.build(getContext());
                    // The start message takes precedence over the close message; when both are
                    // null the new views are added unbound.
                    if (dailyChallengesDTO.getStartMessage() != null) {
                        simpleTextView.bind(dailyChallengesDTO.getStartMessage(), motivationalController, backPressController, null);
                        simpleTextViewForHeight.bind(dailyChallengesDTO.getStartMessage(), motivationalController, backPressController, null);
                    } else if (dailyChallengesDTO.getCloseMessage() != null) {
                        simpleTextView.bind(dailyChallengesDTO.getCloseMessage(), motivationalController, backPressController, null);
                        simpleTextViewForHeight.bind(dailyChallengesDTO.getCloseMessage(), motivationalController, backPressController, null);
                    }
                    simpleTextView.setVisibility(View.INVISIBLE);
                    bubbleContentContainer.addView(simpleTextView);
                    Log.d("view height: ", String.valueOf(simpleTextView.getMeasuredHeight()));
                    // Read right after adding the view, before a new layout pass, so this is still
                    // the bubble's previous height.
                    final int bubbleStartHeight = bubbleContentContainer.getMeasuredHeight();
                    simpleTextViewForHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Log.d("view height in tree: ", String.valueOf(simpleTextViewForHeight.getMeasuredHeight()));
                            // Waits until the visible view has been laid out rather than the
                            // measuring copy. The target here adds gap_small on top of the extra
                            // margin used by bindCeo.
                            if (simpleTextView.getMeasuredHeight() != 0) {
                                Log.d("sTextViewForHeight: ", String.valueOf(simpleTextViewForHeight.getInnerContentMeasuredHight()));
                                XActivity.removeOnGlobalLayoutListener(simpleTextViewForHeight, this);
                                bubbleEndHeight = simpleTextViewForHeight.getInnerContentMeasuredHight() + (int) getResources().getDimension(R.dimen.MotivationalTasksFragment_additional_height) + (int) getResources().getDimension(R.dimen.gap_small);
                                bubbleSizeAnim(bubbleStartHeight, bubbleEndHeight, simpleTextView);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Animates bubbleContentContainer's layout height from startHeight to endHeight while fading
     * the given view's alpha from 0 to 1, both over ANIM_TIME, and makes the view visible when the
     * set ends.
     */
    public void bubbleSizeAnim(int startHeight, int endHeight, final View view) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = bubbleContentContainer.getLayoutParams();
                layoutParams.height = animatedValue;

                // Writing the params back on every frame makes the new height take effect during
                // the animation.
                bubbleContentContainer.setLayoutParams(layoutParams);
                bubbleContentContainer.requestLayout();
            }
        });
        animators.add(animator);
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f));
        animatorSet.playTogether(animators);
        animatorSet.setDuration(ANIM_TIME);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Controllers are read when content is bound, so setting one later does not reach views that
     * are already bound.
     */
    public void setBackPressController(BubbleBackPressController backPressController) {
        this.backPressController = backPressController;
    }

    public void setMotivationalController(MotivationalController motivationalController) {
        this.motivationalController = motivationalController;
    }

    public void setMotivationalTaskInfoController(MotivationalTaskInfoController motivationalTaskInfoController) {
        this.motivationalTaskInfoController = motivationalTaskInfoController;
    }

    public void setActionController(ActionController actionController) {
        this.actionController = actionController;
    }

    /**
     * Only has an effect after challenge items have been shown, since taskView is created only in
     * that case.
     */
    public void playAnim() {
        if (taskView != null) {
            taskView.playAnim();
        }
    }

    public void setBubbleInvisible() {
        bubble.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing until bindCeo has created the CEO text view.
     */
    public void enableOkButton() {
        if (ceoTextView != null) {
            ceoTextView.enableOkButton();
        }
    }
}
