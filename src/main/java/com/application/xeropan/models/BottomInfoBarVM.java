package com.application.xeropan.models;

/**
 * The two actions of the bottom info bar: each an icon name and a text.
 */
public class BottomInfoBarVM {
    private String firstIcon;
    private String firstText;
    private String secondIcon;
    private String secondText;

    public BottomInfoBarVM(String firstIcon, String firstText, String secondIcon, String secondText) {
        this.firstIcon = firstIcon;
        this.firstText = firstText;
        this.secondIcon = secondIcon;
        this.secondText = secondText;
    }

    public String getFirstIcon() {
        return firstIcon;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondIcon() {
        return secondIcon;
    }

    public String getSecondText() {
        return secondText;
    }
}
