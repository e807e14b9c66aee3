/*
 * Shows friend results beneath a header whose text depends on who the friends are. Callers may
 * call bind before the views exist: bind caches its arguments and init replays them once
 * screenHeight is known. Once views exist, a FriendListFragment child is added a single time under
 * FRAGMENT_TAG, the add-friend button is bound and sized, and controlHeaderText chooses the
 * header. Later list changes go through refresh, which rebinds the existing child and re-runs
 * controlHeaderText.
 */
package com.application.xeropan.fragments;

import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.views.InviteFriendButtonView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_student_group_result)
public class StudentGroupResultFragment extends Fragment {

    @ViewById
    AutofitTextView title, description;

    @ViewById
    LinearLayout titleContainer;

    /**
     * Tag of the child FriendListFragment, used both to add it and to look it up in refresh and
     * isFriendListFragmentAdded.
     */
    private final String FRAGMENT_TAG = "FRAGMENT_TAG";

    @ViewById
    InviteFriendButtonView addFriendButton;

    private List<FriendDTO> friends;

    private boolean hideStars;
    private boolean hideAdditionalHeader;

    private boolean isAfterViews = false;
    /**
     * Display height in pixels. init reads it before replaying a deferred bind, because bind sizes
     * the button from it.
     */
    private int screenHeight;

    @AfterViews
    void init() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((XActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        isAfterViews = true;
        if (friends != null) bind(friends, hideStars, hideAdditionalHeader);
    }

    public void bind(List<FriendDTO> friends, boolean hideStars, boolean hideAdditionalHeader) {
        this.hideStars = hideStars;
        this.friends = friends;
        this.hideAdditionalHeader = hideAdditionalHeader;

        if (isAfterViews) {
            // The tag check means the child list is added only once. Repeat binds only rebind the
            // button and the header, and the child's data is updated through refresh.
            if (!isFriendListFragmentAdded()) {
                FriendListFragment friendListFragment = FriendListFragment_
                        .builder()
                        .build();
                // commitAllowingStateLoss lets the add go ahead even after the host's state has
                // been saved. The new instance is bound directly afterwards, since the transaction
                // itself runs later.
                getChildFragmentManager().beginTransaction().add(R.id.fragmentHolder, friendListFragment, FRAGMENT_TAG).commitAllowingStateLoss();
                friendListFragment.bind(friends, hideStars);
            }

            addFriendButton.bind(getResources().getDrawable(R.drawable.tanulotarsak_hozzaadasa1),
                    getResources().getString(R.string.InviteFriendButtonView_add_friend),
                    InviteFriendButtonView.ButtonLeftIconType.ADD_FRIEND,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContactListActivity_.intent(getContext()).showProfileIsAllowed(true).start();
                        }
                    });

            // The button height is 8% of the screen height, truncated: a 1920 px screen gives 153
            // px.
            addFriendButton.getLayoutParams().height = (int) (screenHeight * 0.08F);

            controlHeaderText();
        }
    }

    /**
     * The branches are checked in priority order. If every friend is mock, including an empty
     * list, the no-friend title and text are shown. Otherwise hideAdditionalHeader hides the
     * header, otherwise nobody having solved shows the be-the-first title with the description
     * hidden, and otherwise the header is hidden.
     */
    public void controlHeaderText() {

        if (isAllFriendMock()) {
            titleContainer.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.StudentGroupResultFragment_no_friend_title));
            description.setVisibility(View.VISIBLE);
            description.setText(getResources().getString(R.string.StudentGroupResultFragment_no_friend_text));
        } else if (hideAdditionalHeader) {
            titleContainer.setVisibility(View.GONE);
        } else if (isNobodySolved()) {
            titleContainer.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.StudentGroupResultFragment_be_the_first));
            description.setVisibility(View.GONE);

        } else {
            titleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This compares the mock count with the list size, so an empty list counts as all mock (0 ==
     * 0). friends must already be set.
     */
    public boolean isAllFriendMock() {
        int numberOfMockFriends = 0;

        for (FriendDTO friend : friends) {
            if (friend.isMock()) numberOfMockFriends++;
        }

        return (numberOfMockFriends == friends.size());
    }

    /**
     * Mock friends are skipped. It returns false at the first real friend whose bestResult is not
     * 0, and true when there are no real friends at all.
     */
    public boolean isNobodySolved() {
        boolean isNobodySolved = true;

        for (FriendDTO friend : friends) {
            if (!friend.isMock()) {
                if (friend.getBestResult() != 0) {
                    isNobodySolved = false;
                    return isNobodySolved;
                }
            }
        }
        return isNobodySolved;
    }

    public void refresh(List<FriendDTO> friends, boolean hideStars) {
        // Nothing happens until the child list exists. A null list becomes empty, which
        // controlHeaderText then treats as all mock.
        if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            if (friends == null) friends = new ArrayList<>();
            ((FriendListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG)).bind(friends, hideStars);
            this.friends = friends;
            controlHeaderText();
        }
    }

    public boolean isFriendListFragmentAdded() {
        return getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG)!= null;
    }
}
