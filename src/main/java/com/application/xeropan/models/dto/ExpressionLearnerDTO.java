package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The word learner: its categories, the count of all words and the price of buying all.
 */
public class ExpressionLearnerDTO extends DTO {
    private List<ExpressionCategoryDTO> categories = new ArrayList<>();
    private int allExpressionCount;
    private PricingDTO pricing;

    public List<ExpressionCategoryDTO> getCategories() {
        return categories;
    }

    public int getAllExpressionCount() {
        return allExpressionCount;
    }

    public PricingDTO getPricing() {
        return pricing;
    }
}
