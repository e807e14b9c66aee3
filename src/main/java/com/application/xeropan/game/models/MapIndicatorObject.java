package com.application.xeropan.game.models;

import com.application.xeropan.game.presentation.XSprite;

/**
 * A topic indicator. Its sprite is replaced whenever the indicators are rebuilt from the island's
 * thematics.
 */
public class MapIndicatorObject extends MapObject {

    @Override
    public XSprite getSprite() {
        return (XSprite) getSpriteObject();
    }

    public void setSprite(XSprite sprite) {
        setSpriteObject(sprite);
    }
}
