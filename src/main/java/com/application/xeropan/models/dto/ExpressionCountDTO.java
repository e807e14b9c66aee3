/*
 * Two read-only counts with no setters and only the implicit constructor, so both are 0 in a new
 * instance.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * Active and passive word counts.
 */
public class ExpressionCountDTO implements Serializable {
    private int active;
    private int passive;

    public int getActive() {
        return active;
    }

    public int getPassive() {
        return passive;
    }
}
