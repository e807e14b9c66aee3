/*
 * Carries one lesson as received and derives two views from it: the lesson's whole text, made by
 * joining its content texts, and the skill progress rows that preview what finishing the lesson
 * adds. Apart from getters, nothing here changes state, and every list field starts as an empty
 * list. getSkillRewardProgresses hands each of the user's skills, with this lesson's matching
 * reward, to UserDTO.buildSkillProgress. Its rows therefore have the same shape and order as those
 * of UserDTO.getSkillProgress and differ only by the added points.
 */
package com.application.xeropan.models.dto;

import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.models.ProgressChangeVM;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson with everything it is played from: content pages (texts and assets by page number),
 * tests, expression tests and expressions, its prices, the user's results and the friends who did
 * it.
 */
public class LessonDTO extends DTO {
    private int id;
    private String name;
    private int level;
    private LessonType lessonType;
    private PaymentStatus paymentStatus;
    private PricingDTO pricing;
    private PricingDTO correctAnswerPricing;
    private PricingDTO testGrammarPricing;
    private int stars;
    private int bestResult;
    private int testsNumber;
    private int successTests;
    private String coverImage;
    /**
     * Kept in list order; getContentsAppended joins the texts in exactly this order, so reordering
     * the list reorders the joined text.
     */
    private List<ContentTextModel> contents = new ArrayList<>();
    private List<ContentAssetModel> assets = new ArrayList<>();
    private List<TestDTO> tests = new ArrayList<>();
    private List<TestDTO> expressionTests = new ArrayList<>();
    private List<ExpressionDTO> expressions = new ArrayList<>();
    private List<FriendDTO> friends = new ArrayList<>();
    private List<CrossReferenceItemVM> grammarReferences = new ArrayList<>();
    private MonsterInfoDTO monsterInfo;
    /**
     * May be null; getSkillRewardProgresses then counts it as zero points for every skill.
     */
    private SkillRewardsDTO skillRewards;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public LessonType getLessonType() {
        return lessonType;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    public PricingDTO getCorrectAnswerPricing() {
        return correctAnswerPricing;
    }

    public PricingDTO getTestGrammarPricing() {
        return testGrammarPricing;
    }

    public int getStars() {
        return stars;
    }

    public int getBestResult() {
        return bestResult;
    }

    public int getTestsNumber() {
        return testsNumber;
    }

    public int getSuccessTests() {
        return successTests;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<ContentTextModel> getContents() {
        return contents;
    }

    public List<ContentAssetModel> getAssets() {
        return assets;
    }

    public List<TestDTO> getTests() {
        return tests;
    }

    public List<TestDTO> getExpressionTests() {
        return expressionTests;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    public List<FriendDTO> getFriends() {
        return friends;
    }

    public List<CrossReferenceItemVM> getGrammarReferences() {
        return grammarReferences;
    }

    public MonsterInfoDTO getMonsterInfo() {
        return monsterInfo;
    }

    public SkillRewardsDTO getSkillRewards() {
        return skillRewards;
    }

    /**
     * The texts of all content parts joined in order, or null when the lesson has no content.
     */
    public String getContentsAppended() {
        // Both a null and an empty list give null. A list whose texts are all null gives an empty
        // string instead, so callers can tell "no content" apart from "content without text".
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        StringBuilder appended = new StringBuilder();
        for (ContentTextModel content : contents) {
            // A null text is skipped because StringBuilder.append would otherwise add the four
            // letters "null" to the result.
            if (content.getText() != null) {
                appended.append(content.getText());
            }
        }
        return appended.toString();
    }

    /**
     * The user's five skills as progress rows (writing, reading, speaking, listening, vocabulary),
     * each with the points this lesson gives added on.
     */
    public List<ProgressChangeVM> getSkillRewardProgresses(SkillPointDTO skillPoint, Resources resources) {
        // Without rewards a fresh SkillRewardsDTO is used; its int fields default to 0, so every
        // row shows no increase instead of failing on null.
        SkillRewardsDTO rewards = skillRewards != null ? skillRewards : new SkillRewardsDTO();
        List<ProgressChangeVM> progresses = new ArrayList<>();
        // skillPoint and each of its five skills must be non-null. The title is formatted with the
        // skill's current level, and buildSkillProgress adds the reward to the points: 40 writing
        // points with a reward of 5 gives a row at 45 with an increase of 5.
        progresses.add(UserDTO.buildSkillProgress(skillPoint.getWriting(), rewards.getWriting(), resources.getString(R.string.skill_progress_writing, skillPoint.getWriting().getLevel()), ProgressChangeVM.SkillType.WRITING));
        progresses.add(UserDTO.buildSkillProgress(skillPoint.getReading(), rewards.getReading(), resources.getString(R.string.skill_progress_reading, skillPoint.getReading().getLevel()), ProgressChangeVM.SkillType.READING));
        progresses.add(UserDTO.buildSkillProgress(skillPoint.getSpeaking(), rewards.getSpeaking(), resources.getString(R.string.skill_progress_speaking, skillPoint.getSpeaking().getLevel()), ProgressChangeVM.SkillType.SPEAKING));
        progresses.add(UserDTO.buildSkillProgress(skillPoint.getListening(), rewards.getListening(), resources.getString(R.string.skill_progress_listening, skillPoint.getListening().getLevel()), ProgressChangeVM.SkillType.LISTENING));
        progresses.add(UserDTO.buildSkillProgress(skillPoint.getVocabulary(), rewards.getVocabulary(), resources.getString(R.string.skill_progress_vocabulary, skillPoint.getVocabulary().getLevel()), ProgressChangeVM.SkillType.VOCABULARY));
        return progresses;
    }
}
