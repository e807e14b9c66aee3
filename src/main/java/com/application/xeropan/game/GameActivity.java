/*
 * Hosts the AndEngine game inside an Android activity, delegating engine options, resources and
 * the engine itself to the shared GameManager_ instance and scene creation and switching to the
 * SceneManager singleton. Lifecycle callbacks forward pause and resume to the current scene and
 * the HUD, and navigation methods switch between the island scene, the login scene, the map and
 * full-screen comic book fragments layered over the game. Island data is fetched asynchronously
 * and handed to SceneManager as a promise. Event-bus subscribers and activity results route
 * lesson, coin and level-up outcomes back into the scene and HUD, and confirming exit from the
 * back button kills the whole process in onDestroy.
 */
package com.application.xeropan.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.GiftCoinCollectedEvent;
import com.application.xeropan.core.event.StartLessonEvent;
import com.application.xeropan.fragments.comicbook.ComicBookHHVVFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookHVVHFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookHVVVFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookTutorialFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookVVNHFragment_;
import com.application.xeropan.game.scenes.GameScene;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.ComicBook;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.presentation.MotivationalTaskInfoController;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.SimplePopupHelper;

import java.io.IOException;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.IGameInterface;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity
public class GameActivity extends BaseIslandActivity implements MotivationalTaskInfoController {

    public static int FIRST_MONSTER = 35463;
    /**
     * Request code matched in onActivityResult, where a result code of 200 opens the comic book
     * for selectedLevel.
     */
    public static int LEVELUP_MONSTER = 35464;
    /**
     * Request code for the overlay activity started by infoClicked.
     */
    public static int INFO_CLICK = 12312;


    SimplePopupHelper simplePopupHelper;

    @Extra
    int lessonId;
    @Extra
    int openKey;

    /**
     * Passed to SceneManager when the main scene is created.
     */
    @Extra
    boolean isShowLogin;

    /**
     * Set only by exit and read in onDestroy to decide whether to kill the process after finish.
     */
    private boolean isKillProcess = false;

    /**
     * Kept across activity recreation so that a level-up result arriving after a restart still
     * knows which island's comic book to open.
     */
    @InstanceState
    int selectedLevel = 0;

    /**
     * Handed to the HUD so HUD-triggered info clicks and notifications call back into this
     * activity.
     */
    private MotivationalTaskInfoController motivationalTaskInfoController = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered for the activity's lifetime and unregistered in onDestroy, so the @Subscribe
        // methods below receive events while it exists.
        ServiceBus.register(this);
        // The loading overlay stays up until a later hideXLoading, such as the one in showLogin or
        // startComicBook.
        showXLoading(0);
        super.onCreate(savedInstanceState);
        simplePopupHelper = new SimplePopupHelper();
        getHud().setMotivationalTaskInfoController(motivationalTaskInfoController);
        setupBase();

