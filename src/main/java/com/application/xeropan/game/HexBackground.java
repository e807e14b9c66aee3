package com.application.xeropan.game;

import com.application.xeropan.game.presentation.XColor;

import org.andengine.entity.scene.background.Background;

/**
 * A scene background of the colour given as "#RRGGBB".
 */
public class HexBackground extends Background {

    public HexBackground(String hex) {
        super(XColor.colorFromHexString(hex));
    }
}
