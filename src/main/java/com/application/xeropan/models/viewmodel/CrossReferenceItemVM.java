package com.application.xeropan.models.viewmodel;

import com.application.xeropan.models.dto.PricingDTO;

import java.io.Serializable;

/**
 * A link from a lesson to another lesson (e.g. a grammar lesson): its name, the lesson it opens,
 * the price and whether it is open.
 */
public class CrossReferenceItemVM implements Serializable {
    private String name;
    private int lessonId;
    private PricingDTO pricing;
    private boolean available;

    public CrossReferenceItemVM() {
    }

    public CrossReferenceItemVM(String name, int lessonId, PricingDTO pricing, boolean available) {
        this.name = name;
        this.lessonId = lessonId;
        this.pricing = pricing;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public int getLessonId() {
        return lessonId;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public boolean isAvailable() {
        return available;
    }
}
