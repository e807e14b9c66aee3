package com.application.xeropan.net;

import com.application.xeropan.models.XError;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the errors a server answer carried, so they can be shown as one message.
 */
public class XErrorContainer {

    private List<XError> errors;

    public XErrorContainer(List<XError> errors) {
        this.errors = errors != null ? errors : new ArrayList<XError>();
    }

    public List<XError> getErrors() {
        return errors;
    }

    /**
     * True when an error carries a payment code (600-699: ErrorType's codes and 602, a purchase
     * credited before).
     */
    public boolean isContainsPaymentErrors() {
        for (XError error : errors) {
            if (error.getCode() >= 600 && error.getCode() < 700) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an error has one of the given codes.
     */
    public boolean isContain(int... codes) {
        for (XError error : errors) {
            for (int code : codes) {
                if (error.getCode() == code) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The messages of all errors, one a line.
     */
    public String getErrorsMessage() {
        StringBuilder message = new StringBuilder();
        for (XError error : errors) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(error.getMessage());
        }
        return message.toString();
    }
}
