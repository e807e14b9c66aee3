/*
 * Pairs an AssetDTO with a page number. Neither constructor and no setter ever sets the page.
 */
package com.application.xeropan.models.content;

import com.application.xeropan.models.dto.AssetDTO;

import java.io.Serializable;

/**
 * A media part of a lesson page.
 */
public class ContentAssetModel implements Serializable {
    /**
     * Both constructors leave this at 0.
     */
    private int page;
    private AssetDTO asset;

    public ContentAssetModel() {
    }

    public ContentAssetModel(AssetDTO asset) {
        this.asset = asset;
    }

    public int getPage() {
        return page;
    }

    public AssetDTO getAsset() {
        return asset;
    }
}
