/*
 * Hosts the game's main screens and swaps them inside the map container: the login screen, an
 * island, or the level list map. A daily lesson list and a comic book layer sit above them. On
 * startup, init either shows login or loads the current island; after that, HUD calls through
 * GameController, back presses and activity results move between screens. The fields mapFragment,
 * loginFragment, islandFragment and comicBookFragment record which screen is up, and their null
 * checks gate back navigation, the daily list and result forwarding. A finished comic book leads
 * to the next island or to login, and exiting kills the whole process once the activity is
 * destroyed.
 */
package com.application.xeropan.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.LevelListFragment;
import com.application.xeropan.LevelListFragment_;
import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fallback.fragments.FallbackIslandFragment;
import com.application.xeropan.fallback.fragments.FallbackIslandFragment_;
import com.application.xeropan.fallback.fragments.FallbackMapFragment;
import com.application.xeropan.fragments.DailyLessonListFragment;
import com.application.xeropan.fragments.DailyLessonListFragment_;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.fragments.NewStartFragment;
import com.application.xeropan.fragments.NewStartFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookFragment;
import com.application.xeropan.fragments.comicbook.ComicBookHHVVFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookHVVHFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookHVVVFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookTutorialFragment_;
import com.application.xeropan.fragments.comicbook.ComicBookVVNHFragment_;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.dto.ABInfo;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.ChosenLevel;
import com.application.xeropan.models.enums.ComicBook;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.presentation.MotivationalTaskInfoController;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.GiftCoinView;
import com.application.xeropan.views.UserRatingView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_island_fallback)
public class IslandFallbackActivity extends XActivity implements GameController, MotivationalTaskInfoController {

    /**
     * Request code that infoClicked passes to startForResult when it opens the info overlay.
     */
    public static int INFO_CLICK = 12312;

    @ViewById
    RelativeLayout mapContainer, root;

    @ViewById(R.id.comicBookLayer)
    RelativeLayout comicBookContainer;

    @ViewById
    TextView versionNumber;

    @ViewById
    GiftCoinView giftView;

    @ViewById
    UserRatingView userRating;

    //fragments
    @FragmentById
    GameHudFragment hud;

    @ViewById
    RelativeLayout giftContainer;

    /**
     * Launch extra; in the shown code it is only read and written through getOpenKey and
     * setOpenKey.
     */
    @Extra
    int openKey;

    /**
     * Launch extra that init reads to choose between the login screen and the current island.
     */
    @Extra
    boolean isShowLogin;

    @Extra
    int lessonId;

    /**
     * Non-null only while the level list map is in the container; onBackPressed and
     * showDailyLessons test it to decide what may happen next.
     */
    LevelListFragment mapFragment;

    FallbackIslandFragment islandFragment;

    /**
     * Non-null while the login screen is showing; clearFragments and hideLoginFragment reset it,
     * so result forwarding and the daily list gate stop treating login as visible.
     */
    NewStartFragment loginFragment;

    SimplePopupHelper simplePopupHelper;

    DailyLessonListFragment dailyLessonFragment;

    /**
     * Set by showComicBookForIsland and reset by finishComicBook, which returns early when it is
     * null.
     */
    private ComicBookFragment comicBookFragment;

    /**
     * Saved with instance state so onActivityResult can still open the comic book for the island
     * last passed to showIsland(int) after the activity is recreated.
     */
    @InstanceState
    int comicbookId;

    /**
     * Set only by exit and read in onDestroy to decide whether to kill the process.
     */
    private boolean isKillProcess;

