/*
 * A read-only text block with no setters and only the implicit constructor. A new instance has
 * page 0 and every string null.
 */
package com.application.xeropan.models.content;

import java.io.Serializable;

/**
 * A text part of a lesson page.
 */
public class ContentTextModel implements Serializable {
    private int page;
    private String title;
    private String text;
    private String shortDescription;

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
