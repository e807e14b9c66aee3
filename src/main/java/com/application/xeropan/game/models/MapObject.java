package com.application.xeropan.game.models;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

import java.util.ArrayList;
import java.util.List;

/**
 * One object of an island map as ResourcesManager builds it from the map data: its image, the
 * texture atlas that image loads into and the sprite showing it, the z layer it sits on, and what
 * the scene needs to know about it (animated, boss, visible, topic indicator). A group object only
 * holds children.
 */
public class MapObject {

    private String image;
    private String deadImage;
    private int z;
    private boolean anim;
    private boolean boss;
    private int bossGroupId;
    private boolean visible = true;
    /**
     * 0 for objects that are no indicator, a thematic id for topic indicators, -1 for grammar.
     */
    private int topicId;
    private boolean grammar;

    private ITextureAtlas<IBitmapTextureAtlasSource> atlas;
    private Sprite spriteObject;
    private List<MapObject> children = new ArrayList<>();

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDeadImage() {
        return deadImage;
    }

    public void setDeadImage(String deadImage) {
        this.deadImage = deadImage;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public boolean isAnim() {
        return anim;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public boolean isBoss() {
        return boss;
    }

    public void setBoss(boolean boss) {
        this.boss = boss;
    }

    public int getBossGroupId() {
        return bossGroupId;
    }

    public void setBossGroupId(int bossGroupId) {
        this.bossGroupId = bossGroupId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public boolean isGrammar() {
        return grammar;
    }

    public void setGrammar(boolean grammar) {
        this.grammar = grammar;
    }

    public ITextureAtlas<IBitmapTextureAtlasSource> getAtlas() {
        return atlas;
    }

    public void setAtlas(ITextureAtlas<IBitmapTextureAtlasSource> atlas) {
        this.atlas = atlas;
    }

    public Sprite getSpriteObject() {
        return spriteObject;
    }

    public void setSpriteObject(Sprite spriteObject) {
        this.spriteObject = spriteObject;
    }

    public Sprite getSprite() {
        return spriteObject;
    }

    /**
     * The sprite of an animated object, or null when the object is not animated.
     */
    public AnimatedSprite getAnimatedSprite() {
        return spriteObject instanceof AnimatedSprite ? (AnimatedSprite) spriteObject : null;
    }

    public List<MapObject> getChildren() {
        return children;
    }

    public void addChild(MapObject child) {
        children.add(child);
    }
}
