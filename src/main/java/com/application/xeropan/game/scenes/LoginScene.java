package com.application.xeropan.game.scenes;

import com.application.xeropan.game.HexBackground;
import com.application.xeropan.game.SceneManager;

/**
 * The scene behind the in-game login: a plain background, with the login fragment
 * (NewStartFragment in SOCIAL_LOGIN) shown over the game view. The fragment goes away with the
 * scene. Coming back to the activity hides the loading view, unless keepLoading() asked to keep it
 * once (while a sign-in started from the fragment is still running).
 */
public class LoginScene extends BaseScene {

    private final boolean skipTutorial;
    private boolean keepLoading = false;

    public LoginScene(boolean skipTutorial) {
        this.skipTutorial = skipTutorial;
    }

    @Override
    public void createScene() {
        setBackground(new HexBackground("#FFFFFF"));
        activity.showGameView();
        activity.showLoginFragment(skipTutorial);
    }

    public void keepLoading() {
        keepLoading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!keepLoading) {
            activity.hideXLoading();
        }
        keepLoading = false;
    }

    @Override
    public void onBackKeyPressed() {
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_LOGIN;
    }

    @Override
    public void disposeScene() {
        activity.hideLoginFragment();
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
