package com.application.xeropan.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ProfileFriendCircleIcon;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The friends' results at a lesson: one row per friend with picture, level, name and, unless
 * hidden, the friend's stars. A bind may come before the views exist; it is kept and replayed from
 * init.
 */
@EFragment(R.layout.fragment_friend_list)
public class FriendListFragment extends Fragment {

    /**
     * Mock friends fill the list while the user has none; they are drawn faded.
     */
    private static final float MOCK_ALPHA = 0.7f;

    @ViewById
    LinearLayout friendContainer;

    private List<FriendDTO> friends;
    private boolean hideStars;
    private boolean isAfterViews = false;

    @AfterViews
    void init() {
        isAfterViews = true;
        if (friends != null) {
            bind(friends, hideStars);
        }
    }

    public void bind(List<FriendDTO> friends, boolean hideStars) {
        this.friends = friends;
        this.hideStars = hideStars;
        if (isAfterViews) {
            friendContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (FriendDTO friend : friends) {
                View row = inflater.inflate(R.layout.view_friend_list_item, friendContainer, false);
                ((ProfileFriendCircleIcon) row.findViewById(R.id.friendImage)).bind(friend.getProfileImageUrl(), friend.getLevelNumber());
                ((TextView) row.findViewById(R.id.friendName)).setText(friend.getName());
                View stars = row.findViewById(R.id.friendStars);
                if (hideStars) {
                    stars.setVisibility(View.GONE);
                } else {
                    stars.setVisibility(View.VISIBLE);
                    UiUtils.setupStars(getContext(), (ImageView) row.findViewById(R.id.star1), (ImageView) row.findViewById(R.id.star2),
                            (ImageView) row.findViewById(R.id.star3), friend.getBestResult());
                }
                row.setAlpha(friend.isMock() ? MOCK_ALPHA : 1f);
                friendContainer.addView(row);
            }
        }
    }
}
