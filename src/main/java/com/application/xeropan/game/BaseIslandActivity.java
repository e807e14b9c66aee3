/*
 * Abstract base activity for the island screen. It inflates a layout that holds the AndEngine
 * render surface and lays Android overlays on top of the game: daily lessons, login, the
 * level-list map, a loading screen, a tutorial layer and a gift view. The daily lesson, login and
 * map fragments are all added to the same dailyLessonContainer. Most show and hide methods post
 * their work to the UI thread, through runOnUiThread or the AndroidAnnotations @UiThread, so
 * game-thread code can call them. The map fragment is not kept in a field; it is looked up by its
 * tag each time.
 */
package com.application.xeropan.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.LevelListFragment;
import com.application.xeropan.LevelListFragment_;
import com.application.xeropan.LoadingActivity;
import com.application.xeropan.R;
import com.application.xeropan.fragments.DailyLessonListFragment;
import com.application.xeropan.fragments.DailyLessonListFragment_;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.fragments.NewStartFragment;
import com.application.xeropan.fragments.NewStartFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookFragment;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.models.dto.ABInfo;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.views.GiftCoinView;
import com.application.xeropan.views.LoadingView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UserRatingView;
import com.application.xeropan.views.tutorial.TutorialLayer;
import com.application.xeropan.views.tutorial.TutorialLayer_;

