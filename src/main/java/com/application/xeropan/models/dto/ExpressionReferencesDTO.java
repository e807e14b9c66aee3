package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * A word of an example sentence that refers to another expression, and where that expression comes from.
 */
public class ExpressionReferencesDTO implements Serializable {
    private String reference;
    private String referencedExpressionSource;

    public String getReference() {
        return reference;
    }

    public String getReferencedExpressionSource() {
        return referencedExpressionSource;
    }
}
