/*
 * A tile with an add-friend image and a coin label, sized from a single width and pulsing whenever
 * it is made visible. init runs after the children are bound: it styles the label, marks the view
 * ready and registers the view as its own visibility listener. From then on each setVisibility
 * reaches onChange, which starts the pulse when the new state is VISIBLE. bind resizes the tile,
 * image and coin, but only once the views exist.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.presentation.OnVisibilityChange;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_add_friend)
public class ProfileAddFriendView extends ProfileFriendBaseView implements OnVisibilityChange {
    @ViewById
    LinearLayout root;
    @ViewById
    ImageView coinImage;
    @ViewById
    TextView text;
    @ViewById
    ImageView addFriendImage;

    private int width;

    private boolean isAfterViews = false;

    private OnVisibilityChange onVisibilityChange;

    public ProfileAddFriendView(Context context) {
        super(context);
    }

    public ProfileAddFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileAddFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileAddFriendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    void init() {
        isAfterViews = true;
        setOnVisibilityChange(this);
        // Only the first character is enlarged, by 10%. The string must be at least one character
        // long, or setSpan throws an IndexOutOfBoundsException.
        Spannable spannedText = new SpannableString(getResources().getString(R.string.ProfileFriendsFragment_plus_coin_value));
        spannedText.setSpan(new RelativeSizeSpan(1.1f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannedText);
    }

    public void bind(int width) {
        // The width is always stored, but the sizes are applied only after init. A call made
        // earlier is not replayed, because init never reads width.
        this.width = width;
        if (isAfterViews) {
            root.getLayoutParams().width = width;
            // The image is square: the width minus gap_x_normal. For example, width 200 with a 16
            // px gap gives 184 by 184.
            addFriendImage.getLayoutParams().width = (int) (width - getResources().getDimension(R.dimen.gap_x_normal));
            addFriendImage.getLayoutParams().height = (int) (width - getResources().getDimension(R.dimen.gap_x_normal));
            // The coin is a fifth of the width using integer division, so width 203 gives 40 by
            // 40.
            coinImage.getLayoutParams().width = width / 5;
            coinImage.getLayoutParams().height = width / 5;
            // requestLayout also marks coinImage's parents for layout. The re-measure that follows
            // picks up the new root and addFriendImage sizes as well.
            coinImage.requestLayout();
        }
    }

    public void startPulseAnim() {
        // Before init the image is not bound, so the call does nothing.
        if (isAfterViews) {
            Animation pulseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.add_friend_image_pulse);
            addFriendImage.startAnimation(pulseAnim);
        }
    }

    public void stopPulseAnim() {
        // This has no isAfterViews guard, so it requires the view to be inflated already.
        addFriendImage.clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // super has already applied the change, so getVisibility() here equals visibility and both
        // arguments carry the new state. The null check covers calls made before init assigns the
        // listener.
        super.setVisibility(visibility);
        if (onVisibilityChange != null) {
            onVisibilityChange.onChange(this, getVisibility(), visibility);
        }
    }

    public void setOnVisibilityChange(OnVisibilityChange onVisibilityChange) {
        this.onVisibilityChange = onVisibilityChange;
    }

    @Override
    public void onChange(ProfileAddFriendView view, int currentVisibility, int visibility) {
        // The pulse restarts on every change to VISIBLE, even if the view was already visible.
        // Hiding the tile does not stop the pulse here; only stopPulseAnim does.
        if (view.getVisibility() == VISIBLE) {
            view.startPulseAnim();
        }
    }
}
