/*
 * Only id has a setter. The two-argument constructor leaves id at 0 until setId is called, and url
 * and type cannot change after construction.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.AssetType;

import java.io.Serializable;

/**
 * A media file of the content: its url and kind.
 */
public class AssetDTO implements Serializable {
    private int id;
    private String url;
    private AssetType type;

    /**
     * Leaves id at 0 and url and type null.
     */
    public AssetDTO() {
    }

    public AssetDTO(String url, AssetType type) {
        this.url = url;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public AssetType getType() {
        return type;
    }
}
