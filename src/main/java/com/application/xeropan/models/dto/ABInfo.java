package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * An A/B test group the server put the user in.
 */
public class ABInfo implements Serializable {
    private boolean testUser;

    public boolean isTestUser() {
        return testUser;
    }
}
