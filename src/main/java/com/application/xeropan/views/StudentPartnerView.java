/*
 * Shows one row of a student list: either a partner with name, avatar and active and passive
 * vocabulary counts who can be followed, or a contact who can be invited, with an optional section
 * header above it. bind always saves its arguments in fields, but it changes the child views only
 * after init has run. init then repeats the saved bind, so bind may be called before or after the
 * views are injected. Follow, invite and profile taps go to the shared FollowController along with
 * the row position. The plus icon's fade is kept in a field so that a later bind can stop it.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.BaseStudentPartnerVM;
import com.application.xeropan.models.ContactListItemVM;
import com.application.xeropan.models.StudentPartnerItemVM;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.presentation.FollowController;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_student_partner)
public class StudentPartnerView extends LinearLayout {
    @ViewById
    SquareRelativeLayout profileImageContainer;
    @ViewById
    LinearLayout userInfoContainer;
    @ViewById
    ProfileFriendCircleIcon profileImage;
    @ViewById
    AutofitTextView userName;
    @ViewById
    LinearLayout activePassiveVocabContainer;
    @ViewById
    AutofitTextView activeVocab;
    @ViewById
    TextView passiveVocab;
    @ViewById
    LinearLayout plusIconContainer;
    @ViewById
    FollowButtonView followButton;
    @ViewById
    TextView sectionHeader;
    private FollowController followController;
    private StudentPartnerType type;
    /**
     * Row index that is sent back to the controller with follow and invite taps.
     */
    private int position;
    private BaseStudentPartnerVM baseStudentPartnerVM;
    /**
     * Becomes true when init runs, which is once the child view fields are filled; until then bind
     * only records its arguments.
     */
    private boolean isAfterViews = false;
    private StudentPartnerView.SectionType sectionType;
    /**
     * Fade started by hidePlusIconContainer, kept so that rebinding the row can stop it before it
     * finishes.
     */
    private ObjectAnimator plusIconAnimator;
    
    public StudentPartnerView(Context context) {
        super(context);
    }
    
    public StudentPartnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StudentPartnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StudentPartnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    
    }
    
    @AfterViews
    void init() {
        // Set before the replay so that the nested bind call updates the views instead of only
        // storing its arguments again.
        isAfterViews = true;
        // A saved bind is replayed only if it supplied type, data and controller; if nothing was
        // saved, the row stays empty until bind is called.
        if (type != null && baseStudentPartnerVM != null && followController != null) {
            bind(position, type, sectionType, baseStudentPartnerVM, followController);
        }
    }
    
    /**
     * Saves every argument first so that init can replay them, then, if the views exist, fills the
     * row for the given type and section header. vm must be a StudentPartnerItemVM for PARTNER and
     * a ContactListItemVM for INVITE, because each branch casts it.
     */
    public void bind(int position, StudentPartnerType type, SectionType sectionType, BaseStudentPartnerVM vm, FollowController followController) {
        this.type = type;
        this.position = position;
        baseStudentPartnerVM = vm;
        this.followController = followController;
        this.sectionType = sectionType;
        
        if (isAfterViews) {
            
            // A reused row may still be fading the plus icon of an earlier contact. Cancelling
            // makes Android call the end listener right away, which hides the icon, and the INVITE
            // branch below then sets the visibility this contact needs. Without the cancel, the
            // old fade would later hide the new row's icon.
            if (plusIconAnimator != null) {
                plusIconAnimator.cancel();
                plusIconAnimator = null;
            }
            switch (type) {
                case PARTNER:
                    final StudentPartnerItemVM studentPartnerItemVM = (StudentPartnerItemVM) vm;
    
                    userName.setText(studentPartnerItemVM.getName());
                    profileImage.bind(studentPartnerItemVM.getProfileImageUrl(), studentPartnerItemVM.getLevel());
                    if (studentPartnerItemVM.isFollowed()) {
                        followButton.changeState(FollowButtonView.FollowButtonState.UNFOLLOW);
                    } else {
                        followButton.changeState(FollowButtonView.FollowButtonState.FOLLOW);
                    }
    
                    // The item id and position are captured when the row is bound, so a tap
                    // reports this binding's values.
                    followButton.setListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (followController != null) {
                                followController.follow(studentPartnerItemVM.getId(), position, followButton);
                            }
                        }
                    });
    
                    // Both visibilities are set every time because a reused view may have last
                    // shown a contact, with the plus icon visible and no vocabulary counts.
                    activePassiveVocabContainer.setVisibility(View.VISIBLE);
                    plusIconContainer.setVisibility(View.GONE);
                    activeVocab.setText(String.valueOf(studentPartnerItemVM.getActiveVocab()));
                    passiveVocab.setText(String.valueOf(studentPartnerItemVM.getPassiveVocab()));
    
                    profileImageContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            followController.openStudentPartnerProfile(studentPartnerItemVM.getId());
                        }
                    });
                    break;
                case INVITE:
                    // A null contact skips every view update, so the row keeps whatever its
                    // previous binding drew.
                    if (vm != null) {
                        final ContactListItemVM contactListItemVM = (ContactListItemVM) baseStudentPartnerVM;
    
                        // The full name is the first and last name joined by one space, for
                        // example Ann and Lee give Ann Lee.
                        userName.setText(contactListItemVM.getFirstName() + " " + contactListItemVM.getLastName());
                        if (contactListItemVM.isInvited()) {
                            followButton.changeState(FollowButtonView.FollowButtonState.INVITED);
                            plusIconContainer.setVisibility(View.GONE);
                        } else {
                            followButton.changeState(FollowButtonView.FollowButtonState.INVITE);
                            plusIconContainer.setVisibility(View.VISIBLE);
                            // Alpha is reset because an earlier fade on this reused view leaves it
                            // at 0.
                            plusIconContainer.setAlpha(1);
                        }
    
    
                        followButton.setListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The plus icon starts fading at once, before the invite call is
                                // made.
                                hidePlusIconContainer();
                                // The controller receives a new ContactDTO built from the
                                // contact's names, email and phone number, together with the row
                                // position and the button.
                                followController.invite(position, new ContactDTO(contactListItemVM.getFirstName(), contactListItemVM.getLastName(),
                                        contactListItemVM.getEmail(), contactListItemVM.getPhoneNumber()), followButton);
                            }
                        });
    
                        profileImage.bindImageWithInputStream(contactListItemVM.getId(), 0);
                        // This empty listener takes the place of a partner-profile listener that a
                        // reused row may carry, so tapping a contact's picture opens nothing.
                        profileImageContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
    
                            }
                        });
                        activePassiveVocabContainer.setVisibility(View.GONE);
                        break;
                    }
                    // Without a contact the section header is left untouched
                    return;
            }
            
            // Runs for PARTNER rows and for INVITE rows that have a contact. The header text comes
            // from string resources, and NONE hides the header.
            switch (sectionType) {
                case INVITE_HEADER:
                    sectionHeader.setText(getResources().getString(R.string.StudentGroupFragment_invite));
                    sectionHeader.setVisibility(View.VISIBLE);
                    break;
                case PARTNER_HEADER:
                    sectionHeader.setText(getResources().getString(R.string.StudentGroupFragment_student_partners));
                    sectionHeader.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    sectionHeader.setVisibility(View.GONE);
                    break;
            }
        }
    }
    
    public void hidePlusIconContainer() {
        // Fades alpha from 1 to 0 over 300 ms. The end listener then sets the container to GONE,
        // so it also stops taking space in the layout.
        ObjectAnimator animator = ObjectAnimator.ofFloat(plusIconContainer, "alpha", 1, 0);
        plusIconAnimator = animator;
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
    
            }
    
            @Override
            public void onAnimationEnd(Animator animator) {
                plusIconContainer.setVisibility(View.GONE);
            }
    
            @Override
            public void onAnimationCancel(Animator animator) {
    
            }
    
            @Override
            public void onAnimationRepeat(Animator animator) {
    
            }
        });
    }
    
    public StudentPartnerView.StudentPartnerType getType() {
        return type;
    }
    
    /**
     * Changes only the stored type; the views are not redrawn until bind is called again.
     */
    public void setType(StudentPartnerView.StudentPartnerType type) {
        this.type = type;
    }
    
    /**
     * Picks which branch of bind draws the row and which data class vm must be.
     */
    public enum StudentPartnerType {
        INVITE, PARTNER
    }
    
    /**
     * Picks the header shown above the row; NONE hides it.
     */
    public enum SectionType {
        INVITE_HEADER, PARTNER_HEADER, NONE
    }
    
}