        app.getSettings().setDailyTaskIsShowedWhenAppOpened(false);
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        return GameManager_.getInstance_(this).onCreateEngineOptions();
    }

    @Override
    public void onCreateResources(final IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws IOException {
        GameManager_.getInstance_(this).onCreateResources(pOnCreateResourcesCallback, this);
    }

    @Override
    public Engine onCreateEngine(final EngineOptions pEngineOptions) {
        return GameManager_.getInstance_(this).onCreateEngine(pEngineOptions);
    }

    @Override
    public void onCreateScene(final IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws IOException {
        // The isShowLogin extra decides at scene creation whether the login scene is shown.
        SceneManager.getInstance().createMainScene(pOnCreateSceneCallback, this.isShowLogin, GameManager_.getInstance_(this).getGameEngine());
        Log.d("GameActivity", "onCreateScene");
    }

    @Override
    public void onPopulateScene(final Scene pScene, final IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws IOException {
        // Nothing is attached to the scene here, but the engine does not continue until this
        // callback is invoked.
        pOnPopulateSceneCallback.onPopulateSceneFinished();
        Log.d("GameActivity", "onPopulateScene");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isKillProcess) {
            isKillProcess = false;

            // exiting from the island ends the whole process
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        ServiceBus.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The scene is paused only once the game has loaded and a scene exists, because both can
        // be absent early in startup.
        if (isGameLoaded() && SceneManager.getInstance().getCurrentScene() != null) {
            SceneManager.getInstance().getCurrentScene().onPause();
        }

        // infoClicked sets the info flag before it opens the overlay, so pausing for that overlay
        // skips the exit layer.
        if (!getHud().isInfoClicked()) {
            showExitLayer();
        }

        if (hud != null) {
            hud.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("ONRESTART", "run");
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();

        if (tutorialManager != null) {
            tutorialManager.reInit();
        }

        // While the daily lesson fragment is visible, the HUD stays hidden and its next automatic
        // show is suppressed.
        if (dailyLessonFragment.isVisibleNow()) {
            hud.disableNextShow();
            hud.hideHud();
        }

        if (isGameLoaded() && SceneManager.getInstance().getCurrentScene() != null) {
            SceneManager.getInstance().getCurrentScene().onResume();
        }

        if (hud != null) {
            hud.resume();
        }

        if (app != null) {
            app.sendStatistic();
        }
    }

    /**
     * The island data request starts in parallel with the scene load; SceneManager receives its
     * promise rather than a result, and the map is hidden once the load has begun.
     */
    public void showIsland(int level, boolean onlyIfAllowed) {
        showXLoading();
        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.ISLAND, String.valueOf(level));
        SceneManager.getInstance().loadGameScene(GameManager_.getInstance_(this).getGameEngine(), level, loadIsland(level), onlyIfAllowed);
        hideMapFragment();
    }

    public void showIsland() {
        showIsland(false);
    }

    public void showIsland(boolean onlyIfAllowed) {
        // With no level given, the island comes from app.getCurrentIsland().
        showIsland(app.getCurrentIsland(), onlyIfAllowed);
    }

    public void showLogin() {
        showLogin(false);
    }

    /**
     * The loading overlay is hidden before the login scene is loaded.
     */
    public void showLogin(boolean comesFromLoginScene) {
        hideXLoading();
        SceneManager.getInstance().loadLoginScene(GameManager_.getInstance_(this).getGameEngine(), comesFromLoginScene);
    }

    /**
     * Shows nothing when there is no user or the tutorial is not complete.
     */
    public void showNotification() {
        if (app.getUser() == null ||
                !app.getUser().isTutorialSuccess()) {
            return;
        }

        // Once the ad counter reaches 2, it is reset and an AD_FREE message is put at the front of
        // the queue, so that message is the one shown next.
        if (app.getSettings().getAdCount() >= 2) {
            app.getSettings().resetAdCount();
            notificationHelper.addMessageToFistPlace(notificationHelper.build(this, NotificationType.AD_FREE));
        }

        if (notificationHelper.hasNotification()) {
            notificationHelper.showMessage(this, false);
        } else {
            // The server is asked only when nothing is queued; a null or invalid response and a
            // failed request both leave nothing shown.
            webServerService.getNotification(new Callback<NotificationDTO>() {
                @Override
                public void success(NotificationDTO notificationDTO, Response response) {
                    if (notificationDTO != null &&
                            notificationDTO.isValid()) {
                        notificationHelper.addNotification(notificationDTO);
                        notificationHelper.showMessage(GameActivity.this, false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    /**
     * Called through the MotivationalTaskInfoController interface.
     */
    @Override
    public void showNotification(NotificationDTO notification, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        notificationHelper.showMessageOnce(this, notification, positiveListener, negativeListener);
    }

    @Override
    public void showMap() {
        showMap(false);
    }

    public void showMap(boolean closeLoginFragment) {
        if (closeLoginFragment) {
            hideLoginFragment();
        }
        // A null literal cannot bind to boolean, so this call resolves to the Integer overload,
        // which ignores its argument.
        showMap(null);
    }

    public void showMap(Integer level) {
        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.MAP);
        super.showMap();
    }

    /**
     * The promise is always resolved and never rejected: a failed request resolves it with null,
     * so consumers must handle a null island.
     */
    public Promise loadIsland(int level) {
        final DeferredObject deferred = new DeferredObject();

        // the "hi" locale falls back to English content
        webServerService.getThematicsByLevel(app.getAppLocale().equals("hi") ? "en" : app.getAppLocale(), level, new Callback<IslandDTO>() {
            @Override
            public void success(IslandDTO islandDTO, Response response) {
                islandDTO.setUser(app.getUser());
                deferred.resolve(islandDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.resolve(null);
            }
        });

        return deferred.promise();
    }


    /**
     * The selected lesson is not used; this only opens the map.
     */
    public void showMonsterLesson(ThematicDTO selectedLesson) {
        showMap();
    }

    public void disposeGame() {
        // Disposal runs on the engine's update thread rather than the caller's thread, and it
        // requires a current scene to exist.
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                SceneManager.getInstance().getCurrentScene().disposeScene();
            }
        });
    }

    public void disposeGameDelayed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("ONACTIVITYRESULT", requestCode + " " + resultCode + " " + selectedLevel + " ? " + (SceneManager.getInstance().getCurrentScene() != null));
        // A level-up result of 200 opens the comic book for selectedLevel. Because
        // onActivityResult runs on the UI thread, runOnUiThread inside showComicBookForIsland
        // executes immediately, so comicBookFragment is already built when startComicBook runs
        // below.
        if (requestCode == GameActivity.LEVELUP_MONSTER &&
                resultCode == 200) {
            getHud().disableNextShow();
            showComicBookForIsland(selectedLevel);
            // With no current scene, the island is loaded again before the comic book starts.
            if (SceneManager.getInstance().getCurrentScene() == null) {
                Log.d("ONACTIVITYRESULT", "NULL");
                showIsland(selectedLevel, false);
                startComicBook();
            }
        }

        // Results with request code 12341 go to the daily lesson fragment, and the HUD's next show
        // is suppressed.
        if (requestCode == 12341) {
            if (dailyLessonFragment != null) {
                dailyLessonFragment.onActivityResult(requestCode, resultCode, data);
            }

            getHud().disableNextShow();
        }

        // Every result, whatever its request code, is also offered to the login recommendation
        // handling.
        loginRecommendationFragmentResult(requestCode, resultCode, data);

        if (requestCode == GameActivity.INFO_CLICK) {
        }
    }

    @Override
    public TutorialManager getTutorialManager() {
        return tutorialManager;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open map, then leaves the daily-lessons view of an island, and only
        // otherwise asks whether to exit.
        if (getMapFragment() != null) {
            hideMapFragment();
            getHud().showMotivationalTask();
            return;
        }
        if (SceneManager.getInstance().getCurrentScene() instanceof GameScene) {
            GameScene gameScene = ((GameScene) SceneManager.getInstance().getCurrentScene());
            if (gameScene.getState().equals(GameScene.IslandState.SHOW_DAILY_LESSONS)) {
                gameScene.showIsland();
                return;
            }
        }

        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.exit_island), getResources().getString(R.string.yes), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    /**
     * AndroidAnnotations runs this on the UI thread; the flag makes onDestroy kill the process
     * after finish.
     */
    @UiThread
    public void exit() {
        isKillProcess = true;
        finish();
    }

    public void showComicBookForIsland(int island) {
        showComicBookForIsland(island, false);
    }

    public void showComicBookForIsland(final int island, final boolean startComicBook) {
        final RelativeLayout scenelayout = ((RelativeLayout) findViewById(R.id.gameContainer));

        // The island number selects the ComicBook; COMIC_1 uses the tutorial fragment and the
        // others choose a fragment by layout.
        final ComicBook comicBook = ComicBook.fromId(island);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HUD and scene sounds are paused while the comic book covers the game;
                // finishComicBook resumes both.
                if (getHud() != null) {
                    getHud().enableNextShow();
                    getHud().instantPause();
                }

                SceneManager.getInstance().pauseSounds();




                if (comicBook.equals(ComicBook.COMIC_1)) {
                    comicBookFragment = ComicBookTutorialFragment_.builder().comicBook(comicBook).islandId(island).build();
                } else {

                    switch (comicBook.getLayout()) {
                        case HVVV:
                            comicBookFragment = ComicBookHVVVFragment_.builder().comicBook(comicBook).islandId(island).build();
                            break;
                        case HVVH:
                            comicBookFragment = ComicBookHVVHFragment_.builder().comicBook(comicBook).islandId(island).build();
                            break;
                        case VVNH:
                            comicBookFragment = ComicBookVVNHFragment_.builder().comicBook(comicBook).islandId(island).build();
                            break;
                        case HHVV:
                            comicBookFragment = ComicBookHHVVFragment_.builder().comicBook(comicBook).islandId(island).build();
                            break;
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Enter, exit, pop-enter and pop-exit animations, in that order.
                transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
                transaction.add(R.id.comicBookLayer, comicBookFragment);
                transaction.commit();

                comicBookLayer.setVisibility(View.VISIBLE);

                // Starting inside the same runnable guarantees the fragment assigned above is the
                // one started.
                if (startComicBook) {
                    startComicBook();
                }
            }
        });
    }

    /**
     * Returns false when no comic book fragment has been built yet; otherwise it hides the loading
     * overlay and posts start to the UI thread.
     */
    public boolean startComicBook() {
        if (comicBookFragment != null) {
            hideXLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    comicBookFragment.start();
                }
            });
            return true;
        }

        return false;
    }

    public void finishComicBook() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final RelativeLayout scenelayout = ((RelativeLayout) findViewById(R.id.gameContainer));

                if (getHud() != null) {
                    getHud().showHud();
                    getHud().resume();
                }

                SceneManager.getInstance().resumeSounds();

                // An island id of -1 means no follow-up navigation; otherwise a registered user
                // moves to the next island, so finishing the comic for island 3 loads island 4,
                // and an unregistered user is sent to login. The id is read before the field is
                // cleared below.
                if (comicBookFragment != null && comicBookFragment.getIslandId() != -1) {
                    showXLoading();
                    if (app.getUser().isRegistered()) {
                        showIsland(comicBookFragment.getIslandId() + 1, false);
                    } else {
                        showLogin();
                    }
                }

                // The fragment is removed and the field cleared, so a later startComicBook returns
                // false until a new comic book is built.
                if (comicBookFragment != null) {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
                    transaction.remove(comicBookFragment);
                    transaction.commit();
                    comicBookFragment = null;
                }


                scenelayout.setVisibility(View.VISIBLE);
            }
        });

    }

    public int getOpenKey() {
        return openKey;
    }

    public void setOpenKey(int openKey) {
        this.openKey = openKey;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Subscribe
    public void startLessonEvent(StartLessonEvent startLessonEvent) {
        // Lesson starts are forwarded only when the current scene is a GameScene; other scenes
        // ignore the event.
        if (SceneManager.getInstance().getCurrentScene() != null &&
                SceneManager.getInstance().getCurrentScene() instanceof GameScene) {
            ((GameScene) SceneManager.getInstance().getCurrentScene()).startLessonEvent(startLessonEvent);
        }
    }

    @Subscribe
    public void giftCoinCollected(GiftCoinCollectedEvent event) {
        // The gift is hidden and the HUD coin count updated from the event's virtual cash value.
        hideGift();
        getHud().updateCoins(event.getVirtualCash());
    }


    /**
     * Must be set before the level-up activity returns, because onActivityResult uses this value
     * to choose the comic book and island.
     */
    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    @Override
    public void infoClicked() {
        // The info flag is set before the overlay starts so that onPause does not show the exit
        // layer; the overlay's result returns under INFO_CLICK.
        getHud().setInfoClicked(true);

        OverlayActivity_
                .intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .message(getHud().createInfoMessage())
                .messageCode(0)
                .startForResult(INFO_CLICK);

    }


}
