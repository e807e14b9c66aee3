package com.application.xeropan.fallback.models;

import com.application.xeropan.models.dto.ThematicDTO;

/**
 * A topic marker of the fallback island: its point on the island page (in the page's design
 * coordinates), the island it belongs to, whether it is the island's grammar marker, and the
 * thematic bound to it once the island is loaded.
 */
public class IslandFallbackIndicatorVM {

    private final float x;
    private final float y;
    private final int mapId;
    private final boolean isGrammar;
    private ThematicDTO thematic;

    public IslandFallbackIndicatorVM(float x, float y, int mapId, boolean isGrammar) {
        this.x = x;
        this.y = y;
        this.mapId = mapId;
        this.isGrammar = isGrammar;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getMapId() {
        return mapId;
    }

    public boolean isGrammar() {
        return isGrammar;
    }

    public ThematicDTO getThematic() {
        return thematic;
    }

    public void setThematic(ThematicDTO thematic) {
        this.thematic = thematic;
    }
}
