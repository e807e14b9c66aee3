package com.application.xeropan.models.dto;

/**
 * The answer to crediting an in-app purchase: the user with the new coin count.
 */
public class IABPurchaseDTO extends DTO {
    private UserDTO user;

    public UserDTO getUser() {
        return user;
    }
}
