package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * What a monster lesson still needs before it can be fought.
 */
public class MonsterInfoDTO implements Serializable {
    private int coinNeeds;

    public int getCoinNeeds() {
        return coinNeeds;
    }
}
