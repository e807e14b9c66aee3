/*
 * Shows a character picture and name chosen by RatingType, and fades the whole view in and out.
 * bind only sets the picture and name. showRating and hideRating change visibility and alpha and
 * cancel any fade still running, so the latest call decides the end state.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The character who talks the user through the island tutorial: her picture and name.
 */
@EViewGroup(R.layout.view_user_rating)
public class UserRatingView extends LinearLayout {

    /**
     * Duration in milliseconds of both the fade-in and the fade-out.
     */
    private static final int ANIM_TIME = 300;

    @ViewById
    ImageView character;

    @ViewById
    TextView characterName;

    public UserRatingView(Context context) {
        super(context);
    }

    public UserRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(RatingType ratingType) {
        character.setImageResource(ratingType.getDrawableId());
        characterName.setText(ratingType.getNameId());
    }

    public void showRating() {
        animate().cancel();
        // A hidden view starts from full transparency so it fades in. A view that is already
        // visible fades from its current alpha, for example from 0.4 if a fade-out was cut short.
        if (getVisibility() != View.VISIBLE) {
            setAlpha(0f);
            setVisibility(View.VISIBLE);
        }
        animate().alpha(1f).setDuration(ANIM_TIME).start();
    }

    public void hideRating() {
        // The no-argument form hides the view at once, without a fade.
        hideRating(false);
    }

    /**
     * Fades out when animated, otherwise hides at once.
     */
    public void hideRating(boolean animated) {
        animate().cancel();
        if (animated) {
            animate().alpha(0f).setDuration(ANIM_TIME).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // GONE is set only when the fade ends, so the view keeps its layout space
                    // until then.
                    setVisibility(View.GONE);
                }
            }).start();
        } else {
            // Alpha is reset as well as visibility, so after either kind of hide the view is fully
            // transparent.
            setAlpha(0f);
            setVisibility(View.GONE);
        }
    }

    /**
     * Each constant pairs a drawable with a string resource, and bind reads both.
     */
    public enum RatingType {
        KATE(R.drawable.user_rating_kate, R.string.UserRatingView_kate),
        ANDREA(R.drawable.user_rating_andrea, R.string.UserRatingView_andrea);

        private final int drawableId;
        private final int nameId;

        RatingType(int drawableId, int nameId) {
            this.drawableId = drawableId;
            this.nameId = nameId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getNameId() {
            return nameId;
        }
    }
}
