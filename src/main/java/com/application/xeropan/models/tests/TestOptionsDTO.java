package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.ExpressionDTO;

import java.io.Serializable;

/**
 * One option of a test: its text, its order (pairs and sequences), whether it is correct, and its audio or expression.
 */
public class TestOptionsDTO implements Serializable {
    private String text;
    private int order;
    private boolean correct;
    private AssetDTO audio;
    private ExpressionDTO expression;

    public String getText() {
        return text;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCorrect() {
        return correct;
    }

    public AssetDTO getAudio() {
        return audio;
    }

    public ExpressionDTO getExpression() {
        return expression;
    }
}
