/*
 * Holds one user record and builds the view models that show it. getSkillProgress turns the five
 * skills of skillPoint into progress rows with no increase, through buildSkillProgress. LessonDTO
 * calls the same helper and passes lesson rewards instead. buildProfileFragmentVM packs the level
 * fields and the expression counts into a ProfileFragmentVM. Besides the constructors, nothing
 * here changes state.
 */
package com.application.xeropan.models.dto;

import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.models.ProgressChangeVM;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it: the signed-in user, a friend or a league member.
 */
public class UserDTO extends DTO {
    private int id;
    private String name;
    private String email;
    private String accessToken;
    private String invitationCode;
    private String languageCode;
    /**
     * Only the exact literal "registered" makes isRegistered true; any other value, and null,
     * count as not registered.
     */
    private String registrationStatus;
    private boolean tutorialSuccess;
    private boolean adFree;
    private boolean giftActive;
    private boolean loginRecommending;
    private boolean mock;
    private int virtualCash;
    private int currentIsland;
    private int levelNumber;
    private int points;
    private int levelMinPoints;
    private int levelMaxPoints;
    private String profileImageUrl;
    private int activeExpressionsCount;
    private int passiveExpressionsCount;
    private int placement;
    private ABInfo abInfo;
    private ABInfo tutorialAbInfo;
    private UserSettings userSettings;
    private SkillPointDTO skillPoint;

    public UserDTO() {
    }

    /**
     * Sets only id, name and image; skillPoint stays null, so getSkillProgress throws
     * NullPointerException on such a user.
     */
    public UserDTO(int id, String name, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public boolean isTutorialSuccess() {
        return tutorialSuccess;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean isGiftActive() {
        return giftActive;
    }

    public boolean isLoginRecommending() {
        return loginRecommending;
    }

    public boolean isMock() {
        return mock;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public int getCurrentIsland() {
        return currentIsland;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public int getPoints() {
        return points;
    }

    public int getLevelMinPoints() {
        return levelMinPoints;
    }

    public int getLevelMaxPoints() {
        return levelMaxPoints;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getActiveExpressionsCount() {
        return activeExpressionsCount;
    }

    public int getPassiveExpressionsCount() {
        return passiveExpressionsCount;
    }

    public int getPlacement() {
        return placement;
    }

    public ABInfo getAbInfo() {
        return abInfo;
    }

    public ABInfo getTutorialAbInfo() {
        return tutorialAbInfo;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public SkillPointDTO getSkillPoint() {
        return skillPoint;
    }

    /**
     * True once the user signed in with a provider (registrationStatus "registered").
     */
    public boolean isRegistered() {
        // Calling equals on the literal lets a null status give false instead of throwing.
        return "registered".equals(registrationStatus);
    }

    /**
     * The five skills as progress rows, in the order writing, reading, speaking, listening,
     * vocabulary.
     */
    public List<ProgressChangeVM> getSkillProgress(Resources resources) {
        // Passes 0 as plusPoint, so each row shows the current points with no increase; skillPoint
        // and all five of its skills must be non-null.
        List<ProgressChangeVM> progresses = new ArrayList<>();
        // The string resource is formatted with the skill's level, so a writing level of 3 fills
        // the title's placeholder with 3.
        progresses.add(buildSkillProgress(skillPoint.getWriting(), 0, resources.getString(R.string.skill_progress_writing, skillPoint.getWriting().getLevel()), ProgressChangeVM.SkillType.WRITING));
        progresses.add(buildSkillProgress(skillPoint.getReading(), 0, resources.getString(R.string.skill_progress_reading, skillPoint.getReading().getLevel()), ProgressChangeVM.SkillType.READING));
        progresses.add(buildSkillProgress(skillPoint.getSpeaking(), 0, resources.getString(R.string.skill_progress_speaking, skillPoint.getSpeaking().getLevel()), ProgressChangeVM.SkillType.SPEAKING));
        progresses.add(buildSkillProgress(skillPoint.getListening(), 0, resources.getString(R.string.skill_progress_listening, skillPoint.getListening().getLevel()), ProgressChangeVM.SkillType.LISTENING));
        progresses.add(buildSkillProgress(skillPoint.getVocabulary(), 0, resources.getString(R.string.skill_progress_vocabulary, skillPoint.getVocabulary().getLevel()), ProgressChangeVM.SkillType.VOCABULARY));
        return progresses;
    }

    /**
     * A skill's progress row; plusPoint is already included in the achieved points.
     */
    static ProgressChangeVM buildSkillProgress(SkillDTO skill, int plusPoint, String title, ProgressChangeVM.SkillType skillType) {
        // Package-private so LessonDTO can reuse it. It passes points plus plusPoint and then
        // plusPoint itself: 120 points with a reward of 15 gives 135 achieved with 15 increase,
        // shown within the skill's minPoints to maxPoints range.
        return new ProgressChangeVM(skill.getLevel(), skill.getMinPoints(), skill.getMaxPoints(), skill.getPoints() + plusPoint, plusPoint, title, skillType);
    }

    public ProfileFragmentVM buildProfileFragmentVM() {
        // Shows the level bar with no increase.
        return buildProfileFragmentVM(0);
    }

    /**
     * The profile summary, with the level points just earned shown as the increase of the level
     * bar.
     */
    public ProfileFragmentVM buildProfileFragmentVM(int levelPointsIncreased) {
        // Unlike buildSkillProgress, this passes points unchanged and does not add
        // levelPointsIncreased; callers must pass points that already include it. For example, 250
        // points with 30 just earned shows a bar at 250 with 30 as the increase.
        ProgressChangeVM levelProgress = new ProgressChangeVM(levelNumber, levelMinPoints, levelMaxPoints, points, levelPointsIncreased);
        // The arguments are matched by position only, and the last three are ints, so the compiler
        // would not catch activeExpressionsCount and passiveExpressionsCount being swapped.
        return new ProfileFragmentVM(id, name, profileImageUrl, languageCode, levelProgress, virtualCash, activeExpressionsCount, passiveExpressionsCount);
    }
}
