package com.application.xeropan.models.dto;

import com.application.xeropan.models.XError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every server answer: the server lists what went wrong in errors, and an answer without
 * errors is valid.
 */
public class DTO implements Serializable {

    protected List<XError> errors = new ArrayList<>();

    public List<XError> getErrors() {
        return errors;
    }

    public void setErrors(List<XError> errors) {
        this.errors = errors;
    }

    public boolean isValid() {
        return errors == null || errors.isEmpty();
    }

    /**
     * The first error's message, or null when there is none.
     */
    public String getErrorMessage() {
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        return errors.get(0).getMessage();
    }
}
