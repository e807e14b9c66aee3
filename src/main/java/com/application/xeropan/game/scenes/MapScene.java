package com.application.xeropan.game.scenes;

import com.application.xeropan.game.HexBackground;
import com.application.xeropan.game.SceneManager;

/**
 * The level map as a scene. The island hosts show the level map as LevelListFragment, so this
 * scene only has a plain background.
 */
public class MapScene extends BaseScene {

    @Override
    public void createScene() {
        setBackground(new HexBackground("#FFFFFF"));
    }

    @Override
    public void onBackKeyPressed() {
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_MAP;
    }

    @Override
    public void disposeScene() {
        detachSelf();
        dispose();
    }

    @Override
    public void disposeSounds() {
    }

    @Override
    public void resumeSounds() {
    }
}
