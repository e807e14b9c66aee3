/*
 * Shows a scrollable list of invite candidates, which are student partner rows and contact rows,
 * using a StudentGroupRecyclerAdapter built in init. bindInviteFriends caches the list, follow
 * controller and two flags in fields, and writes them into the adapter only once isAfterViews is
 * set. Other methods act on adapter rows in place: they mark contacts invited, swap one row's
 * invited state or stop the header row's timer. As the InfoCloseController, it switches list
 * scrolling off and on and lays a transparent overlay over root in between.
 */
package com.application.xeropan.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.adapters.StudentGroupRecyclerAdapter;
import com.application.xeropan.models.BaseStudentPartnerVM;
import com.application.xeropan.models.ContactListItemVM;
import com.application.xeropan.models.StudentPartnerItemVM;
import com.application.xeropan.presentation.ContactListDividerItemDecoration;
import com.application.xeropan.presentation.FollowController;
import com.application.xeropan.presentation.InfoCloseController;
import com.application.xeropan.utils.CustomLinearLayoutManager;
import com.application.xeropan.views.ContactListHeaderView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_student_group)
public class StudentGroupFragment extends Fragment implements InfoCloseController {

    /**
     * Set at the start of init. Until then bindInviteFriends only caches its arguments, because
     * the adapter has not been created.
     */
    private boolean isAfterViews = false;

    @ViewById
    RecyclerView inviteFriendsRecycler;

    @ViewById
    FrameLayout root;

    private List<BaseStudentPartnerVM> inviteFriends;
    private FollowController followController;

    private StudentGroupRecyclerAdapter inviteAdapter;

    /**
     * Cached copies of the last bind arguments. init also passes isInvitedAllContacts to the
     * adapter it creates.
     */
    private boolean isInvitedAllContacts = false, contactPermissionAllowed;
    /**
     * Kept so the two InfoCloseController callbacks can toggle scrolling. It is null before init,
     * which is why both callbacks check it.
     */
    private CustomLinearLayoutManager inviteLayoutManager;
    /**
     * Overlay that disableRecyclerViewScroll adds and enableRecyclerViewScroll removes, so the two
     * calls are meant to come in pairs.
     */
    private LinearLayout scrollIgnoreView;

