/*
 * Gathers what one map needs to draw and play: background colour strings, width and scale, a
 * progress sprite, the background music path, the list of map objects, and fonts and sounds keyed
 * by enum type. Loaders fill it through the setters and add methods, and readers pull values back
 * out by getter or by type. clear() frees native resources in one pass: it unloads each object's
 * atlas and sprite texture recursively, unloads every font and releases every sound. It then
 * empties the object list and both maps.
 */
package com.application.xeropan.game.models;

import android.util.Log;

import com.application.xeropan.game.presentation.XSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.andengine.audio.music.Music;
import org.andengine.opengl.font.Font;

public class MapResources {

    public enum FontType{
        WHITE_BIG_TEXT,
        BLUE_TEXT,
        WHITE_SMALL_TEXT,
        GREEN_TEXT
    }

    public enum SoundType {
        BG, CLICK, NOTIFICATION, DOG_NOTIFICATION;
    }

    private String color;
    private String startBgColor;
    private String middleBgColor;
    private String endBgColor;
    private int mapWidth;

    /**
     * Starts at 1 rather than 0 until setScale replaces it.
     */
    private float scale = 1;

    private XSprite progressSprite;

    private String backgroundMusicPath;

    private List<MapObject> objects = new ArrayList<>();
    private List<MapObject> deadObjects = new ArrayList<>();
    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration in clear() follows insertion
     * order. Calling addFont with a type already present replaces the mapped Font.
     */
    private HashMap<FontType, Font> fonts = new LinkedHashMap<>();
    private HashMap<SoundType, Music> sounds = new LinkedHashMap<>();

    public String getBackgroundMusicPath() {
        return backgroundMusicPath;
    }

    public void setBackgroundMusicPath(String backgroundMusicPath) {
        this.backgroundMusicPath = backgroundMusicPath;
    }

    public List<MapObject> getObjects() {
        return objects;
    }

    public List<MapObject> getDeadObjects() {
        return deadObjects;
    }

    public void setDeadObjects(List<MapObject> deadObjects) {
        this.deadObjects = deadObjects;
    }

    public void setObjects(List<MapObject> objects) {
        this.objects = objects;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the map itself, so entries a caller puts there are also unloaded by clear().
     */
    public HashMap<FontType, Font> getFonts() {
        return fonts;
    }

    public void setFonts(HashMap<FontType, Font> fonts) {
        this.fonts = fonts;
    }

    public void addFont(FontType font_type,Font font) {
        fonts.put(font_type,font);
    }

    /**
     * Returns null for a type that was never added.
     */
    public Font getFont(FontType font_type) {
        return fonts.get(font_type);
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public HashMap<SoundType, Music> getSounds() {
        return sounds;
    }

    public void setSounds(HashMap<SoundType, Music> sounds) {
        this.sounds = sounds;
    }

    public void addSound(SoundType soundType, Music sound) {
        sounds.put(soundType,sound);
    }

    public Music getSound(SoundType soundType) {
        return sounds.get(soundType);
    }

    public XSprite getProgressSprite() {
        return progressSprite;
    }

    public void setProgressSprite(XSprite progressSprite) {
        this.progressSprite = progressSprite;
    }

    public String getStartBgColor() {
        return startBgColor;
    }

    public void setStartBgColor(String startBgColor) {
        this.startBgColor = startBgColor;
    }

    public void setMiddleBgColor(String middleBgColor) {
        this.middleBgColor = middleBgColor;
    }

    public String getMiddleBgColor() {
        return middleBgColor;
    }

    public String getEndBgColor() {
        return endBgColor;
    }

    public void setEndBgColor(String endBgColor) {
        this.endBgColor = endBgColor;
    }


    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Frees textures, fonts and music before emptying the collections, because once they are
     * cleared the references needed to free them are gone. Every font and sound value must be
     * non-null, since unload() and release() are called on it directly. The object list may hold
     * nulls because clearMapObject skips them.
     */
    public void clear(){
        Log.d("CLEAR","RESOURCES");
        for (MapObject obj:objects) {
            clearMapObject(obj);
        }
        for (Map.Entry<FontType,Font> font: fonts.entrySet()) {
            font.getValue().unload();
        }
        for (Map.Entry<SoundType, Music> sound: sounds.entrySet()) {
            sound.getValue().release();
        }
        objects.clear();
        fonts.clear();
        sounds.clear();
    }
    /**
     * Frees one object and then its whole subtree depth-first. It unloads the atlas if present,
     * then handles the sprite, disposing it only if not already disposed and unloading its texture
     * in either case. getChildren() must return a non-null list for every non-null object, since
     * size() is called on it.
     */
    private void clearMapObject(MapObject child) {
        if(child != null){
            if(child.getAtlas() != null){
                child.getAtlas().unload();
                Log.d(child.toString(),"ATLAS CLEARED");
            }
            if(child.getSpriteObject() != null) {
                if(!child.getSpriteObject().isDisposed()) {
                    child.getSpriteObject().dispose();
                }
                child.getSpriteObject().getTextureRegion().getTexture().unload();
                Log.d(child.toString(),"SPRITE CLEARED");
            }
            if(child.getChildren().size() > 0){
                for (MapObject childOfChild : child.getChildren()) {
                    clearMapObject(childOfChild);
                }
            }
        }
    }
}
