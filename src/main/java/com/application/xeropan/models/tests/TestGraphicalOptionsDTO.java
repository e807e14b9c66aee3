package com.application.xeropan.models.tests;

import java.io.Serializable;

/**
 * A spot to find on a test picture: its text and its area as fractions (0-1) of the picture size.
 */
public class TestGraphicalOptionsDTO implements Serializable {
    private String text;
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public String getText() {
        return text;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }
}
