package com.application.xeropan.models.dto;

/**
 * The answer to buying content with coins: the user with the new coin count.
 */
public class PurchaseDTO extends DTO {
    private UserDTO user;

    public UserDTO getUser() {
        return user;
    }
}
