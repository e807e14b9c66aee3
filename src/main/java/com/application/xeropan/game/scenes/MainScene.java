/*
 * Scene that paints a plain white hex background and routes onward to login or the island through
 * the GameActivity hosting it. createScene(resources) stores the resources and then builds the
 * background. disposeScene detaches the scene before disposing it. When island sounds are enabled
 * in settings, disposeSounds pauses the background audio.
 */
package com.application.xeropan.game.scenes;

import android.util.Log;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.game.BackgroundAudioManager;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.HexBackground;
import com.application.xeropan.game.SceneManager;
import com.application.xeropan.game.models.MainScreenResources;
import com.application.xeropan.game.presentation.XSprite;

import org.andengine.entity.text.Text;

public class MainScene extends BaseScene {


    private MainScreenResources resources;
    Text text;
    XSprite bg,playButton;

    public void createScene(MainScreenResources resources) {
        this.resources = resources;
        createScene();
    }

    /**
     * A true flag opens login, and false opens the island with false passed on. Both branches cast
     * activity to GameActivity, so the scene must be hosted by one or a ClassCastException is
     * thrown.
     */
    public void goNextScene(boolean logged) {
        if (logged) {
            ((GameActivity) activity).showLogin();
        } else {
            ((GameActivity)activity).showIsland(false);
        }
    }


    @Override
    public void createScene() {
        HexBackground background = new HexBackground("#FFFFFF");
        setBackground(background);
    }


    @Override
    public void onBackKeyPressed() {

    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_MAIN;
    }

    @Override
    public void disposeScene() {
        this.detachSelf();
        this.dispose();
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("GAME_MAIN", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void disposeSounds() {
        if (((CodeYardApplication) activity.getApplication()).getSettings().getIslandSoundsEnabled()) {
            BackgroundAudioManager.newInstance().pause();
        }
    }

    @Override
    public void resumeSounds() {

    }

}
