/*
 * Holds the server's answer to a lesson evaluation. Gson fills it from the JSON that the
 * WebServerService evaluate calls receive. It has getters only, so the app reads it and never
 * builds or changes one. Each value comes from the JSON key named exactly as its field, because
 * the Gson setup sets no naming policy.
 */
package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.DTO;
import com.application.xeropan.models.dto.ExpressionCountDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.SkillRewardsDTO;
import com.application.xeropan.models.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's evaluation of a lesson result: stars now and best, coins and level points earned,
 * skill points added, the words learned and the user and friends afterwards.
 */
public class LessonResultResponse extends DTO {
    private UserDTO user;
    /**
     * This list and expressions start empty, so a response without the key still gives an empty
     * list; an explicit JSON null replaces the list with null.
     */
    private List<FriendDTO> friends = new ArrayList<>();
    private int stars;
    private int bestStars;
    private int earnedCoins;
    private ExpressionCountDTO expressionCount;
    private List<ExpressionDTO> expressions = new ArrayList<>();
    private SkillRewardsDTO incraseSkillPoints;
    private int levelPointsIncreased;

    public UserDTO getUser() {
        return user;
    }

    public List<FriendDTO> getFriends() {
        return friends;
    }

    public int getStars() {
        return stars;
    }

    public int getBestStars() {
        return bestStars;
    }

    public int getEarnedCoins() {
        return earnedCoins;
    }

    public ExpressionCountDTO getExpressionCount() {
        return expressionCount;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    public SkillRewardsDTO getIncraseSkillPoints() {
        return incraseSkillPoints;
    }

    public int getLevelPointsIncreased() {
        return levelPointsIncreased;
    }
}
