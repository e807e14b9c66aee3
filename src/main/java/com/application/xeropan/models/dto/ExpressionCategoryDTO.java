/*
 * Extends DTO, so errors and validity come from the base class. expressionsCount,
 * allExpressionsCount and the size of expressions are three separate values, and nothing here
 * computes one from another. The expressions list starts empty, while next, pricing and
 * paymentStatus start null.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.PaymentStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A word category of the word learner; expressions holds one page of it, next tells whether more pages follow.
 */
public class ExpressionCategoryDTO extends DTO {
    private int id;
    private String name;
    private String icon;
    private PaymentStatus paymentStatus;
    /**
     * Null in a new instance, so callers must check before reading prices.
     */
    private PricingDTO pricing;
    /**
     * Starts as an empty list.
     */
    private List<ExpressionDTO> expressions = new ArrayList<>();
    private int expressionsCount;
    private int allExpressionsCount;
    private int activeCount;
    private int passiveCount;
    /**
     * Null in a new instance. It is a String, not a boolean.
     */
    private String next;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    public int getExpressionsCount() {
        return expressionsCount;
    }

    public int getAllExpressionsCount() {
        return allExpressionsCount;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getPassiveCount() {
        return passiveCount;
    }

    public String getNext() {
        return next;
    }
}
