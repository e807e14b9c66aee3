/*
 * Fixed after construction: every field is set by the constructor and only getters follow. A
 * changed value, such as a new coin count, therefore needs a new instance. The level bar state is
 * held as the ProgressChangeVM it is given, and nothing here computes from it.
 */
package com.application.xeropan.models;

/**
 * The user summary of the profile and result screens: who, the level bar, coins and word counts.
 */
public class ProfileFragmentVM {
    private int id;
    private String name;
    private String profileImageUrl;
    private String languageCode;
    private ProgressChangeVM levelProgress;
    /**
     * The coin balance, stored as given. No range is enforced here.
     */
    private int virtualCash;
    private int activeExpressionsCount;
    private int passiveExpressionsCount;

    /**
     * Eight positional arguments. virtualCash, activeExpressionsCount and passiveExpressionsCount
     * are three ints in a row, so mixing up their order compiles and silently shows the wrong
     * numbers.
     */
    public ProfileFragmentVM(int id, String name, String profileImageUrl, String languageCode, ProgressChangeVM levelProgress, int virtualCash, int activeExpressionsCount, int passiveExpressionsCount) {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.languageCode = languageCode;
        this.levelProgress = levelProgress;
        this.virtualCash = virtualCash;
        this.activeExpressionsCount = activeExpressionsCount;
        this.passiveExpressionsCount = passiveExpressionsCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public ProgressChangeVM getLevelProgress() {
        return levelProgress;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public int getActiveExpressionsCount() {
        return activeExpressionsCount;
    }

    public int getPassiveExpressionsCount() {
        return passiveExpressionsCount;
    }
}
