/*
 * Read-only with only the implicit constructor, so a new instance has id and reward 0, text fields
 * null and every flag false. completed, statusChanged and rewardClaimed are separate booleans, and
 * nothing here keeps them consistent with one another.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * One daily challenge: its instruction, the action that leads to it, its coin reward and state.
 */
public class DailyChallengeItemDTO implements Serializable {
    private int id;
    private String challengeInstruction;
    private String action;
    private int reward;
    private boolean completed;
    private boolean statusChanged;
    private boolean rewardClaimed;

    public int getId() {
        return id;
    }

    public String getChallengeInstruction() {
        return challengeInstruction;
    }

    public String getAction() {
        return action;
    }

    public int getReward() {
        return reward;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public boolean isRewardClaimed() {
        return rewardClaimed;
    }
}