    @AfterViews
    void init() {

        isAfterViews = true;

        if (inviteFriends != null && followController != null) {
            bindInviteFriends(inviteFriends, isInvitedAllContacts, followController, contactPermissionAllowed);
        }

        inviteLayoutManager = new CustomLinearLayoutManager(getContext());
        inviteFriendsRecycler.setLayoutManager(inviteLayoutManager);

        // The adapter gets this fragment as its InfoCloseController, the role that
        // disableRecyclerViewScroll and enableRecyclerViewScroll fill below.
        inviteAdapter = new StudentGroupRecyclerAdapter(getContext(), followController, this);
        inviteFriendsRecycler.setAdapter(inviteAdapter);
        inviteAdapter.setInvitedAllContacts(isInvitedAllContacts);
        inviteFriendsRecycler.addItemDecoration(new ContactListDividerItemDecoration(getContext()));
        inviteFriendsRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Runs on every attach, so a header row starts pulsing again each time it comes
                // back into view. Detaching does nothing.
                if (view instanceof ContactListHeaderView) {
                    ((ContactListHeaderView) view).startPulse();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    @UiThread
    public void bindInviteFriends(List<BaseStudentPartnerVM> inviteFriends, boolean isInvitedAllContacts, FollowController followController, boolean contactPermissionAllowed) {
        this.inviteFriends = inviteFriends;
        this.followController = followController;
        this.isInvitedAllContacts = isInvitedAllContacts;
        this.contactPermissionAllowed = contactPermissionAllowed;

        // The adapter contents are replaced outright by a clear followed by addAll, then the
        // controller and flags are set, so rows from an earlier bind never stay mixed in.
        if (isAfterViews) {
            inviteAdapter.clear();
            inviteAdapter.addAll(inviteFriends);
            inviteAdapter.setFollowController(followController);
            inviteAdapter.setInvitedAllContacts(isInvitedAllContacts);
            inviteAdapter.setContactPermissionAllowed(contactPermissionAllowed);
        }
    }

    /**
     * The flag goes to the adapter, while every ContactListItemVM row is set invited true whatever
     * the flag is. StudentPartnerItemVM rows are left alone. This needs init to have created the
     * adapter.
     */
    public void setInvitedAllContacts(boolean isInvitedAllContacts) {
        this.isInvitedAllContacts = isInvitedAllContacts;

        inviteAdapter.setInvitedAllContacts(isInvitedAllContacts);

        for (int i = 0; i < inviteAdapter.size(); i++) {

            BaseStudentPartnerVM item = inviteAdapter.getItem(i);

            if (item instanceof ContactListItemVM) {
                ((ContactListItemVM) item).setInvited(true);
            }

            inviteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The row is not mutated. A new view model copies every field except invited and is handed to
     * updateItem. Example: position 3 holds a contact with invited false, and a call with true
     * stores a new ContactListItemVM with the same id, names, email, phone and image stream but
     * invited true. Rows of any other type are ignored.
     */
    public void updateItemState(int position, boolean invited) {
        if (inviteAdapter.getItem(position) instanceof StudentPartnerItemVM) {

            StudentPartnerItemVM studentPartnerItemVM = (StudentPartnerItemVM) inviteAdapter.getItem(position);
            StudentPartnerItemVM updatedItem = new StudentPartnerItemVM(studentPartnerItemVM.getId(),
                    studentPartnerItemVM.getName(),
                    studentPartnerItemVM.getProfileImageUrl(),
                    studentPartnerItemVM.getLevel(),
                    studentPartnerItemVM.getActiveVocab(),
                    studentPartnerItemVM.getPassiveVocab(),
                    invited);

            inviteAdapter.updateItem(position, updatedItem);
        } else if (inviteAdapter.getItem(position) instanceof ContactListItemVM) {
            ContactListItemVM contactListItemVM = (ContactListItemVM) inviteAdapter.getItem(position);
            ContactListItemVM updatedItem = new ContactListItemVM(contactListItemVM.getId(),
                    contactListItemVM.getFirstName(),
                    contactListItemVM.getLastName(),
                    contactListItemVM.getEmail(),
                    contactListItemVM.getPhoneNumber(),
                    contactListItemVM.getImageInputStream(),
                    invited);

            inviteAdapter.updateItem(position, updatedItem);
        }
    }

    public void cancelTimer() {
        // Only adapter position 0 is checked. findViewHolderForAdapterPosition returns null when
        // that row is not laid out, for instance after scrolling away, and then no timer is
        // cancelled.
        if (inviteFriendsRecycler.findViewHolderForAdapterPosition(0) != null && inviteFriendsRecycler.findViewHolderForAdapterPosition(0).itemView instanceof ContactListHeaderView) {
            ((ContactListHeaderView) inviteFriendsRecycler.findViewHolderForAdapterPosition(0).itemView).cancelTimer();
        }
    }

    @Override
    public void disableRecyclerViewScroll() {
        if (inviteLayoutManager != null) {
            inviteLayoutManager.setScrollEnabled(false);
            // A transparent match-parent LinearLayout is stacked on top of root while scrolling is
            // off. The reference is kept so enableRecyclerViewScroll removes this same view.
            scrollIgnoreView = new LinearLayout(getContext());
            scrollIgnoreView.setOrientation(LinearLayout.VERTICAL);
            scrollIgnoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            scrollIgnoreView.setBackgroundColor(getResources().getColor(R.color.transparent));
            root.addView(scrollIgnoreView);
        }
    }

    @Override
    public void enableRecyclerViewScroll() {
        if (inviteLayoutManager != null)
            inviteLayoutManager.setScrollEnabled(true);

        // Besides re-enabling scrolling, this marks the adapter's info container hidden and takes
        // the overlay off root.
        inviteAdapter.setInfoContainerIsHidden(true);
        root.removeView(scrollIgnoreView);
    }
}
