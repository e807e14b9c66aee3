/*
 * Shows a user's friends as a horizontal RecyclerView of ProfileFriendVM items and handles taps on
 * them. bind can be called before or after the views exist: the friends list is always stored, and
 * the adapter is built only once init has set isAfterViews and the display size, with init calling
 * bind itself if friends arrived earlier. Tapping a ProfileAddFriendView opens the contact list,
 * and tapping any other item that is not a mock friend opens a bottom info bar. That bar either
 * removes the friend through WebServerService and rebuilds the list from the server reply, or
 * opens that friend's profile.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;

import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.FriendProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.ProfileFriendRecyclerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.BottomInfoBarVM;
import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.utils.BottomInfoBarHelper;
import com.application.xeropan.views.ProfileAddFriendView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_profile_friends)
public class ProfileFriendsFragment extends Fragment {


    @ViewById
    RecyclerView friendRecyclerView;

    @Bean
    public BottomInfoBarHelper bottomInfoBarHelper;

    @Bean
    WebServerService webServerService;

    private int displayWidth;
    private int displayHeight;
    private List<UserDTO> friends;
    private ProfileFriendRecyclerAdapter adapter;
    /**
     * Set only in init; while false, bind stores the list without touching the views or the
     * adapter.
     */
    private boolean isAfterViews;

    public ProfileFriendsFragment(){
        isAfterViews = false;
    }

    public void bind(List<UserDTO> friends){
        this.friends = friends;
        // Each bound call creates a fresh layout manager and adapter, so the list shows only the
        // given friends.
        if(isAfterViews){

            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            adapter = new ProfileFriendRecyclerAdapter(getContext());
            friendRecyclerView.setLayoutManager(manager);
            friendRecyclerView.setAdapter(adapter);
            // Add-friend items pulse only while attached to the window; the animation is stopped
            // when RecyclerView detaches them, e.g. when scrolled off screen.
            friendRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (view instanceof ProfileAddFriendView) {
                        ((ProfileAddFriendView) view).startPulseAnim();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (view instanceof ProfileAddFriendView) {
                        ((ProfileAddFriendView) view).stopPulseAnim();
                    }
                }
            });
            createVM(friends);
        }
    }

    /**
     * Needs adapter to be set, so it is only valid after bind has run in the after-views state; an
     * empty list adds no items.
     */
    public void createVM(List<UserDTO> friends){
        for (UserDTO friend: friends) {
            // Image width is 22.2% of the display width, truncated to an int; e.g. a 1080 px wide
            // display gives 1080 * 0.222 = 239.76, so 239.
            int imageWidth = (int)(displayWidth * 0.222);
            ProfileFriendVM v = new ProfileFriendVM(friend.getId(), friend.getName(), friend.getProfileImageUrl(), friend.getLevelNumber(), friend.getPoints(), friend.getActiveExpressionsCount(), friend.getPassiveExpressionsCount(), friend.isMock(), imageWidth);
            adapter.add(v);
        }
    }

    @AfterViews
    void init(){
        // Set before bind is called below so that bind takes its view-building path.
        isAfterViews = true;
        // Casting getContext to XActivity requires the fragment to be hosted by an XActivity; the
        // display size read here feeds the image width in createVM.
        Display display = ((XActivity)getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        bottomInfoBarHelper = new BottomInfoBarHelper();
        displayWidth = size.x;
        displayHeight = size.y;

        setListener();
        // Friends passed to bind before the views existed are bound now.
        if(friends != null){
            bind(friends);
        }
    }

    public void setListener(){
        friendRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position is shifted down by one before indexing the adapter
                        // and the friends list; e.g. a tap at position 3 uses item 2.
                        int realPosition = position -1;
                        if(view instanceof ProfileAddFriendView){
                            ContactListActivity_.intent(ProfileFriendsFragment.this)
                                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .showProfileIsAllowed(true)
                                    .start();
                        } else if(adapter.size() > 0 && !((ProfileFriendVM) adapter.getItem(realPosition)).isMock()) {
                            BottomInfoBarVM vm = new BottomInfoBarVM("show_profile",
                                    getResources().getString(R.string.ProfileFriendsFragment_show_friend_profile_text),
                                    "remove_friend",
                                    getResources().getString(R.string.ProfileFriendsFragment_info_bar_text));
                            bottomInfoBarHelper.showInfoBar(vm, getContext(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The friend to remove is taken from the friends field at tap
                                    // time, which success below replaces, so later taps index into
                                    // the list the server returned.
                                    webServerService.removeFriend(friends.get(realPosition).getId(), new Callback<ProfileFriendsDTO>() {
                                        @Override
                                        public void success(ProfileFriendsDTO profileFriendsDTO, Response response) {
                                            // On success the list is rebuilt from the server's
                                            // reply instead of removing one item locally, so the
                                            // adapter matches the server's current friends.
                                            adapter.clear();
                                            createVM(profileFriendsDTO.getFriends());
                                            friends = profileFriendsDTO.getFriends();
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            ((XActivity)getContext()).getErrorHandler().failure(getContext(), error, null);
                                        }
                                    });
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                // Opens the profile of the friend at the shifted position, reading
                                // the id from the adapter item.
                                FriendProfileActivity_.intent(getContext())
                                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .userId(((ProfileFriendVM) adapter.getItem(realPosition)).getId())
                                        .start();
                                }
                            });
                        }
                    }

                    @Override
                    public void onItemTapped(View view, int position) {

                    }

                    @Override
                    public void onItemReleased(View view, int position) {

                    }
                }));
    }

}
