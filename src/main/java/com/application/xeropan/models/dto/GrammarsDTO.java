/*
 * Holds a level's grammar lessons with a name and one price; the lessons list is created empty, so
 * an object built without lessons returns an empty list.
 */
package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The grammar lessons of a level.
 */
public class GrammarsDTO extends DTO {
    private String name;
    private PricingDTO pricing;
    private List<LessonDTO> lessons = new ArrayList<>();

    public String getName() {
        return name;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }
}
