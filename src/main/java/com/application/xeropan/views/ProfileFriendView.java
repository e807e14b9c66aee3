/*
 * A friend card that shows a circular avatar with a level badge, a name and two expression counts,
 * all sized from the width carried by its ProfileFriendVM. bind stores the model and applies it
 * only after init has flagged the injected views as ready, and init replays a model that was bound
 * earlier.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFriendVM;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_friend)
public class ProfileFriendView extends ProfileFriendBaseView {

    @ViewById
    PercentRelativeLayout root;

    @ViewById
    ProfileFriendCircleIcon userImage;

    @ViewById
    AutofitTextView activeExpression;

    @ViewById
    AutofitTextView passiveExpression;

    @ViewById
    ImageView activeVocabImage;

    @ViewById
    ImageView passiveVocabImage;

    @ViewById
    TextView userInfo;

    private ProfileFriendVM profileFriendVM;

    /**
     * True once init has run; before that the view fields may be null.
     */
    private boolean isAfterViews = false;

    public ProfileFriendView(Context context) {
        super(context);
    }

    public ProfileFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileFriendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    void init() {
        isAfterViews = true;
        if(profileFriendVM != null) {
            bind(profileFriendVM);
        }
    }

    /**
     * The model is dereferenced as soon as the views are ready, so it must not be null.
     */
    public void bind(final ProfileFriendVM profileFriendVM) {
        this.profileFriendVM = profileFriendVM;

        if(isAfterViews) {
            // Mock entries are drawn at 70% opacity; real ones are reset to full opacity because
            // the same view may be rebound.
            if(profileFriendVM.isMock()) {
                root.setAlpha(0.7f);
            } else {
                root.setAlpha(1f);
            }

            // Every size below derives from this one width. Example: a width of 300 makes each
            // vocabulary icon 50 by 50 (integer division by 6), and the avatar becomes a square of
            // 300 minus the gap_x_normal dimension in pixels.
            int width = profileFriendVM.getWidth();
            root.getLayoutParams().width = width;

            userImage.bind(profileFriendVM.getProfileImage(), profileFriendVM.getLevel());

            // The cast truncates the fractional pixel value left after subtracting the dimension.
            userImage.getLayoutParams().height = (int)(width - getResources().getDimension(R.dimen.gap_x_normal));
            userImage.getLayoutParams().width = (int)(width - getResources().getDimension(R.dimen.gap_x_normal));

            activeVocabImage.getLayoutParams().width = width / 6;
            activeVocabImage.getLayoutParams().height = width / 6;

            passiveVocabImage.getLayoutParams().width = width / 6;
            passiveVocabImage.getLayoutParams().height = width / 6;

            activeVocabImage.requestLayout();
            passiveVocabImage.requestLayout();

            userInfo.setText(profileFriendVM.getName());
            activeExpression.setText(String.valueOf(profileFriendVM.getActiveExpressionCount()));
            passiveExpression.setText(String.valueOf(profileFriendVM.getPassiveExpressionCount()));
        }

    }
}
