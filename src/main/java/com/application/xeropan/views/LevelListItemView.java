/*
 * Renders one row of a level list from a MapFallbackItemVM: island title and age texts looked up
 * by island id, a points line with maximum and current stars, an icon chosen by availability, and
 * connector lines hidden at the list's ends. bind fills the views and then builds a fresh entrance
 * animation, so anim and clearAnim work only after a bind. The animation fades the title and name,
 * pops in the single star and scales the icon up from 0.6.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.fallback.models.MapFallbackItemVM;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_level_list_item)
public class LevelListItemView extends LinearLayout {

    @ViewById
    TextView levelTitle;

    @ViewById
    TextView levelName;

    @ViewById
    TextView levelPoint;

    @ViewById
    ImageView icon;

    @ViewById
    RelativeLayout root;

    @ViewById
    View afterLine;

    @ViewById
    View beforeLine;

    @ViewById
    ImageView star1;

    @ViewById
    LinearLayout starsContainer;

    @ViewById
    LinearLayout levelNameContainer;

    MapFallbackItemVM level;


    public LevelListItemView(Context context) {
        super(context);
    }

    public void bind(int position, MapFallbackItemVM level, int listSize, Bitmap availableBitmap, Bitmap unavailableBitmap) {

        this.level = level;

        // The last row hides the line below it; other rows show it and clear root's padding.
        // Example: with listSize 4, only position 3 hides afterLine.
        if (position == listSize - 1) {
            afterLine.setVisibility(View.INVISIBLE);
        } else {
            afterLine.setVisibility(View.VISIBLE);
            root.setPadding(0, 0, 0, 0);
        }

        // Both bitmaps come from the caller; availability picks which one this row shows.
        if (this.level.isAvailable()) {
            icon.setImageBitmap(availableBitmap);
        } else {
            icon.setImageBitmap(unavailableBitmap);
        }

        // The string resource is found by name through UiUtils; for example, island id 3 looks up
        // mapName_island_3 and mapAge_island_3, so each island id in use needs matching entries.
        levelTitle.setText(getResources().getString(UiUtils.getStringResName(getContext(), "mapName_island_" + level.getIslandId())));
        levelName.setText(getResources().getString(UiUtils.getStringResName(getContext(), "mapAge_island_" + level.getIslandId())));
        // Reuses the grammarPoints format, passing maximum stars before current stars.
        levelPoint.setText(getResources().getString(R.string.grammarPoints, level.getMapIsland().getMaxStars(), level.getMapIsland().getCurrentStars()));

        if (position == 0) {
            beforeLine.setVisibility(View.INVISIBLE);
        } else {
            beforeLine.setVisibility(View.VISIBLE);
        }

        initAnim();

    }

    public void anim() {
        animatorSet.start();
    }

    /**
     * Like anim, requires a prior bind; cancel leaves the views at their current alpha and scale.
     */
    public synchronized void clearAnim() {
        animatorSet.cancel();
    }

    AnimatorSet animatorSet;

    /**
     * The title, name and star1 animations start together with the icon scale; the star takes 200
     * ms and the rest 500 ms, with overshoot on the star and icon.
     */
    public void initAnim() {
        animatorSet = new AnimatorSet();

        ObjectAnimator textAnim = ObjectAnimator.ofFloat(levelTitle, "alpha", 0f, 1F).setDuration(500);
        textAnim.setInterpolator(new LinearInterpolator());

        ObjectAnimator textAnim2 = ObjectAnimator.ofFloat(levelName, "alpha", 0f, 1F).setDuration(500);
        textAnim2.setInterpolator(new LinearInterpolator());

        ObjectAnimator textAnim3 = ObjectAnimator.ofFloat(levelPoint, "alpha", 0f, 1F).setDuration(500);
        textAnim3.setInterpolator(new LinearInterpolator());

        ObjectAnimator iconAnimX = ObjectAnimator.ofFloat(icon, "scaleX", 0.6F, 1F).setDuration(500);
        iconAnimX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator iconAnimY = ObjectAnimator.ofFloat(icon, "scaleY", 0.6F, 1F).setDuration(500);
        iconAnimY.setInterpolator(new OvershootInterpolator());

        ObjectAnimator ratingAnim1X = ObjectAnimator.ofFloat(star1, "scaleX", 0F, 1F).setDuration(200);
        ratingAnim1X.setInterpolator(new OvershootInterpolator());

        ObjectAnimator ratingAnim1Y = ObjectAnimator.ofFloat(star1, "scaleY", 0F, 1F).setDuration(200);
        ratingAnim1Y.setInterpolator(new OvershootInterpolator());

        animatorSet.playTogether(textAnim, textAnim2, ratingAnim1X, ratingAnim1Y);

        animatorSet.play(iconAnimX).with(iconAnimY);

        // Resets start values when the set starts, so a rerun begins from hidden text, a 0.6-scale
        // icon and a hidden star.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                levelTitle.setAlpha(0);
                levelName.setAlpha(0);

                icon.setScaleX(0.6F);
                icon.setScaleY(0.6F);

                star1.setScaleX(0);
                star1.setScaleY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    private int getColorForPosition(PaymentStatus status) {

        // Starts from the inactive color; a branch below replaces it only when the status equals
        // the compared constant.
        int colorRes = R.color.lessonColorInactive;

        if (status.equals(IsAvailable.AVAILABLE)) {
            colorRes = R.color.lessonColor1;
        } else if (status.equals(IsAvailable.UNAVAILABLE)) {
            colorRes = R.color.lessonColor2;
        }

        return getResources().getColor(colorRes);
    }


    private enum IsAvailable {
        AVAILABLE,
        UNAVAILABLE
    }
}
