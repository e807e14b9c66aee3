package com.application.xeropan.tests.view;

import com.application.xeropan.models.tests.TestGraphicalOptionsDTO;

/**
 * One region of the picture in the tap-the-region exercise and the user's answer for it: 1 hit,
 * -1 missed, 0 not asked yet. The option gives the region as fractions of the picture's width and
 * height; correctingCoordinates turns them into bitmap pixels.
 */
public class TestType13Item {

    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private int checked = 0;

    public void bind(TestGraphicalOptionsDTO dto) {
        startX = Math.min(dto.getStartX(), dto.getEndX());
        endX = Math.max(dto.getStartX(), dto.getEndX());
        startY = Math.min(dto.getStartY(), dto.getEndY());
        endY = Math.max(dto.getStartY(), dto.getEndY());
    }

    public void correctingCoordinates(int bitmapHeight, int bitmapWidth) {
        startX *= bitmapWidth;
        endX *= bitmapWidth;
        startY *= bitmapHeight;
        endY *= bitmapHeight;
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

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
