/*
 * Has the same four fields as ContactListItemVM but not its id, image stream or invited flag.
 * There are no setters, so values are fixed when the object is built. The empty constructor leaves
 * all four null.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * A phone contact the user invites.
 */
public class ContactDTO implements Serializable {
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    /**
     * Builds an instance with every field null.
     */
    public ContactDTO() {
    }

    public ContactDTO(String firstName, String lastName, String email, String phoneNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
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
}
