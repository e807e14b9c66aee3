/*
 * Copies a LessonDTO's values into a row model once, in the constructor, together with the badge
 * count the caller computed. Nothing here changes afterwards, so showing a refreshed lesson needs
 * a new LessonVM.
 */
package com.application.xeropan.models.viewmodel;

import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;

/**
 * A row of the lesson list.
 */
public class LessonVM {
    private int id;
    private String name;
    private LessonType lessonType;
    private PaymentStatus paymentStatus;
    /**
     * Comes from the caller, not from the lesson, unlike every other field.
     */
    private int indicatorNumber;
    private int testsNumber;
    private int successTests;
    private int bestResult;

    /**
     * The row of a lesson; indicatorNumber is the count shown on the row's badge (0 hides it).
     */
    public LessonVM(LessonDTO lesson, int indicatorNumber) {
        // The lesson must not be null. Every value is read from it here, so later changes to the
        // same LessonDTO do not show in this row.
        this.id = lesson.getId();
        this.name = lesson.getName();
        this.lessonType = lesson.getLessonType();
        this.paymentStatus = lesson.getPaymentStatus();
        this.indicatorNumber = indicatorNumber;
        this.testsNumber = lesson.getTestsNumber();
        this.successTests = lesson.getSuccessTests();
        this.bestResult = lesson.getBestResult();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LessonType getLessonType() {
        return lessonType;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public int getIndicatorNumber() {
        return indicatorNumber;
    }

    public int getTestsNumber() {
        return testsNumber;
    }

    public int getSuccessTests() {
        return successTests;
    }

    public int getBestResult() {
        return bestResult;
    }
}
