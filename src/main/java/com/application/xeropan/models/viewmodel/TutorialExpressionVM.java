package com.application.xeropan.models.viewmodel;

import com.application.xeropan.core.XWebView;

/**
 * The first expression of a content page, for the tutorial: where it is on screen, its id and the web view that shows it.
 */
public class TutorialExpressionVM {
    private int x;
    private int y;
    private int expressionId;
    private XWebView contentWebView;

    public TutorialExpressionVM(int x, int y, int expressionId, XWebView contentWebView) {
        this.x = x;
        this.y = y;
        this.expressionId = expressionId;
        this.contentWebView = contentWebView;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public XWebView getContentWebView() {
        return contentWebView;
    }
}
