/*
 * Holds the data of one contact row, with the id stored in the base class. Only the invited flag
 * can change after construction, so a row can switch to invited without being rebuilt. The other
 * fields are fixed by the constructor.
 */
package com.application.xeropan.models;

import java.io.InputStream;

/**
 * A phone contact offered for invitation.
 */
public class ContactListItemVM extends BaseStudentPartnerVM {
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    /**
     * Kept exactly as given: nothing here reads, resets or closes it, so whoever reads it first
     * uses it up for later readers.
     */
    private InputStream imageInputStream;
    private boolean invited;

    public ContactListItemVM(int id, String firstName, String lastName, String email, String phoneNumber, InputStream imageInputStream, boolean invited) {
        super(id);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.imageInputStream = imageInputStream;
        this.invited = invited;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public InputStream getImageInputStream() {
        return imageInputStream;
    }

    public boolean isInvited() {
        return invited;
    }

    /**
     * The only setter, so invited is the only state a row can change.
     */
    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