    /**
     * Runs after view injection, so every view field is usable here.
     */
    @AfterViews
    void init() {
        versionNumber.setVisibility(View.GONE);
        this.simplePopupHelper = new SimplePopupHelper();
        // The root stays hidden until showIsland(int), showMap(MapDTO), showLogin or
        // startComicBook makes it visible.
        root.setVisibility(View.GONE);

        if (isShowLogin) {
            showLogin();
        } else {
            // Without an application object there is no current island to read, so the code falls
            // back to loading the map from the server.
            if(getApplication() != null) {
                fetchIsland(((CodeYardApplication)getApplication()).getCurrentIsland());
            } else {
                showMap();
            }

        }

        // The daily lesson list is added on every init, whichever screen was chosen above; it
        // lives in its own container and is toggled with showAfterInit and hide, not re-added.
        dailyLessonFragment = DailyLessonListFragment_.builder().centerized(true).build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.dailyLessonContainer, dailyLessonFragment);
        transaction.commit();

        // commit only schedules the transaction, so the controller is set before the fragment is
        // actually attached.
        dailyLessonFragment.setController(this);

    }

    /**
     * Runs off the UI thread; on success the result is passed to showMap(MapDTO), which is posted
     * back to the UI thread.
     */
    @Background
    void fetchIslands() {
        showXLoading();
        webServerService.getIslandsProgression(new Callback<MapDTO>() {
            @Override
            public void success(MapDTO map, Response response) {
                showMap(map);
            }

            @Override
            public void failure(final RetrofitError error) {
                // The retry listener calls fetchIslands again, which shows the loading indicator
                // and repeats the whole request.
                getErrorHandler().failure(IslandFallbackActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //retry loading the whole map
                        fetchIslands();

                    }
                });
            }
        });
    }

    @UiThread
    void showMap(MapDTO map) {
        // While any comic book is attached to the comic layer the map is not shown, so a late
        // network reply cannot cover a running comic.
        if (comicBookContainer.getChildCount() == 0) {
            root.setVisibility(View.VISIBLE);
            // The HUD is hidden because the map replaces the island view that the HUD belongs to.
            getHud().hideHud();
            getHud().hideMotivationalTask();

            // Removes whatever main fragment is in the container before the new map is added on
            // top.
            clearFragments();
            mapFragment = LevelListFragment_.builder().build();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
            transaction.add(R.id.mapContainer, mapFragment);
            // commitAllowingStateLoss keeps this from throwing if the network reply arrives after
            // the activity state was saved.
            transaction.commitAllowingStateLoss();

            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    public void hideMapFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);

        if (mapFragment != null) {
            // hide() is called on the fragment before the removal is committed; setting
            // mapFragment to null afterwards ends the map state for back presses and the daily
            // list.
            mapFragment.hide();
            transaction.remove(mapFragment);
            transaction.commit();
            mapFragment = null;
        }
    }

    @UiThread
    public void hideLoginFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);

        // With no login fragment nothing is committed and the empty transaction is dropped.
        if (loginFragment != null) {
            transaction.remove(loginFragment);
            transaction.commit();
            loginFragment = null;
        }
    }

    /**
     * The loading indicator is shown from the background thread, and showIsland(int) then does the
     * fragment work on the UI thread.
     */
    @Background
    public void fetchIsland(int island) {
        showXLoading();
        showIsland(island);
    }

    @UiThread
    public void showDailyLessonList() {
        // The HUD and motivational task are hidden so they do not sit over the list.
        dailyLessonFragment.showAfterInit();
        getHud().hideMotivationalTask();
        getHud().hideHud();
    }


    //show island fragment
    @UiThread
    void showIsland(int comicbookId) {
        // The id is stored before the comic check, so a later level-up result still knows the
        // island even when nothing is shown now.
        this.comicbookId = comicbookId;
        //if the comicbook is shown, do nothing

        if (comicBookContainer.getChildCount() == 0) {
            //set the last visited island
            app.setLastVisitedIsland(comicbookId);

            // showIsland() hides the map, login screen and daily list and brings the HUD back
            // before the old main fragment is removed.
            showIsland();
            root.setVisibility(View.VISIBLE);
            clearFragments();
            //show and set island
            islandFragment = FallbackIslandFragment_.builder().mapId(comicbookId).build();
            // The island is built with the given id as its map id; for example, showIsland(3)
            // builds a FallbackIslandFragment with mapId 3.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mapContainer, islandFragment);
            transaction.commitAllowingStateLoss();

            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only forwards the lesson to showIsland(int), so the island change happens on the UI thread.
     */
    public void showIslandFragment(int lesson) {
        showIsland(lesson);
        if (getTutorialManager().getCurrentState() == TutorialManager.State.ISLAND_1_1) {

        }

    }

    /**
     * Back presses use this to return from the map to the application's current island.
     */
    public void showIslandFragment() {
        showIslandFragment(app.getCurrentIsland());
    }

    public void showLogin() {
        showLogin(false);
    }

    /**
     * The HUD is hidden at once (argument 0) because the login screen replaces the island.
     */
    @UiThread
    public void showLogin(boolean skipTutorial) {
        root.setVisibility(View.VISIBLE);
        getHud().hideHud(0);
        getHud().hideMotivationalTask();

        clearFragments();
        // The login screen always opens in the SOCIAL_LOGIN state; skipTutorial is passed through
        // unchanged.
        loginFragment = NewStartFragment_.builder().skipTutorial(skipTutorial).stateParam(NewStartFragment.State.SOCIAL_LOGIN).build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mapContainer, loginFragment);
        transaction.commitAllowingStateLoss();
        mapContainer.setVisibility(View.VISIBLE);
        // The loading indicator is hidden from a timer callback scheduled with
        // RunTask.statTask(500, ...) instead of right away.
        RunTask.statTask(500, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                hideXLoading();
            }
        });
    }

    void clearFragments() {
        // Only the top fragment in the map container is looked up; island and fallback map
        // fragments get their own clear() before removal.
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        if (mainFragment instanceof FallbackIslandFragment) {
            ((FallbackIslandFragment) mainFragment).clear();
        } else if (mainFragment instanceof FallbackMapFragment) {
            ((FallbackMapFragment) mainFragment).clear();
        }

        if (mainFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mainFragment);
            transaction.commitAllowingStateLoss();
        }

        // Only the login reference is reset here; mapFragment and islandFragment keep their
        // values.
        loginFragment = null;
    }

    @Override
    public void onBackPressed() {
        // Back handling has a fixed priority: map first, then visible daily list, then the back
        // stack, and only then the exit prompt.
        if (mapFragment != null) {
            showIslandFragment();
        } else if (dailyLessonFragment != null && dailyLessonFragment.isVisibleNow()) {
            hideDailyLessons();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // The exit prompt runs exit only when its confirm button is clicked.
            simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.exit_island), getResources().getString(R.string.yes), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }
    }

    @UiThread
    public void exit(){
        // The flag is set before finish so that onDestroy ends the process instead of only closing
        // this activity.
        isKillProcess = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the kill call, and super.onDestroy has already run by then.
        if(isKillProcess) {
            isKillProcess = false;
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //----------------- CODE TO MANIPULATE GAME CONTROLLER

    @Override
    public boolean showIsland() {

        // Also reached from hideDailyLessons and showIsland(int); each overlay is checked before
        // it is hidden, so calling this with nothing open only restores the HUD.
        if (dailyLessonFragment != null && dailyLessonFragment.isVisibleNow()) {
            dailyLessonFragment.hide();
        }

        if (mapFragment != null) {
            hideMapFragment();
        }

        if (loginFragment != null) {
            hideLoginFragment();
        }

        getHud().showHud();
        getHud().showMotivationalTask();
        // The activity registers itself so that HUD taps on the motivational task reach
        // infoClicked.
        getHud().setMotivationalTaskInfoController(this);

        // Every path returns false.
        return false;

    }

    @Override
    public void showMap() {
        // The map is not shown until the server answers; see fetchIslands.
        fetchIslands();
    }

    @Override
    public void showDailyLessons() {
        // The daily list opens only over an island, never over login or the map.
        if (loginFragment == null && mapFragment == null) {
            showDailyLessonList();
            getHud().setDailyLessonShowed();
        }
    }

    @Override
    public void hideDailyLessons() {
        // showIsland() hides the visible list and restores the HUD and motivational task.
        showIsland();
    }

    @Override
    public void indicatorPulseAnim(boolean on) {
        // Forwards to the last island fragment built by showIsland(int).
        islandFragment.indicatorPulseAnim(on);
    }

    //show comic book
    public void showComicBookForIsland(int island) {
        showComicBookForIsland(island, false);
    }

    public void showComicBookForIsland(final int island, final boolean start) {
        // Resolved on the caller's thread; the fragment work below runs on the UI thread.
        final ComicBook comicBook = ComicBook.fromId(island);

        // runOnUiThread runs inline when the caller is already on the UI thread, so
        // onActivityResult can call startComicBook right after this and find comicBookFragment
        // set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first comic book always uses the tutorial fragment; every other comic picks
                // its fragment class by panel layout.
                if (comicBook.equals(ComicBook.COMIC_1)) {
                    comicBookFragment = ComicBookTutorialFragment_.builder()
                            .comicBook(comicBook)
                            .islandId(island)
                            .build();
                } else {
                    switch (comicBook.getLayout()) {
                        case HVVV:
                            comicBookFragment = ComicBookHVVVFragment_.builder()
                                    .comicBook(comicBook)
                                    .islandId(island)
                                    .build();
                            break;
                        case HVVH:
                            comicBookFragment = ComicBookHVVHFragment_.builder()
                                    .comicBook(comicBook)
                                    .islandId(island)
                                    .build();
                            break;
                        case VVNH:
                            comicBookFragment = ComicBookVVNHFragment_.builder()
                                    .comicBook(comicBook)
                                    .islandId(island)
                                    .build();
                            break;
                        case HHVV:
                            comicBookFragment = ComicBookHHVVFragment_.builder()
                                    .comicBook(comicBook)
                                    .islandId(island)
                                    .build();
                            break;
                        default:
                            //do nothing
                            break;
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
                // Once this fragment's view is attached to the comic layer, showMap(MapDTO) and
                // showIsland(int) do nothing until it is removed.
                transaction.add(R.id.comicBookLayer, comicBookFragment);
                transaction.commit();

                //show comicbook layer
                comicBookContainer.setVisibility(View.VISIBLE);

                //clear hud
                getHud().clear();

                // The main fragment is removed after the comic is queued, so the island does not
                // stay under the comic.
                clearFragments();

                if (start) {
                    startComicBook();
                }
            }
        });

    }

    //start the comicbook
    public boolean startComicBook() {
        boolean success = false;
        if (comicBookFragment != null) {
            hideXLoading();
            root.setVisibility(View.VISIBLE);
            comicBookFragment.start();
            success = true;
        }
        return success;
    }

    //finish the comicbook
    public void finishComicBook() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout mapContainer = (RelativeLayout) findViewById(R.id.mapContainer);

                // Guards against a second finish after the reference was already reset.
                if (comicBookFragment == null) {
                    return;
                }

                if (comicBookFragment != null) {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
                    transaction.remove(comicBookFragment);
                    transaction.commit();

                }

                //if not registered send to login
                if (comicBookFragment.getIslandId() == -1) {
                    // An island id of -1 sends the player to the island that matches the stored
                    // chosen level.
                    showIslandFragment(getChosenLevel());
                } else {
                    showXLoading();
                    if (app.getUser().isRegistered()) {
                        // Registered users go to the next island in order; for example, finishing
                        // island 3 calls showIsland(4).
                        showIsland(comicBookFragment.getIslandId() + 1);
                    } else {
                        // Unregistered users are sent to the login screen instead of the next
                        // island.
                        showLogin();
                    }
                }
                mapContainer.setVisibility(View.VISIBLE);
                // Resetting the field makes a repeated finish return early and lets startComicBook
                // report false.
                comicBookFragment = null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //level up result: show the comicbook
        if (requestCode == GameActivity.LEVELUP_MONSTER && resultCode == 200) {
            getHud().disableNextShow();
            showComicBookForIsland(comicbookId);
            startComicBook();
        }

        // Results for request code 12341 go to the daily lesson list, and the HUD is told not to
        // show its next display.
        if (requestCode == 12341) {
            dailyLessonFragment.onActivityResult(requestCode, resultCode, data);
            getHud().disableNextShow();
        }

        // Every result also reaches the login screen while it is showing, and then
        // loginRecommendationFragmentResult.
        if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }

        loginRecommendationFragmentResult(requestCode, resultCode, data);
    }

    public GameHudFragment getHud() {
        return hud;
    }

    public DailyLessonListFragment getDailyLessonFragment() {
        return dailyLessonFragment;
    }

    public boolean isIslandShown() {
        // A fragment that was built but is not attached does not count as shown.
        return islandFragment != null && islandFragment.isAdded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideExitLayer();
        // The HUD and app are null-checked before use.
        if (getHud() != null) {
            getHud().resume();
        }

        if (app != null) {
            app.sendStatistic();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "daily task shown when app opened" setting is reset to false each time the activity
        // is created.
        app.getSettings().setDailyTaskIsShowedWhenAppOpened(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // infoClicked sets the HUD flag before it opens the overlay, so pausing for the info
        // screen does not show the exit layer.
        if (root != null && (hud == null || !hud.isInfoClicked())) {
            showExitLayer();
        }

        if (getHud() != null) {
            getHud().pause();
        }
    }

    public void showNotification() {

        // Notifications are only shown to users whose tutorial has succeeded.
        if (app.getUser() != null && app.getUser().isTutorialSuccess()) {
            // When two or more ads have been counted, the count is reset and an AD_FREE message is
            // put at the front of the queue.
            if (app.getSettings().getAdCount() >= 2) {
                app.getSettings().resetAdCount();
                notificationHelper.addMessageToFistPlace(notificationHelper.build(IslandFallbackActivity.this, NotificationType.AD_FREE));
            }

            // Messages already queued take precedence; the server is asked only when the queue is
            // empty.
            if (notificationHelper.hasNotification()) {
                notificationHelper.showMessage(IslandFallbackActivity.this, false);
            } else {
                //get the notification from the server
                webServerService.getNotification(new Callback<NotificationDTO>() {
                    @Override
                    public void success(NotificationDTO notificationDTO, Response response) {
                        // A null or invalid notification from the server is ignored.
                        if (notificationDTO != null && notificationDTO.isValid()) {

                            notificationHelper.addNotification(notificationDTO);
                            notificationHelper.showMessage(IslandFallbackActivity.this, false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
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

    public void setComicbookId(int comicbookId) {
        this.comicbookId = comicbookId;
    }

    private int getChosenLevel() {
        // A missing setting counts as BEGINNER; any stored value must be the name of a ChosenLevel
        // constant for valueOf to succeed.
        String lvl = app.getSettings().getChosenLevel();
        if (lvl == null) {
            lvl = ChosenLevel.BEGINNER.name();
        }
        return ChosenLevel.valueOf(lvl).getLevel();
    }

    public void showGift(ABInfo abInfo) {
    }

    public void hideGift() {
    }

    public UserRatingView getUserRating() {

        return userRating;
    }

    public void setUserRating(UserRatingView userRating) {
        this.userRating = userRating;
    }

    @Override
    public void infoClicked() {
        // The flag is set first so the pause that comes from opening the overlay skips the exit
        // layer.
        getHud().setInfoClicked(true);
        // The overlay is opened with CLEAR_TOP, the HUD's info message and message code 0, and its
        // result comes back under INFO_CLICK.
        OverlayActivity_.intent(this).
                flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                message(getHud().createInfoMessage()).
                messageCode(0).
                startForResult(INFO_CLICK);
    }


}