import org.andengine.opengl.view.RenderSurfaceView;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseIslandActivity extends LayoutGameActivity {

    /**
     * This same tag is used when adding the map and in getMapFragment, which is how
     * showMapFragment knows a map is already attached.
     */
    private static final String MAP_FRAGMENT = "map_fragment_tag";

    protected RelativeLayout comicBookLayer;
    private TutorialLayer tutorialLayer;
    protected ComicBookFragment comicBookFragment;
    protected DailyLessonListFragment dailyLessonFragment;
    protected LoadingActivity loadingActivity;
    GameHudFragment hud;
    UserRatingView userRating;
    protected TextView versionNumber;
    private String filePath;
    private PulseLoadingView loadingView;

    protected RelativeLayout giftContainer;
    protected GiftCoinView giftView;

    protected NewStartFragment loginFragment;


    @Override
    protected int getLayoutID() {
        return R.layout.activity_island;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.gameSurfaceView;
    }

    /**
     * Runs in place of the default content setup. It inflates the layout, finds the render surface
     * and connects it to the engine as renderer, and collects the overlay views. The gift
     * container and version label start hidden. The daily lesson fragment is added at once with a
     * plain commit, during activity creation.
     */
    @Override
    protected void onSetContentView() {
        super.setContentView(this.getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) this.findViewById(this.getRenderSurfaceViewID());
        comicBookLayer = (RelativeLayout) findViewById(R.id.comicBookLayer);
        versionNumber = (TextView) findViewById(R.id.versionNumber);
        mRenderSurfaceView.setRenderer(this.mEngine, this);
        hud = (GameHudFragment) getSupportFragmentManager().findFragmentById(R.id.hud);
        userRating = (UserRatingView) findViewById(R.id.userRating);

        giftContainer = (RelativeLayout) findViewById(R.id.giftContainer);
        giftView = (GiftCoinView) findViewById(R.id.giftView);
        giftContainer.setVisibility(View.GONE);

        versionNumber.setVisibility(View.GONE);

        dailyLessonFragment = DailyLessonListFragment_.builder().build();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.dailyLessonContainer, dailyLessonFragment);
        transaction.commit();

        // The gift shows only when a user exists, has finished the tutorial, has AB info and has
        // the gift flag set; any missing piece leaves it hidden.
        if (app.getUser() != null && app.getUser().isTutorialSuccess()
                && app.getUser().getAbInfo() != null) {
            if (app.getUser().isGiftActive()) {
                showGift(app.getUser().getAbInfo());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper so its font injection applies to views
        // inflated in this activity.
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In the login scene the result goes to the login fragment. In any other scene a leftover
        // login fragment is removed, except for request code 1232223. The map fragment, when
        // attached, receives every result either way.
        if (SceneManager.getInstance().getCurrentSceneType().equals(SceneManager.SceneType.SCENE_LOGIN)) {
            if (loginFragment != null)
                loginFragment.onActivityResult(requestCode, resultCode, data);
        } else if (loginFragment != null && requestCode != 1232223) {
            hideLoginFragment();
        }

        if(getMapFragment() != null){
            getMapFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showDailyLessons(final GameScene controller) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controller is set before show, so the fragment already has it when it
                // appears.
                dailyLessonFragment.setController(controller);
                dailyLessonFragment.show();
            }
        });
    }

    public void hideDailyLessons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dailyLessonFragment.hide();
            }
        });
    }

    public void showGift(ABInfo info) {
    }

    public void hideGift() {
    }

    /**
     * Builds a new login fragment on each call and adds it on top of the shared container.
     * commitAllowingStateLoss keeps the commit from throwing if the activity state has already
     * been saved.
     */
    public void showLoginFragment(final boolean skipTutorial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginFragment = NewStartFragment_.builder().skipTutorial(skipTutorial)
                        .stateParam(NewStartFragment.State.SOCIAL_LOGIN).build();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.dailyLessonContainer, loginFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * The null check runs inside the posted runnable, so calling this with no login fragment does
     * nothing. Clearing the field afterwards stops later results from trying to remove it again.
     */
    public void hideLoginFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (loginFragment != null) {
                    transaction.remove(loginFragment);
                    transaction.commit();
                    loginFragment = null;
                }
            }
        });
    }

    public void showMap() {
        showMapFragment();
        SceneManager.getInstance().getCurrentScene().onPause();
    }

    @UiThread
    public void showMapFragment() {
        // Adds a map only when none is attached under the tag, so repeated calls do not stack
        // maps. It fades in and out through the custom animations.
        if (getMapFragment() == null) {
            Fragment map = LevelListFragment_.builder().build();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
            transaction.add(R.id.dailyLessonContainer, map, MAP_FRAGMENT);
            transaction.commitAllowingStateLoss();
        }
    }

    @UiThread
    public void hideMapFragment() {
        Log.d("TUTORIAL_LAYER", "hide fragment");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);

        // hide is called on the fragment before it is removed, and scene sounds resume afterwards.
        // With no map attached nothing is removed, the transaction that was begun is never
        // committed, and sounds are not resumed.
        LevelListFragment mapFragment = getMapFragment();
        if(mapFragment != null) {
            mapFragment.hide();

            transaction.remove(mapFragment);
            transaction.commit();
            SceneManager.getInstance().resumeSounds();
            Log.d("TUTORIAL_LAYER", "hide fragment done");
        }
    }

    /**
     * Fades the loading layer from 0 to 1 over 200 ms, making it visible when the fade starts.
     * When the fade ends, the game container is hidden and the callback runs. hideXLoading runs
     * straight after the fade starts, without waiting for it to finish.
     */
    @UiThread
    public void showLoading(int startPercent,final SimpleSuccessCallback callback) {
        final RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
        final RelativeLayout gameContainer = (RelativeLayout) findViewById(R.id.gameContainer);
        LoadingView lnew = (LoadingView) findViewById(R.id.loadingView);
        lnew.init(startPercent);

        ObjectAnimator opacityChange = ObjectAnimator.ofFloat(loading,"alpha",0,1f);
        AnimatorSet changeProps = new AnimatorSet();
        changeProps.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                loading.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                gameContainer.setVisibility(View.GONE);
                runCallback(callback);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        opacityChange.setDuration(200);
        changeProps.play(opacityChange);
        changeProps.start();
        hideXLoading();
    }
    @Background
    void runCallback(SimpleSuccessCallback callback) {
        callback.success();
    }

    /**
     * The reverse of showLoading: the game container is shown as the fade starts, the loading
     * layer goes from 1 to 0 over 500 ms, and the layer is hidden when the fade ends.
     */
    @UiThread
    public void showGameView() {
        final RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
        final RelativeLayout gameContainer = (RelativeLayout) findViewById(R.id.gameContainer);

        ObjectAnimator opacityChange = ObjectAnimator.ofFloat(loading,"alpha",1f, 0);
        AnimatorSet changeProps = new AnimatorSet();
        changeProps.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                gameContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        opacityChange.setDuration(500);
        changeProps.play(opacityChange);
        changeProps.start();

    }

    @UiThread
    public void showStartGame(View.OnClickListener onClickListener) {
        LoadingView lnew = (LoadingView) findViewById(R.id.loadingView);
        lnew.setupContinue(onClickListener);
    }


    /**
     * Builds the layer lazily and clears the holder first, so the holder never contains more than
     * one layer. Every call turns touch handling back on, even for a layer that already exists.
     */
    @Override
    public TutorialLayer getTutorialLayer() {
        final RelativeLayout tutorialLayerHolder = (RelativeLayout) findViewById(R.id.tutorialLayer);


        if (tutorialLayer == null) {
            tutorialLayerHolder.removeAllViews();
            tutorialLayer = TutorialLayer_.build(this,false);
            tutorialLayerHolder.addView(tutorialLayer);
        }
        setTutorialClickable(true);
        return tutorialLayer;
    }

    /**
     * tutorialLayer must be non-null here. The layer is removed both when the 300 ms fade ends and
     * when it is cancelled, so it is dropped either way.
     */
    @Override
    public void removeTutorialLayerAnimated() {
        tutorialLayer.animate().alpha(0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeTutorialLayer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeTutorialLayer();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Nulling the field makes isHaveTutorialLayer return false and makes the next getTutorialLayer
     * build a fresh layer.
     */
    @Override
    public void removeTutorialLayer() {
        ((RelativeLayout) findViewById(R.id.tutorialLayer)).removeAllViews();
        if (tutorialLayer != null) {
            tutorialLayer.removeViews();
        }
        tutorialLayer = null;
    }

    @Override
    public boolean isHaveTutorialLayer() {
        return tutorialLayer != null;
    }

    @Override
    public void setTutorialClickable(boolean value) {

        if (tutorialLayer != null) {
            tutorialLayer.setHandleTouch(value);
            tutorialLayer.setClickable(value);
        }

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DailyLessonListFragment getDailyLessonFragment() {
        return dailyLessonFragment;
    }

    public GameHudFragment getHud() {
        return hud;
    }

    public UserRatingView getUserRating() {
        return userRating;
    }

    public void setUserRating(UserRatingView userRating) {
        this.userRating = userRating;
    }

    /**
     * Returns null when nothing is attached under the tag or when the fragment found is not a
     * LevelListFragment.
     */
    protected LevelListFragment getMapFragment() {
        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT);
        if(mapFragment != null && mapFragment instanceof LevelListFragment){
            return (LevelListFragment)mapFragment;
        }
        return null;
    }
}
