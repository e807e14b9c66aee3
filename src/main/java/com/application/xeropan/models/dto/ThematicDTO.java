/*
 * Carries one topic of an island with its lessons, counts and progress. solvedLessonsCount is the
 * only field with a setter, so local code can change that count without a new server object. Every
 * other field keeps the value it was loaded with.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.ThematicType;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic of an island with its lessons and the user's progress in it (percentage 0-100).
 */
public class ThematicDTO extends DTO {
    private int id;
    private String name;
    private String icon;
    private ThematicType thematicType;
    private PaymentStatus paymentStatus;
    private PricingDTO pricing;
    private List<LessonDTO> lessons = new ArrayList<>();
    /**
     * Stored separately and never derived from lessons.size(), so the two can differ, for example
     * when the lessons list is left empty.
     */
    private int lessonsCount;
    private int solvedLessonsCount;
    /**
     * Sent as is; nothing here computes it from solvedLessonsCount and lessonsCount.
     */
    private float percentage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ThematicType getThematicType() {
        return thematicType;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public int getLessonsCount() {
        return lessonsCount;
    }

    public int getSolvedLessonsCount() {
        return solvedLessonsCount;
    }

    public void setSolvedLessonsCount(int solvedLessonsCount) {
        this.solvedLessonsCount = solvedLessonsCount;
    }

    public float getPercentage() {
        return percentage;
    }
}
