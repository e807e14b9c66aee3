package com.application.xeropan.game.models;

/**
 * The island's landscape: the wide picture behind every other object, placed on a parallax layer.
 */
public class MapLandscapeObject extends MapObject {

    private int mapWidth;

    public int getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }
}
