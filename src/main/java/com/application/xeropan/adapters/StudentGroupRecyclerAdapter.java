/*
 * Builds the contact list from a header view at position 0 and a partner view for each stored
 * item. An item is typed as a partner when it is a StudentPartnerItemVM and as an invite
 * otherwise. Each change method refreshes what it touches: list changes redraw everything,
 * updateItem redraws the shifted row, and the invite and permission flags redraw the header. The
 * header gets a count of contact items, the flags and the info close controller. Each partner row
 * gets its index, its kind, whether it opens a section, and the follow controller.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.models.BaseStudentPartnerVM;
import com.application.xeropan.models.ContactListItemVM;
import com.application.xeropan.models.StudentPartnerItemVM;
import com.application.xeropan.presentation.FollowController;
import com.application.xeropan.presentation.InfoCloseController;
import com.application.xeropan.views.ContactListHeaderView;
import com.application.xeropan.views.ContactListHeaderView_;
import com.application.xeropan.views.StudentPartnerView;
import com.application.xeropan.views.StudentPartnerView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list: the invite header first, then the student partners and the phone contacts.
 * Item i of the adapter is shown at list position i + 1. The first row of each kind carries its
 * section header.
 */
public class StudentGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PARTNER = 1;

    private Context context;
    private FollowController followController;
    private InfoCloseController infoCloseController;
    private List<BaseStudentPartnerVM> items = new ArrayList<>();
    /**
     * These three flags reach the header only through onBindViewHolder.
     */
    private boolean isInvitedAllContacts = false;
    private boolean contactPermissionAllowed = false;
    private boolean infoContainerIsHidden = false;

    public StudentGroupRecyclerAdapter(Context context, FollowController followController, InfoCloseController infoCloseController) {
        this.context = context;
        this.followController = followController;
        this.infoCloseController = infoCloseController;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<BaseStudentPartnerVM> partners) {
        items.addAll(partners);
        notifyDataSetChanged();
    }

    public int size() {
        return items.size();
    }

    public BaseStudentPartnerVM getItem(int position) {
        return items.get(position);
    }

    public void updateItem(int position, BaseStudentPartnerVM item) {
        items.set(position, item);
        // The item index is shifted by one for the header: updating item 4 redraws list row 5.
        notifyItemChanged(position + 1);
    }

    /**
     * Every partner row is bound with the controller, so all rows are redrawn.
     */
    public void setFollowController(FollowController followController) {
        this.followController = followController;
        notifyDataSetChanged();
    }

    public void setInvitedAllContacts(boolean isInvitedAllContacts) {
        this.isInvitedAllContacts = isInvitedAllContacts;
        // Row 0 is always the header, so only it is redrawn.
        notifyItemChanged(0);
    }

    public void setContactPermissionAllowed(boolean contactPermissionAllowed) {
        this.contactPermissionAllowed = contactPermissionAllowed;
        notifyItemChanged(0);
    }

    /**
     * Doesn't notify; the header shows the new value only at its next bind.
     */
    public void setInfoContainerIsHidden(boolean infoContainerIsHidden) {
        this.infoContainerIsHidden = infoContainerIsHidden;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PARTNER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = ContactListHeaderView_.build(context);
        } else {
            view = StudentPartnerView_.build(context);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof ContactListHeaderView) {
            ContactListHeaderView header = (ContactListHeaderView) holder.itemView;
            // The counter counts only ContactListItemVM items, not every row.
            header.setFriendsCounter(getContactCount());
            header.bind(isInvitedAllContacts, infoCloseController, contactPermissionAllowed, infoContainerIsHidden);
        } else {
            // Undoes the header offset: list row 1 is item 0.
            int itemPosition = position - 1;
            BaseStudentPartnerVM item = items.get(itemPosition);
            ((StudentPartnerView) holder.itemView).bind(itemPosition, getType(item), getSectionType(itemPosition), item, followController);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Anything that isn't a StudentPartnerItemVM, contacts included, counts as an invite.
     */
    private StudentPartnerView.StudentPartnerType getType(BaseStudentPartnerVM item) {
        return item instanceof StudentPartnerItemVM ? StudentPartnerView.StudentPartnerType.PARTNER : StudentPartnerView.StudentPartnerType.INVITE;
    }

    /**
     * The first row of a kind opens its section.
     */
    private StudentPartnerView.SectionType getSectionType(int itemPosition) {
        StudentPartnerView.StudentPartnerType type = getType(items.get(itemPosition));
        // Example: items [partner, partner, invite] give PARTNER_HEADER, NONE, INVITE_HEADER. A
        // run broken and then resumed, such as [invite, partner, invite], gives a header to all
        // three.
        if (itemPosition > 0 && getType(items.get(itemPosition - 1)) == type) {
            return StudentPartnerView.SectionType.NONE;
        }
        return type == StudentPartnerView.StudentPartnerType.PARTNER ? StudentPartnerView.SectionType.PARTNER_HEADER : StudentPartnerView.SectionType.INVITE_HEADER;
    }

    /**
     * Walks the whole list on each header bind, since the count isn't stored.
     */
    private int getContactCount() {
        int count = 0;
        for (BaseStudentPartnerVM item : items) {
            if (item instanceof ContactListItemVM) {
                count++;
            }
        }
        return count;
    }
}
