/*
 * Shows a league summary row that expands into a ranked list of the league's top users when
 * tapped. bind rebuilds one row per top user and keeps the list's visibility in line with
 * isOpened. Taps on the title run open or close. These animate the list's height and the arrow's
 * rotation together and, when a scroll view was given, scroll it to this view. isOpened and
 * isAnimating change only in the animation listeners, so a tap during an animation is dropped and
 * the open state flips only when the animation ends.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The user's league on the profile: a title row with the league's name and the user's place,
 * which opens into the list of the top users (picture with language flag, name, points).
 */
@EViewGroup(R.layout.view_league_expandable)
public class LeagueExpandableView extends LinearLayout {

    /**
     * Duration in milliseconds for both the open and close sets; setting it on an AnimatorSet
     * applies it to every animator the set holds.
     */
    private static final int TOGGLE_ANIM_TIME = 600;

    @ViewById
    RelativeLayout titleContainer;
    @ViewById
    TextView leagueName;
    @ViewById
    TextView placement;
    @ViewById
    ImageView arrow;
    @ViewById
    LinearLayout usersContainer;

    /**
     * Picture icons of the rows built by the last bind, kept so their flags can be shown or hidden
     * after an open or close ends; cleared together with the rows on every bind.
     */
    private final List<LeagueCircleIcon> circleIcons = new ArrayList<>();
    /**
     * Optional; without it open neither grows to the screen size nor scrolls.
     */
    private ScrollView scrollView;
    /**
     * When true, opening makes the list at least as tall as the scroll view minus the title row,
     * and that fixed height is kept; when false, the list returns to wrap-content at its natural
     * height once opened.
     */
    private boolean expandToScreenSize = true;
    private boolean isOpened = false;
    /**
     * True from the start to the end of an open or close animation; the title's click handler
     * ignores taps while it is set.
     */
    private boolean isAnimating = false;

    public LeagueExpandableView(Context context) {
        super(context);
    }

    public LeagueExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeagueExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {
                    return;
                }
                if (isOpened) {
                    close();
                } else {
                    open();
                }
            }
        });
    }

    /**
     * Rebuilds the list for the given league. Rows are numbered from 1 in the order of
     * getTopUsers, and the row whose id equals the league's own user is set in bold. Old rows and
     * icons are removed first, so a repeated bind never piles up rows; an empty top-user list
     * leaves the container empty.
     */
    public void bind(int userPlacement, LeagueDTO league) {
        setVisibility(View.VISIBLE);
        leagueName.setText(league.getName());
        placement.setText(getResources().getString(R.string.LeagueExpandableView_placement, userPlacement));
        usersContainer.removeAllViews();
        circleIcons.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<UserDTO> topUsers = league.getTopUsers();
        for (int i = 0; i < topUsers.size(); i++) {
            UserDTO user = topUsers.get(i);
            View row = inflater.inflate(R.layout.view_league_row, usersContainer, false);
            ((TextView) row.findViewById(R.id.rowPlacement)).setText(String.valueOf(i + 1));
            TextView name = (TextView) row.findViewById(R.id.rowName);
            name.setText(user.getName());
            ((TextView) row.findViewById(R.id.rowPoints)).setText(String.valueOf(user.getPoints()));
            if (league.getUser() != null && league.getUser().getId() == user.getId()) {
                name.setTypeface(null, Typeface.BOLD);
            }
            LeagueCircleIcon circleIcon = (LeagueCircleIcon) row.findViewById(R.id.rowPicture);
            // A null language code is passed on as an empty string, together with the current open
            // state.
            circleIcon.bind(user.getProfileImageUrl(), user.getLanguageCode() != null ? user.getLanguageCode() : "", isOpened);
            circleIcons.add(circleIcon);
            usersContainer.addView(row);
        }
        // Matches the list's visibility to the open state, so a rebind while open keeps the rows
        // shown and one while closed keeps them hidden.
        usersContainer.setVisibility(isOpened ? View.VISIBLE : View.GONE);
    }

    public void hideBind() {
        setVisibility(View.GONE);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setExpandToScreenSize(boolean expandToScreenSize) {
        this.expandToScreenSize = expandToScreenSize;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    /**
     * Called at the end of open; close hides the same flags again when it ends.
     */
    public void setFlagsVisible() {
        for (LeagueCircleIcon circleIcon : circleIcons) {
            circleIcon.setSmallCircleIconVisible(true);
        }
    }

    /**
     * Expands the list. The container is made visible and measured first, so its natural height is
     * known before the height animator starts from 0.
     */
    private void open() {
        usersContainer.setVisibility(View.VISIBLE);
        // Width is fixed to this view's width and height is left unspecified, which gives the
        // height all rows need at that width; this view must already be laid out, or the width
        // used is 0.
        usersContainer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        int targetHeight = usersContainer.getMeasuredHeight();
        if (expandToScreenSize && scrollView != null) {
            // Example: rows needing 400 px, a scroll view 1200 px high and a title 100 px high
            // give max(400, 1100) = 1100, so the open list fills the space below the title.
            targetHeight = Math.max(targetHeight, scrollView.getHeight() - titleContainer.getHeight());
        }
        List<Animator> animators = new ArrayList<>();
        animators.add(heightAnimator(0, targetHeight));
        animators.add(ObjectAnimator.ofFloat(arrow, "rotation", 0, 90));
        if (scrollView != null) {
            // Given a single value, the animator starts from the current scrollY and ends at this
            // view's y position in its parent.
            animators.add(ObjectAnimator.ofInt(scrollView, "scrollY", (int) getY()));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(TOGGLE_ANIM_TIME);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // The state flips only once all animators finish; the flags are shown after the
                // rows have grown, not during.
                isOpened = true;
                setFlagsVisible();
            }
        });
        set.start();
    }

    private void close() {
        AnimatorSet set = new AnimatorSet();
        // Shrinks from the list's current laid-out height to 0, whatever height open left it at,
        // and turns the arrow back to 0 degrees.
        set.playTogether(heightAnimator(usersContainer.getHeight(), 0), ObjectAnimator.ofFloat(arrow, "rotation", 90, 0));
        set.setDuration(TOGGLE_ANIM_TIME);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                isOpened = false;
                // Hidden only after the height reaches 0, so the shrinking stays visible; the
                // flags of every row are hidden as well.
                usersContainer.setVisibility(View.GONE);
                for (LeagueCircleIcon circleIcon : circleIcons) {
                    circleIcon.setSmallCircleIconVisible(false);
                }
            }
        });
        set.start();
    }

    /**
     * Builds an animator that writes each frame's value into the list's layout height and
     * reapplies the params to request a new layout. The params object is the one the view holds,
     * so the final height stays after the animation.
     */
    private ValueAnimator heightAnimator(int from, int to) {
        final ViewGroup.LayoutParams params = usersContainer.getLayoutParams();
        // Only an opening with expandToScreenSize off hands the height back to wrap-content at the
        // end; a close keeps the height at 0, and a screen-size open keeps its fixed target.
        final boolean toWrapContent = to > 0 && !expandToScreenSize;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                usersContainer.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (toWrapContent) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    usersContainer.setLayoutParams(params);
                }
            }
        });
        return animator;
    }
}
