/*
 * Mutable holder for one island on the fallback map: its id, image and icon drawable resource ids,
 * an availability flag, an optional MapIslandDTO, and a label's type and position. The
 * constructors fill more fields the more arguments they take. Any field left out keeps Java's
 * default of 0, false or null until a setter fills it.
 */
package com.application.xeropan.fallback.models;

import com.application.xeropan.models.dto.MapIslandDTO;

public class MapFallbackItemVM {

    /**
     * No constructor sets this, so it stays null until setMapIsland is called.
     */
    private MapIslandDTO mapIsland;

    private int islandId;

    private int imageResourceId;

    private int iconResourceId;

    /**
     * Starts false in every constructor; only setIsAvailable changes it.
     */
    private boolean isAvailable;

    private LabelType labelType;

    private int labelPosX;

    private int labelPosY;

    public MapFallbackItemVM() {

    }

    /**
     * Leaves the icon id and label position at 0 and the label type null.
     */
    public MapFallbackItemVM(int id, int image){
        islandId = id;
        imageResourceId = image;
    }

    /**
     * The label position stays at 0,0 and mapIsland stays null.
     */
    public MapFallbackItemVM(int id, int image, int icon, LabelType labelType){
        islandId = id;
        imageResourceId = image;
        iconResourceId = icon;
        this.labelType = labelType;
    }

    public MapFallbackItemVM(int id, int image, int icon, LabelType labelType, int labelPositionX, int labelPositionY){
        islandId = id;
        imageResourceId = image;
        iconResourceId = icon;
        this.labelType = labelType;
        labelPosX = labelPositionX;
        labelPosY = labelPositionY;
    }

    public int getIslandId() {
        return islandId;
    }

    public void setIslandId(int islandId) {
        this.islandId = islandId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int resourceId) {
        this.imageResourceId = resourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int resourceId) {
        this.iconResourceId = resourceId;
    }

    public MapIslandDTO getMapIsland() {
        return mapIsland;
    }

    public void setMapIsland(MapIslandDTO mapIsland) {
        this.mapIsland = mapIsland;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean available) {
        isAvailable = available;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public int getLabelPosX() {
        return labelPosX;
    }

    public void setLabelPosX(int labelPosX) {
        this.labelPosX = labelPosX;
    }

    public int getLabelPosY() {
        return labelPosY;
    }

    public void setLabelPosY(int labelPosY) {
        this.labelPosY = labelPosY;
    }

    /**
     * Holds one of two label orientations; it is null when built by a constructor that does not
     * take it.
     */
    public enum LabelType {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }
}
