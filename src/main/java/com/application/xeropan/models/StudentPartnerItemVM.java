/*
 * Holds one student partner's list data: name, profile image URL, level, active and passive
 * vocabulary counts and whether the student is followed. The id goes to the BaseStudentPartnerVM
 * constructor. The only constructor here requires every value, and the setters then let a field
 * such as followed change in place.
 */
package com.application.xeropan.models;

public class StudentPartnerItemVM extends BaseStudentPartnerVM {
    private String name;
    private String profileImageUrl;
    private int level;
    private int activeVocab;
    private int passiveVocab;
    private boolean followed;


    /**
     * Passes id to super first, as Java requires, then stores the other six values without checks,
     * so a null name or URL is kept as is.
     */
    public StudentPartnerItemVM(int id,String name, String profileImageUrl, int level, int activeVocab, int passiveVocab, boolean followed) {
        super(id);
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.level = level;
        this.activeVocab = activeVocab;
        this.passiveVocab = passiveVocab;
        this.followed = followed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getActiveVocab() {
        return activeVocab;
    }

    public void setActiveVocab(int activeVocab) {
        this.activeVocab = activeVocab;
    }

    public int getPassiveVocab() {
        return passiveVocab;
    }

    public void setPassiveVocab(int passiveVocab) {
        this.passiveVocab = passiveVocab;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
