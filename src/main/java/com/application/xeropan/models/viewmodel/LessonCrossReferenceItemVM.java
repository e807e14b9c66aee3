package com.application.xeropan.models.viewmodel;

import com.application.xeropan.models.dto.PricingDTO;

/**
 * An item of the lesson start screen that leads on from the lesson (practice, word learner); it opens no lesson by id.
 */
public class LessonCrossReferenceItemVM extends CrossReferenceItemVM {

    public LessonCrossReferenceItemVM(String name, PricingDTO pricing, boolean available) {
        super(name, 0, pricing, available);
    }
}
