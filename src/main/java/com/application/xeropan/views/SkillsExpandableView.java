/*
 * Builds a collapsible skills panel that shows five skill icons in a row and, when its root is
 * tapped, animates into a taller layout with the icons stacked in a column beside their progress
 * views. bind fills the icons, progress views and optional plus-point labels from a list of five
 * view models, and holds the list until the injected views exist; init then replays it and arms
 * the click handler. open measures the target heights, records the scroll state and plays one
 * AnimatorSet. close plays the same offsets back from the values open stored, so the two must
 * alternate. A host ScrollView must be set first, or taps change nothing visible.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.ProgressChangeVM;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.view_skills_expendable)
public class SkillsExpandableView extends LinearLayout {
    /**
     * Duration in milliseconds given through setDuration to every animator in both the open and
     * the close set, so all parts of one toggle start and finish together.
     */
    private static int TOGGLE_ANIM_TIME = 600;

    @ViewById
    ImageView arrow;
    @ViewById
    RelativeLayout root;
    @ViewById
    RelativeLayout titleContainer;
    @ViewById
    LinearLayout skillsContainer;
    @ViewById
    LinearLayout progressViewsContainer;
    /**
     * Order follows the id list: writing, reading, speaking, listening, vocabulary. bind does not
     * fill these slots in the same order as the model list; for example, slot 0 receives model
     * entry 2.
     */
    @ViewsById({
            R.id.writingProgress,
            R.id.readingProgress,
            R.id.speakingProgress,
            R.id.listeningProgress,
            R.id.vocabularyProgress
    })
    List<ProgressChangeView> progresses;
    @ViewById
    LinearLayout plusContainer;
    /**
     * Indexed like progresses. bind and open colour and move each label by this index, so slot 0
     * gets the speaking colour and the largest offsets.
     */
    @ViewsById({
            R.id.writingPlusText,
            R.id.readingPlusText,
            R.id.speakingPlusText,
            R.id.listeningPlusText,
            R.id.vocabularyPlusText
    })
    List<TextView> plusPoints;

    @ViewById
    CircleIcon listeningIcon;
    @ViewById
    CircleIcon writingIcon;
    @ViewById
    CircleIcon readingIcon;
    @ViewById
    CircleIcon speakingIcon;
    @ViewById
    CircleIcon vocabularyIcon;

    /**
     * Side length in pixels of each icon: one fifth of the screen width after a gap_normal margin
     * on each side. It is also the step for every translation offset in open and close.
     */
    private int itemSize;
    /**
     * Set by init. Until then the injected fields are null, so bind only stores its argument.
     */
    private boolean isAfterViews = false;
    /**
     * When true, open grows the root to the scroll view's full height. When false, it grows the
     * root only to five icon heights plus the title and gaps.
     */
    private boolean expandToScreenSize = true;

    /**
     * The next four fields are captured in open and read back in close to undo the animation: the
     * panel height, this view's Y offset, and the scroll position before opening.
     */
    private int originalSize;
    private int cosedRootSize;
    private int scrollViewScrollPosition;
    private int originalPositionInScrollview;
    /**
     * Targets computed in open. close reuses them as its start values, so they must come from the
     * latest open call.
     */
    private int extendedRootSize;
    private int extendedSkillContainerSize;
    private int closedSkillContainerSize;
    private boolean isShowPlusPoints;

    /**
     * Holds a list passed to bind before the views were injected, so init can bind it later; it
     * stays null otherwise.
     */
    List<ProgressChangeVM> progressChangeVMs;

    /**
     * Host that open scrolls and may lock. Without it, open and close skip all animation.
     */
    private ScrollView scrollView;
    /**
     * Flipped by the root click handler after each open or close call, including when open
     * returned early because no scroll view was set.
     */
    private boolean isOpened = false;

    public SkillsExpandableView(Context context) {
        super(context);
    }

    public SkillsExpandableView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public SkillsExpandableView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkillsExpandableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Expects at least five models, indexed writing 0, reading 1, speaking 2, listening 3,
     * vocabulary 4, as the icon bindings below show. The casts need the context to be an
     * XActivity.
     */
    public void bind(List<ProgressChangeVM> progressChangeVMs) {
        Display display = ((XActivity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // The cast applies to the difference before the integer division, e.g. width 1080 and
        // gap_normal 16px give (1080 - 32) / 5 = 1048 / 5 = 209.
        itemSize = (int) (screenWidth - getResources().getDimension(R.dimen.gap_normal) * 2) / 5;

        // Before injection the else branch keeps the list, and init calls bind again, which
        // recomputes itemSize and takes this branch.
        if (isAfterViews) {
            // Each skill is set up in three steps: the icon gets its drawable, type and level
            // text; the progress slot gets the matching model; and the slot gets its colours and a
            // 3000 value, with its own plus points hidden.
            speakingIcon.bind(R.drawable.beszed, true, CircleIcon.CircleType.SPEAKING, String.valueOf(progressChangeVMs.get(2).getLevel()));
            progresses.get(0).bind(progressChangeVMs.get(2), false, false);
            progresses.get(0).customizeProgress(R.color.speakingIconCircle, R.color.speakingLevelCircle, 3000);
            progresses.get(0).hidePlusPoints();
            listeningIcon.bind(R.drawable.beszedertes, true, CircleIcon.CircleType.LISTENING, String.valueOf(progressChangeVMs.get(3).getLevel()));
            progresses.get(1).bind(progressChangeVMs.get(3), false, false);
            progresses.get(1).customizeProgress(R.color.listeningIconCircle, R.color.listeningLevelCircle, 3000);
            progresses.get(1).hidePlusPoints();
            writingIcon.bind(R.drawable.iras, true, CircleIcon.CircleType.WRITING, String.valueOf(progressChangeVMs.get(0).getLevel()));
            progresses.get(2).bind(progressChangeVMs.get(0), false, false);
            progresses.get(2).customizeProgress(R.color.writingIconCircle, R.color.writingLevelCircle, 3000);
            progresses.get(2).hidePlusPoints();
            readingIcon.bind(R.drawable.olvasas, true, CircleIcon.CircleType.READING, String.valueOf(progressChangeVMs.get(1).getLevel()));
            progresses.get(3).bind(progressChangeVMs.get(1), false, false);
            progresses.get(3).customizeProgress(R.color.readingIconCircle, R.color.readingLevelCircle, 3000);
            progresses.get(3).hidePlusPoints();
            vocabularyIcon.bind(R.drawable.aktiv_passziv, true, CircleIcon.CircleType.VOCABULARY, String.valueOf(progressChangeVMs.get(4).getLevel()));
            progresses.get(4).bind(progressChangeVMs.get(4), false, false);
            progresses.get(4).customizeProgress(R.color.vocabularyIconCircle, R.color.vocabularyLevelCircle, 3000);
            progresses.get(4).hidePlusPoints();

            // Forces every icon to the square itemSize, so the offsets used in open, which are
            // multiples of itemSize, line up with the icon bounds.
            writingIcon.getLayoutParams().width = itemSize;
            writingIcon.getLayoutParams().height = itemSize;
            writingIcon.requestLayout();
            readingIcon.getLayoutParams().width = itemSize;
            readingIcon.getLayoutParams().height = itemSize;
            readingIcon.requestLayout();
            speakingIcon.getLayoutParams().width = itemSize;
            speakingIcon.getLayoutParams().height = itemSize;
            speakingIcon.requestLayout();
            listeningIcon.getLayoutParams().width = itemSize;
            listeningIcon.getLayoutParams().height = itemSize;
            listeningIcon.requestLayout();
            vocabularyIcon.getLayoutParams().width = itemSize;
            vocabularyIcon.getLayoutParams().height = itemSize;
            vocabularyIcon.requestLayout();
            // setIsShowPlusPoints must be called before the views bind, or this block is skipped
            // and the labels stay unconfigured. The labels start grey and only take skill colours
            // when an open finishes.
            if (isShowPlusPoints) {
                plusPoints.get(0).setTextColor(getResources().getColor(R.color.progressGrey));
                plusPoints.get(1).setTextColor(getResources().getColor(R.color.progressGrey));
                plusPoints.get(2).setTextColor(getResources().getColor(R.color.progressGrey));
                plusPoints.get(3).setTextColor(getResources().getColor(R.color.progressGrey));
                plusPoints.get(4).setTextColor(getResources().getColor(R.color.progressGrey));
                plusPoints.get(0).setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVMs.get(2).getPlusPoint())));
                plusPoints.get(1).setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVMs.get(3).getPlusPoint())));
                plusPoints.get(2).setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVMs.get(0).getPlusPoint())));
                plusPoints.get(3).setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVMs.get(1).getPlusPoint())));
                plusPoints.get(4).setText(getResources().getString(R.string.plus_point, String.valueOf(progressChangeVMs.get(4).getPlusPoint())));
                // Layout changes are deferred to the first global layout of root.
                // XActivity.removeOnGlobalLayoutListener is called with this listener before
                // anything else.
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        XActivity.removeOnGlobalLayoutListener(root, this);

                        // Adds a gap_normal bottom padding to the skill and progress containers
                        // and gives the plus row a gap_normal height. open subtracts or adds one
                        // gap_normal for the same row when it sizes the expanded panel.
                        skillsContainer.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.gap_normal));
                        plusContainer.setVisibility(View.VISIBLE);
                        plusContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.gap_normal);
                        progressViewsContainer.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.gap_normal));
                        plusContainer.requestLayout();
                        root.requestLayout();
                    }
                });
            }

        } else {
            // Keeps only the reference; nothing is bound until init runs.
            this.progressChangeVMs = progressChangeVMs;
        }
    }

    /**
     * Runs through AndroidAnnotations once the views are injected. It replays any list stored by
     * an earlier bind, then enables the click handler that drives open and close.
     */
    @AfterViews
    public void init() {
        isAfterViews = true;
        if (progressChangeVMs != null) {
            bind(progressChangeVMs);
        }
        root.requestLayout();
        toggleLayoutListener(true);
    }

    /**
     * Reanimates the progress views, then computes the expanded sizes. If no scroll view is set it
     * stops there. Otherwise it locks scrolling, records the state that close needs, and plays one
     * set that grows root, scrolls, regroups the icons and labels, fades in the progress views and
     * turns the arrow.
     */
    private void open() {
        if (scrollView != null) {
            for (ProgressChangeView progress : progresses) {
                progress.reanimate();
            }
            // Stored here but not read by open or close.
            closedSkillContainerSize = skillsContainer.getMeasuredHeight();
            if (isExpandToScreenSize()) {
                // Fills the viewport below the title, e.g. scroll height 1600, title 150 and gap
                // 32 give 1600 - 150 - 32 = 1418, or 1386 when plus points use one more gap.
                extendedSkillContainerSize = scrollView.getMeasuredHeight() - titleContainer.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.gap_normal);
                extendedRootSize = scrollView.getMeasuredHeight();
                if (isShowPlusPoints) {
                    extendedSkillContainerSize -= (int) getResources().getDimension(R.dimen.gap_normal);
                }
            } else {
                // Five icon rows, e.g. itemSize 209 gives a container of 1045 and a root of 1045 +
                // 32 + 150 = 1227, or 1259 with plus points, taking gap_normal as 32px.
                extendedSkillContainerSize = itemSize * 5;
                extendedRootSize = extendedSkillContainerSize + getResources().getDimensionPixelOffset(R.dimen.gap_normal) + titleContainer.getMeasuredHeight();
                if (isShowPlusPoints) {
                    extendedRootSize += getResources().getDimensionPixelOffset(R.dimen.gap_normal);
                }
            }
        }
        // Returns only after the progress views were reanimated, yet the click handler still sets
        // isOpened to true.
        if (scrollView == null) {
            return;
        }

        // Locked here and again in onAnimationStart. Only the end of close unlocks it, so the host
        // cannot scroll while the panel is open.
        if (scrollView instanceof ToggleableScrollView) {
            ((ToggleableScrollView) scrollView).setScrollingEnabled(false);
        }
        // getY is relative to the parent. The scrollY animator below scrolls to this value,
        // bringing the panel's top to the top of the viewport when the panel is a direct child of
        // the scrolled content.
        originalPositionInScrollview = (int) getY();
        scrollViewScrollPosition = scrollView.getScrollY();
        originalSize = getMeasuredHeight();
        ViewGroup.LayoutParams progressLayoutParams = progressViewsContainer.getLayoutParams();
        progressLayoutParams.height = extendedSkillContainerSize;
        // Leaves room for the icon column beside the progress views, e.g. itemSize 209 gives (int)
        // 731.5 = 731px.
        progressLayoutParams.width = (int) (itemSize * 3.5);
        progressViewsContainer.setLayoutParams(progressLayoutParams);

        // Animates root from its current height by rewriting its layout height on each frame,
        // which relayouts the panel each frame.
        ValueAnimator containerAnimator = ValueAnimator.ofInt(root.getMeasuredHeight(), extendedRootSize);
        containerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = height;
                root.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // The click handler is detached for the whole animation, so a tap cannot start close from
        // a half-finished state. It is restored at the end.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressViewsContainer.setVisibility(View.VISIBLE);
                toggleLayoutListener(false);
                if (scrollView instanceof ToggleableScrollView) {
                    ((ToggleableScrollView) scrollView).setScrollingEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-arms the toggle and gives each plus label the colour of its skill.
                // onAnimationCancel does nothing, so the handler returns only through this end
                // callback.
                toggleLayoutListener(true);
                plusPoints.get(0).setTextColor(getResources().getColor(R.color.speakingIconCircle));
                plusPoints.get(1).setTextColor(getResources().getColor(R.color.listeningIconCircle));
                plusPoints.get(2).setTextColor(getResources().getColor(R.color.writingIconCircle));
                plusPoints.get(3).setTextColor(getResources().getColor(R.color.readingIconCircle));
                plusPoints.get(4).setTextColor(getResources().getColor(R.color.vocabularyIconCircle));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        List<Animator> animations = new ArrayList<>();
        animations.add(containerAnimator);
        // A single target value makes ObjectAnimator read the current scrollY as the start value.
        animations.add(ObjectAnimator.ofInt(scrollView, "scrollY", originalPositionInScrollview));

        // Moves the icons from a row into a column, one per fifth of the expanded container
        animations.add(ObjectAnimator.ofFloat(speakingIcon, "translationX", 0, 0 * itemSize));
        animations.add(ObjectAnimator.ofFloat(listeningIcon, "translationX", 0, -1 * itemSize));
        animations.add(ObjectAnimator.ofFloat(writingIcon, "translationX", 0, -2 * itemSize));
        animations.add(ObjectAnimator.ofFloat(readingIcon, "translationX", 0, -3 * itemSize));
        animations.add(ObjectAnimator.ofFloat(vocabularyIcon, "translationX", 0, -4 * itemSize));
        // Moves each icon up by half a fifth less half an icon, plus k fifths, e.g. E = 1000 and
        // itemSize 200 give 100 - 100 + 4 * 200 = 800 up for speaking and 0 for vocabulary.
        // Integer division drops remainders.
        animations.add(ObjectAnimator.ofFloat(speakingIcon, "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 4 * (extendedSkillContainerSize / 5))));
        animations.add(ObjectAnimator.ofFloat(listeningIcon, "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 3 * (extendedSkillContainerSize / 5))));
        animations.add(ObjectAnimator.ofFloat(writingIcon, "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 2 * (extendedSkillContainerSize / 5))));
        animations.add(ObjectAnimator.ofFloat(readingIcon, "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 1 * (extendedSkillContainerSize / 5))));
        animations.add(ObjectAnimator.ofFloat(vocabularyIcon, "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 0 * (extendedSkillContainerSize / 5))));
        // The progress views were made visible in onAnimationStart, and this fade brings them from
        // transparent to opaque over the same duration.
        animations.add(ObjectAnimator.ofFloat(progressViewsContainer, "alpha", 0f, 1f));
        animations.add(ObjectAnimator.ofFloat(arrow, "rotation", 0, 90));
        if (isShowPlusPoints) {
            // Moves labels right in steps of one icon plus a quarter, e.g. itemSize 200 gives 850
            // for slot 0 down to 50 for slot 4.
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(0), "translationX", 0, itemSize * 4 + itemSize / 4));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(1), "translationX", 0, itemSize * 3 + itemSize / 4));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(2), "translationX", 0, itemSize * 2 + itemSize / 4));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(3), "translationX", 0, itemSize * 1 + itemSize / 4));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(4), "translationX", 0, itemSize * 0 + itemSize / 4));
            // Uses the same lift as the matching icon plus half a gap_normal and half an icon,
            // e.g. 800 + 16 + 100 = 916 for slot 0 when E = 1000, itemSize 200 and gap 32.
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(0), "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 4 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2)));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(1), "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 3 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2)));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(2), "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 2 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2)));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(3), "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 1 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2)));
            animations.add(ObjectAnimator.ofFloat(plusPoints.get(4), "translationY", 0, -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 0 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2)));
        }
        // All animators run in parallel, so root, scroll, icons, labels, fade and arrow reach
        // their end state together.
        set.playTogether(animations);
        set.setDuration(TOGGLE_ANIM_TIME);
        set.start();
    }

    /**
     * Reverses open using the stored sizes and scroll position. The offsets are recomputed from
     * the same formulas, so itemSize and extendedSkillContainerSize must not change between open
     * and close.
     */
    private void close() {
        if (scrollView != null) {
            AnimatorSet closeSet = new AnimatorSet();
            closeSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Detaches the toggle for the animation and greys the labels at once, before
                    // they move back.
                    toggleLayoutListener(false);
                    plusPoints.get(0).setTextColor(getResources().getColor(R.color.progressGrey));
                    plusPoints.get(1).setTextColor(getResources().getColor(R.color.progressGrey));
                    plusPoints.get(2).setTextColor(getResources().getColor(R.color.progressGrey));
                    plusPoints.get(3).setTextColor(getResources().getColor(R.color.progressGrey));
                    plusPoints.get(4).setTextColor(getResources().getColor(R.color.progressGrey));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the progress views after the fade and only then unlocks scrolling,
                    // matching the lock taken in open.
                    progressViewsContainer.setVisibility(GONE);
                    toggleLayoutListener(true);
                    if (scrollView instanceof ToggleableScrollView) {
                        ((ToggleableScrollView) scrollView).setScrollingEnabled(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Shrinks root back to originalSize, which is the measured height of this view
            // recorded in open, not the height of root.
            ValueAnimator containerAnimator = ValueAnimator.ofInt(extendedRootSize, originalSize);
            containerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                    layoutParams.height = height;
                    root.setLayoutParams(layoutParams);
                }
            });
            List<Animator> closeAnimator = new ArrayList<>();
            closeAnimator.add(containerAnimator);
            // Restores the scroll offset saved when the panel opened.
            closeAnimator.add(ObjectAnimator.ofInt(scrollView, "scrollY", scrollViewScrollPosition));
            closeAnimator.add(ObjectAnimator.ofFloat(speakingIcon, "translationX", 0 * itemSize, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(listeningIcon, "translationX", -1 * itemSize, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(writingIcon, "translationX", -2 * itemSize, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(readingIcon, "translationX", -3 * itemSize, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(vocabularyIcon, "translationX", -4 * itemSize, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(speakingIcon, "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 4 * (extendedSkillContainerSize / 5)), 0));
            closeAnimator.add(ObjectAnimator.ofFloat(listeningIcon, "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 3 * (extendedSkillContainerSize / 5)), 0));
            closeAnimator.add(ObjectAnimator.ofFloat(writingIcon, "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 2 * (extendedSkillContainerSize / 5)), 0));
            closeAnimator.add(ObjectAnimator.ofFloat(readingIcon, "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 1 * (extendedSkillContainerSize / 5)), 0));
            closeAnimator.add(ObjectAnimator.ofFloat(vocabularyIcon, "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 0 * (extendedSkillContainerSize / 5)), 0));
            closeAnimator.add(ObjectAnimator.ofFloat(arrow, "rotation", 90, 0));
            closeAnimator.add(ObjectAnimator.ofFloat(progressViewsContainer, "alpha", 1f, 0f));
            if (isShowPlusPoints) {
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(0), "translationX", itemSize * 4 + itemSize / 4, 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(1), "translationX", itemSize * 3 + itemSize / 4, 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(2), "translationX", itemSize * 2 + itemSize / 4, 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(3), "translationX", itemSize * 1 + itemSize / 4, 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(4), "translationX", itemSize * 0 + itemSize / 4, 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(0), "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 4 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2), 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(1), "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 3 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2), 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(2), "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 2 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2), 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(3), "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 1 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2), 0));
                closeAnimator.add(ObjectAnimator.ofFloat(plusPoints.get(4), "translationY", -1 * (extendedSkillContainerSize / 10 - itemSize/2 + 0 * (extendedSkillContainerSize / 5) + getResources().getDimensionPixelOffset(R.dimen.gap_normal) / 2 + itemSize / 2), 0));
            }
            closeSet.playTogether(closeAnimator);
            closeSet.setDuration(TOGGLE_ANIM_TIME);
            closeSet.start();
        }
    }

    /**
     * Must be called before the first tap. open and close do no animation while this is null.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Enabling installs a new toggle on root; disabling removes it. open and close disable it
     * while animating, and their end callbacks re-enable it.
     */
    private void toggleLayoutListener(boolean enable) {
        if (enable) {
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips right after the call, while the animation has only started;
                    // the handler stays detached until it ends.
                    if (isOpened) {
                        close();
                        isOpened = false;
                    } else {
                        open();
                        isOpened = true;
                    }
                }
            });
        } else {
            root.setOnClickListener(null);
        }
    }

    /**
     * Read by open on each expansion, so a change takes effect on the next open.
     */
    public boolean isExpandToScreenSize() {
        return expandToScreenSize;
    }

    public void setExpandToScreenSize(boolean expandToScreenSize) {
        this.expandToScreenSize = expandToScreenSize;
    }

    /**
     * Read by bind, open and close; set it before the views bind and keep it fixed while the panel
     * is open, or close will move labels that open did not move.
     */
    public void setIsShowPlusPoints(boolean isShowPlusPoints) {
        this.isShowPlusPoints = isShowPlusPoints;
    }
}
