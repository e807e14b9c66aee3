/*
 * Holds the numbers and flags a heads-up display shows: coin count, current and maximum stars,
 * daily lesson count, whether a menu is present, an island id and a HudType. Each constructor
 * fills a different subset of these. Fields a constructor skips keep their declared defaults:
 * hasMenu stays true, islandId stays 0 and hudType stays MenuHud unless passed in, and the int
 * counts start at zero. Getters and setters read and replace each value on its own.
 */
package com.application.xeropan.game.models;

import com.application.xeropan.models.enums.HudType;

public class HudVM {
    protected int coins;
    protected int currentStars,maxStars;
    protected boolean hasMenu = true;
    protected int islandId = 0;

    /**
     * Stays MenuHud for every constructor except the seven-argument one and the boolean-plus-type
     * one, which overwrite it.
     */
    protected HudType hudType = HudType.MenuHud;

    protected int dailyLessonCount;
    public HudVM() {

    }
    public HudVM(int coins, int currentStars, int maxStars) {
        this.coins = coins;
        this.currentStars = currentStars;
        this.maxStars = maxStars;
    }

    public HudVM(int coins, int currentStars, int maxStars,int dailyLessonCount, boolean hasMenu, int islandId, HudType hudType) {
        this.coins = coins;
        this.currentStars = currentStars;
        this.maxStars = maxStars;
        this.hasMenu = hasMenu;
        this.islandId = islandId;
        this.hudType = hudType;
        this.dailyLessonCount = dailyLessonCount;
    }

    public HudVM(int coins, int currentStars, int maxStars, boolean hasMenu, int islandId) {
        this.coins = coins;
        this.currentStars = currentStars;
        this.maxStars = maxStars;
        this.hasMenu = hasMenu;
        this.islandId = islandId;
    }

    public HudVM(boolean hasMenu,HudType type) {
        this.hasMenu = hasMenu;
        this.hudType = type;
    }

    public int getDailyLessonCount() {
        return dailyLessonCount;
    }

    public void setDailyLessonCount(int dailyLessonCount) {
        this.dailyLessonCount = dailyLessonCount;
    }
    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getCurrentStars() {
        return currentStars;
    }

    public void setCurrentStars(int currentStars) {
        this.currentStars = currentStars;
    }

    public int getMaxStars() {
        return maxStars;
    }

    public void setMaxStars(int maxStars) {
        this.maxStars = maxStars;
    }


    /**
     * Joins the two star counts with a slash and no padding, so 3 current and 5 maximum give
     * "3/5". No check is made that the current count is at most the maximum.
     */
    public String getStarsText(){
        return this.currentStars+"/"+this.maxStars;
    }

    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public int getIslandId() {
        return islandId;
    }

    public void setIslandId(int islandId) {
        this.islandId = islandId;
    }

    public HudType getHudType() {
        return hudType;
    }

    public void setHudType(HudType hudType) {
        this.hudType = hudType;
    }
}
