/*
 * A read-only word record with no setters and only the implicit constructor. audio and image are
 * AssetDTOs, each with its own url and type, and either may be null. Unlike the list fields of the
 * DTO subclasses, expressionReferences starts null rather than empty.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.ExpressionStatus;

import java.io.Serializable;
import java.util.List;

/**
 * A word or phrase to learn, with its translation, media and the user's status with it.
 */
public class ExpressionDTO implements Serializable {
    private int id;
    private String expression;
    private String translatedExpression;
    private AssetDTO audio;
    private AssetDTO image;
    private String exampleSentence;
    /**
     * Null in a new instance, so iterate only after a null check.
     */
    private List<ExpressionReferencesDTO> expressionReferences;
    /**
     * Null in a new instance, so compare the enum with a null-safe check.
     */
    private ExpressionStatus status;

    public int getId() {
        return id;
    }

    public String getExpression() {
        return expression;
    }

    public String getTranslatedExpression() {
        return translatedExpression;
    }

    public AssetDTO getAudio() {
        return audio;
    }

    public AssetDTO getImage() {
        return image;
    }

    public String getExampleSentence() {
        return exampleSentence;
    }

    public List<ExpressionReferencesDTO> getExpressionReferences() {
        return expressionReferences;
    }

    public ExpressionStatus getStatus() {
        return status;
    }
}
