package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The level map: every island and the one the user is on.
 */
public class MapDTO extends DTO {
    private MapIslandDTO currentIsland;
    private List<MapIslandDTO> islands = new ArrayList<>();

    public MapIslandDTO getCurrentIsland() {
        return currentIsland;
    }

    public List<MapIslandDTO> getIslands() {
        return islands;
    }

    /**
     * The island with the given key name, or null when the map has none.
     */
    public MapIslandDTO findMapIsland(String name) {
        for (MapIslandDTO island : islands) {
            if (island.getName() != null && island.getName().equals(name)) {
                return island;
            }
        }
        return null;
    }
}
