package com.application.xeropan.fallback.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the fallback island: its picture, the ids of the thematics whose markers belong on
 * it, and the markers added for them.
 */
public class IslandFallbackVM {

    private final int drawable;
    private final List<Integer> thematicIds;
    private final List<IslandFallbackIndicatorVM> indicators = new ArrayList<>();

    public IslandFallbackVM(int drawable) {
        this(drawable, new ArrayList<Integer>());
    }

    public IslandFallbackVM(int drawable, List<Integer> thematicIds) {
        this.drawable = drawable;
        this.thematicIds = thematicIds;
    }

    public int getDrawable() {
        return drawable;
    }

    public List<Integer> getThematicIds() {
        return thematicIds;
    }

    public List<IslandFallbackIndicatorVM> getIndicators() {
        return indicators;
    }

    public void addIndicator(IslandFallbackIndicatorVM indicator) {
        indicators.add(indicator);
    }
}
