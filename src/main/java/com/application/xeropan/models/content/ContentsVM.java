/*
 * A mutable pair of lists. Both start null, not empty, until their setters run, so a reader must
 * check for null before iterating.
 */
package com.application.xeropan.models.content;

import java.util.List;

/**
 * The texts and media of one lesson page.
 */
public class ContentsVM {
    /**
     * The text parts, kept separately from the media parts.
     */
    private List<ContentTextModel> contents;
    private List<ContentAssetModel> assets;

    public List<ContentTextModel> getContents() {
        return contents;
    }

    public void setContents(List<ContentTextModel> contents) {
        this.contents = contents;
    }

    public List<ContentAssetModel> getAssets() {
        return assets;
    }

    public void setAssets(List<ContentAssetModel> assets) {
        this.assets = assets;
    }
}
