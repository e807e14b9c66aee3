/*
 * Builds and runs an island map scene. It lays map objects out on seven depth layers and waits
 * until every texture atlas has reached the GPU, then reveals the island with a cover-and-zoom
 * animation, opens any pending deep link and drives the first-run tutorial. Horizontal drags pan
 * the layers at speeds that grow with depth, with rubber-band resistance past either end that is
 * undone on release, and vertical swipes switch between the island and a zoomed-out daily-lessons
 * view. The static stateChange flag works as a shared lock: animations and tutorial steps set it,
 * and touches, indicator clicks and view switches are ignored while it is true. Topic indicators
 * are built from island data at load and rebuilt after each resume, when a timer handler reloads
 * the island.
 */
package com.application.xeropan.game.scenes;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.application.xeropan.ContactListActivity_;
import com.application.xeropan.ContentActivity_;
import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.ExpressionLearnerActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.LessonListActivity_;
import com.application.xeropan.NewProfileActivity_;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity_;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.event.StartLessonEvent;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.game.BackgroundAudioManager;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.HexBackground;
import com.application.xeropan.game.ParallaxLayer;
import com.application.xeropan.game.SceneManager;
import com.application.xeropan.game.models.CloudMapObject;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.models.MapCoverObject;
import com.application.xeropan.game.models.MapIndicatorObject;
import com.application.xeropan.game.models.MapLandscapeObject;
import com.application.xeropan.game.models.MapObject;
import com.application.xeropan.game.models.MapResources;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.game.presentation.SpriteClickHandler;
import com.application.xeropan.game.presentation.XAnimatedSprite;
import com.application.xeropan.game.presentation.XColor;
import com.application.xeropan.game.presentation.XSprite;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.HudType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.TimeMeasure;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.TutorialSkipButtonView_;
import com.application.xeropan.views.UserRatingView;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number17TutorialView;
import com.application.xeropan.views.tutorial.Number17TutorialView_;
import com.application.xeropan.views.tutorial.Number18TutorialView_;
import com.application.xeropan.views.tutorial.Number19TutorialView_;
import com.application.xeropan.views.tutorial.Number20TutorialView_;
import com.application.xeropan.views.tutorial.Number21TutorialView_;
import com.application.xeropan.views.tutorial.Number26TutorialView_;
import com.application.xeropan.views.tutorial.Number27TutorialView;
import com.application.xeropan.views.tutorial.Number27TutorialView_;
import com.application.xeropan.views.tutorial.Number28TutorialView_;
import com.application.xeropan.views.tutorial.Number2TutorialView_;
import com.application.xeropan.views.tutorial.Number37TutorialView;
import com.application.xeropan.views.tutorial.Number5TutorialView_;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.util.modifier.IModifier;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameScene extends BaseScene implements GameController, IOnSceneTouchListener {
    /**
     * Share of the indicator width left as padding around the topic icon. The icon gets the rest,
     * so 0.70 leaves 30 % (45 px on a 150 px indicator), and the monster value 0.6 leaves 40 % (60
     * px).
     */
    private static final float INDICATOR_PADDING_PERCENT = 0.70f;
    private static final float INDICATOR_PADDING_PERCENT_MONSTER = 0.6f;
    /**
     * Set on touch down and cleared on release. It is static, so every instance shares it.
     */
    public static boolean move = false;
    /**
     * Static lock shared by all instances. moveIsland, the daily-lessons transitions and tutorial
     * steps set it. While it is true, onSceneTouchEvent swallows every touch, and
     * onIndicatorClicked, showDailyLessons and showIsland do nothing.
     */
    public static boolean stateChange = false; // detect if user do something during scenetouchEvents
    /**
     * Number of depth-layer entities that loadLevel creates. Every MapObject z value indexes this
     * list, so z must stay below this count.
     */
    public static final int MAX_LAYER_NUMBER = 7;
    CodeYardApplication app;
    /**
     * Minimum horizontal distance a drag has to cover from its touch-down x before it counts as a
     * move. The constructor sets it to 5. Once a drag passes it, isMoved is set and indicator
     * clicks are refused until the next touch-down.
     */
    private final float tresHold;

    Display display;
    WindowManager windowManager;
    DisplayMetrics metrics;
    Rectangle board;
    Entity background;
    private final int BOSS_1 = 0,
            BOSS_1_DEAD = 1,
            BOSS_2 = 2,
            BOSS_2_DEAD = 3,
            BOSS_LOADING = 4;
    private Sprite boss1, boss1dead, boss2, boss2dead, leftCover, rightCover;
    private int bossId = BOSS_1;

    /**
     * Filled by loadLevel. Visible boss sprites go to boss1List when their boss group id is 1,
     * otherwise to boss2List. Objects that are placed hidden go to the dead list for their group.
     * startBossTransition swaps visibility between boss1List and boss1DeadList.
     */
    List<MapObject> boss1List = new ArrayList<MapObject>();
    List<MapObject> boss2List = new ArrayList<MapObject>();
    List<MapObject> boss1DeadList = new ArrayList<MapObject>();
    List<MapObject> boss2DeadList = new ArrayList<MapObject>();

    /**
     * bossNumber only tells loadLevel whether boss1 has been assigned yet: the first boss sprite
     * found becomes boss1 and every later one overwrites boss2.
     */
    private int bossNumber = 0, bossDeadNumber = 0;

    /**
     * Touch tracking. downXStart keeps the x of the touch-down. downX follows the last move so
     * that each move applies only its own delta. downY is compared with the release y to detect a
     * vertical swipe. moveX holds the last pan step in base units.
     */
    public float downXStart = 0, downX = 0, downY = 0, moveX = 0;
    private Rectangle leftCornerSprite, rightCornerSprite;
    int leftCorner = 0, rightCorner = 0;
    /**
     * Accumulated pan in base (layer 0) units. It starts at 0; dragging to the left makes it
     * negative and dragging right of the start makes it positive. The overflow value and its side
     * record how far the user has dragged past an end, and calculateOverflow turns them into the
     * correction applied on release.
     */
    float cameraPosition = 0;
    OverflowSide cameraPositionOverflowSide = OverflowSide.NONE;
    float cameraPositionOverflow = 0;
    private float scrollToPosition = 0;
    private MapResources resources;
    private IslandDTO islandDTO;
    private boolean isLoading;

    /**
     * Parent of the seven depth layers. loadLevel attaches freshly created layers in list order,
     * so a child's index equals its z.
     */
    Entity islandItems = new Entity();
    /**
     * Indicator containers keyed by placement index. Each container holds one XSprite as its first
     * child, which tutorial steps read for coordinates and which showIndicator fades in.
     */
    HashMap<Integer, Entity> indicators = new HashMap<>();

    /**
     * Touch areas grouped by z. The comparator reverses the natural order, so iteration and
     * registration go from the highest z down to 0.
     */
    TreeMap<Integer, List<ITouchArea>> mapTouchAreas = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return rhs.compareTo(lhs);
        }
    });

    float backgroundScale = 1;
    float backgroundScaleSmall = 1;

    public enum IslandState {
        SHOW_ISLAND,
        SHOW_DAILY_LESSONS,
        SHOW_TOPIC
    }

    /**
     * SHOW_TOPIC is set when a lesson topic is opened and reset to SHOW_ISLAND in onResume; while
     * it is set, onIndicatorClicked ignores clicks.
     */
    private IslandState state = IslandState.SHOW_ISLAND;
    private HudVM hudVM;
    private Entity covers = new Entity();
    /**
     * Map objects whose image is boss_transition. They are attached only when animations are
     * enabled, and startBossTransition plays them by index 0 and 1.
     */
    private List<MapObject> load = new ArrayList<>();
    /**
     * Changed through setEnableIslandTouch. When false, a touch release only closes the HUD menu
     * and skips the overflow correction and swipe detection.
     */
    private boolean isEnableIslandTouch = true;
    int mapId;
    /**
     * The depth layers created by loadLevel. moveIsland uses the list's size to recognise the last
     * layer's move, which releases stateChange.
     */
    private ArrayList<Entity> entities = new ArrayList<>();
    /**
     * One promise per map object atlas, each resolved once its atlas is on the GPU. createScene
     * waits for all of them before revealing the island.
     */
    private List<Promise> promiseList = new ArrayList<Promise>();
    private float mapWidth = 0f;

    /**
     * With long loading, the activity's loading screen for this map decides when the callback
     * runs. Otherwise the callback runs at once.
     */
    public void showLoading(SimpleSuccessCallback successCallback) {
        if (longTimeLoading) {
            activity.showLoading(mapId, successCallback);
        } else {
            successCallback.success();
        }
    }

    /**
     * True makes createScene wait for a tap on the activity's start screen before showing the
     * island. False reveals the island as soon as its textures are ready.
     */
    private boolean longTimeLoading = true;

    /**
     * Starts the GameStart timing, which createScene ends once all textures have loaded.
     */
    public GameScene(int mapId, boolean longTimeLoading) {
        this.mapId = mapId;
        this.longTimeLoading = longTimeLoading;
        TimeMeasure.start("GameStart");
        tresHold = 5;
    }

    /**
     * Entry point to use instead of createScene(). It stores the island data and resources that
     * the build step reads. It also decides tutorial mode before the build, so the HUD and
     * indicator visibility follow it. The registered handler then polls every 0.05 s. When
     * onResume has set isLoading, the handler requests the island again, rebuilds HUD data and
     * indicators from the answer, and hides the loading overlay. After that, either a comic book
     * starts or notifications and the tutorial continue.
     */
    public void createScene(IslandDTO islandDTO, MapResources mapResources) {
        this.islandDTO = islandDTO;
        resources = mapResources;
        isTutorial = !getGameActivity().getTutorialManager().isOverFirstTutorialFlow();
        createScene();
        isLoading = false;
        registerUpdateHandler(new TimerHandler(0.05f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if (isLoading) {
                    new DefaultDeferredManager().when(getGameActivity().loadIsland(mapId)).done(new DoneCallback<IslandDTO>() {
                        @Override
                        public void onDone(IslandDTO result) {
                            GameScene.this.islandDTO = result;
                            hudVM = new HudVM(result.getUser().getVirtualCash(),
                                    result.getCurrentStars(), result.getMaxStars(),
                                    result.getDailyLessonCount(), true, mapId, HudType.MenuHud);
                            // True pauses the engine while indicator sprites are replaced with
                            // ones that show the fresh progress.
                            refreshIndicators(true);

                            if (!isTutorial) {
                                createHUD();
                                // createHUD shows the HUD again, so it is hidden again at once
                                // while the daily-lessons view is open.
                                if (state.equals(IslandState.SHOW_DAILY_LESSONS)) {
                                    getGameActivity().getHud().hideHud(0);
                                }
                            }
                            getGameActivity().hideXLoading(new PulseLoadingView.DoneCallback() {
                                @Override
                                public void onDone() {
                                    if (!getGameActivity().startComicBook()) {
                                        getGameActivity().showNotification();
                                        updateForTutorial();
                                        if (!GameScene.this.isTutorial) {
                                            getGameActivity().getHud().setIsLoadingEnded(true);
                                            getGameActivity().getHud().showGreenBackground();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // Cleared right after the request is issued, so each resume triggers a single
                    // reload even though the handler keeps firing every 0.05 s.
                    isLoading = false;
                }
            }
        }));
    }

    /**
     * Used when loading fails: it reveals the game view and hands the user over to the login
     * screen.
     */
    public void handleError() {
        app = (CodeYardApplication) activity.getApplication();
        activity.showGameView();
        getGameActivity().showLogin();
    }

    @Override
    public void createScene() {
        // Records this map as the last visited island before anything else is built.
        app = (CodeYardApplication) activity.getApplication();
        app.setLastVisitedIsland(mapId);

        Log.d("GAME_SCENE", "createScene");
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = activity.getResources().getDisplayMetrics();
        int y = metrics.heightPixels;
        int x = metrics.widthPixels;

        // HUD data taken from the island DTO. The timer handler rebuilds it from the same fields
        // after each reload.
        hudVM = new HudVM(islandDTO.getUser().getVirtualCash(),
                islandDTO.getCurrentStars(),
                islandDTO.getMaxStars(),
                islandDTO.getDailyLessonCount(),
                true, mapId,
                HudType.MenuHud);
        // Colours come from the map resources. drawBg draws nothing when the end colour is
        // missing.
        drawBg(x, y, resources.getStartBgColor(), resources.getMiddleBgColor(), resources.getEndBgColor());

        getGameActivity().getDailyLessonFragment().init();

        createHUD();
        // loadLevel fills promiseList, so it has to run before the promises are collected below.
        // createHUD runs first so the HUD is bound while textures are still loading.
        loadLevel();


        BackgroundAudioManager.newInstance().setCurrentAudio(resources.getSound(MapResources.SoundType.BG));

        DefaultDeferredManager ch = new DefaultDeferredManager();
        // The array is sized from the list and filled by toArray, which gives jdeferred one
        // promise per atlas. The done callback fires only after every one has resolved.
        promises = new Promise[promiseList.size()];
        ch.when(promiseList.toArray(promises)).done(new DoneCallback<org.jdeferred.multiple.MultipleResults>() {

            @Override
            public void onDone(org.jdeferred.multiple.MultipleResults chainResults) {
                Log.i("GAME", "onres");
                getGameActivity().getUserRating().hideRating();
                // With long loading, the island is revealed only after the start screen is tapped.
                // Otherwise the loading overlay is hidden and the island is revealed straight
                // away. In that case, if island sounds are on and the daily-lessons view was
                // active, that view is opened again.
                if (longTimeLoading) {
                    activity.showStartGame(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGame();
                            if (app.getSettings().getIslandSoundsEnabled()) {
                                BackgroundAudioManager.newInstance().start();
                            }
                        }
                    });
                } else {
                    getGameActivity().hideXLoading(new PulseLoadingView.DoneCallback() {
                        @Override
                        public void onDone() {
                            if (!isTutorial) {
                                getGameActivity().getHud().setIsLoadingEnded(true);
                                getGameActivity().getHud().showGreenBackground();
                            }
                        }
                    });
                    showGame();
                    if (app.getSettings().getIslandSoundsEnabled()) {
                        BackgroundAudioManager.newInstance().start();
                        if (state.equals(IslandState.SHOW_DAILY_LESSONS)) {
                            showDailyLessons();
                        }
                    }
                }
                TimeMeasure.end("GameStart");
            }
        });
    }

    Promise[] promises;

    /**
     * Back only leaves the daily-lessons view; in every other state the key is ignored here.
     */
    @Override
    public void onBackKeyPressed() {
        if (state.equals(IslandState.SHOW_DAILY_LESSONS)) {
            showIsland();
        }
    }

    /**
     * Starts the cover-and-zoom reveal and shows the game view. Outside tutorial mode it then
     * fades indicators in, shows notifications and the motivational task, and acts on the
     * activity's open key. Each open-key branch resets the key to 0, so a deep link opens its
     * screen only once. The lesson branch also needs a non-zero lesson id and clears that id.
     */
    protected void showGame() {
        showIslandCover();
        activity.showGameView();
        if (getGameActivity().getTutorialManager().getCurrentState() == TutorialManager.State.ISLAND_1_1) {
            getGameActivity().getHud().showMotivationalBubbleAfterTutorial();
            getGameActivity().getHud().hideProfIconContainer();
        }
        if (!isTutorial) {
            showIndicators();
            getGameActivity().showNotification();
            getGameActivity().getHud().showMotivationalTask();
            if (getGameActivity().getOpenKey() == SplashActivity.OPEN_SHOP_KEY) {
                getGameActivity().setOpenKey(0);
                ShopActivity_.intent(getGameActivity()).start();
                getGameActivity().overridePendingTransition(R.anim.shop_in_enter, R.anim.shop_out_enter);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_INVITE_KEY) {
                ContactListActivity_.intent(getGameActivity()).showProfileIsAllowed(true).start();
                getGameActivity().setOpenKey(0);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_LESSON_KEY
                    && getGameActivity().getLessonId() != 0) {
                ContentStartActivity_.intent(getGameActivity()).lessonId(getGameActivity().getLessonId()).start();
                getGameActivity().setOpenKey(0);
                getGameActivity().setLessonId(0);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_PROFILE_KEY) {
                NewProfileActivity_.intent(getGameActivity()).start();
                getGameActivity().setOpenKey(0);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_EXPRESSION_LEARNER_KEY) {
                ExpressionLearnerActivity_.intent(getGameActivity()).start();
                getGameActivity().setOpenKey(0);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY) {
                ShopFreeItemsActivity_.intent(getGameActivity()).start();
                getGameActivity().setOpenKey(0);
            } else if (getGameActivity().getOpenKey() == SplashActivity.OPEN_START_PRACTICE_KEY) {
                ContentActivity_.intent(getGameActivity()).lessonType(LessonType.EXERCISE).id(hudVM.getIslandId()).start();
                getGameActivity().setOpenKey(0);
                getGameActivity().setLessonId(0);
            }
        } else {
            // In tutorial mode the scene stays locked. The zoom listener in showIslandCover
            // releases the lock when the reveal finishes.
            stateChange = true;
            getGameActivity().setTutorialClickable(true);
        }
        TimeMeasure.printTimes();
    }

    /**
     * Draws a red and a green bar, each 10 px wide and the full height, at leftCorner and
     * rightCorner shifted by 1500 px (the offset the landscape layer starts at). Both bars go on
     * layer 0.
     */
    private void placeCorners(int y) {
        leftCornerSprite = new Rectangle(leftCorner + 1500, 0, 10, y, vbom);
        leftCornerSprite.setColor(XColor.RED);
        rightCornerSprite = new Rectangle(rightCorner + 1500, 0, 10, y, vbom);
        rightCornerSprite.setColor(XColor.GREEN);
        islandItems.getChildByIndex(0).attachChild(leftCornerSprite);
        islandItems.getChildByIndex(0).attachChild(rightCornerSprite);
    }

    /**
     * Draws only when the end colour is set. The scene background takes that colour, and a
     * full-width rectangle covering the top 40 % of the screen takes the start colour. On a
     * 1080x1920 screen the board is 1080x768. showDailyLessons later scales it to 2.5.
     */
    private void drawBg(int x, int y, String stringX, String stringY, String stringZ) {
        if (stringZ != null) {
            setBackground(new HexBackground(stringZ));
            board = new Rectangle(0, 0, x, y * 0.4f, vbom);

            board.setColor(XColor.colorFromHexString(stringX));
            attachChild(board);
        }
    }

    @Override
    public void disposeScene() {
        Log.d("GAME_SCENE", "disposeScene");
        // The HUD may already be gone when the scene is disposed, so it is cleared only when it
        // exists.
        if (getGameActivity().getHud() != null) {
            getGameActivity().getHud().hideMotivationalTask();
            getGameActivity().getHud().clear();
        }
        // Resources are released once and then nulled, so a second dispose skips them.
        if (resources != null) {
            resources.clear();
            resources = null;
        }
        clearTouchAreas();
        clearUpdateHandlers();
        setDisposed(true);
    }

    /**
     * Pauses background audio only when island sounds are enabled, the same condition under which
     * the scene starts it.
     */
    @Override
    public void disposeSounds() {
        if (app.getSettings().getIslandSoundsEnabled()) {
            BackgroundAudioManager.newInstance().pause();
        }
    }

    @Override
    public void resumeSounds() {
        if (app.getSettings().getIslandSoundsEnabled()) {
            BackgroundAudioManager.newInstance().start();
        }
    }

    @Override
    public SceneManager.SceneType getSceneType() {
        return SceneManager.SceneType.SCENE_GAME;
    }

    /**
     * In tutorial mode the HUD is hidden instead of bound. Either way, when the first comic is
     * still due, the HUD is paused at once so the comic can play first.
     */
    private void createHUD() {
        if (!isTutorial) {
            getGameActivity().getHud().bind(hudVM, this, app.getUser().isLoginRecommending());
            getGameActivity().getHud().showHud();
        } else {
            getGameActivity().getHud().hideHud(0);
        }
        if (showFirstComic()) {
            getGameActivity().getHud().instantPause();
        }
    }

    /**
     * True only for a registered user who has not yet seen the first comic. The null check on the
     * user comes before isRegistered.
     */
    private boolean showFirstComic() {
        return !app.getSettings().isFirstComicSeen() && app.getUser() != null && app.getUser().isRegistered();
    }

    /**
     * Index of the layer holding the rightmost sprite, found in loadLevel. Panning divides
     * overflow by zLayerId + 1 because that layer moves zLayerId + 1 times the base step.
     */
    int zLayerId = 0;
    IEntity zLayer = null;

    /**
     * Counts cover objects in loadLevel. The first one becomes the left cover and any later one
     * the right cover. Zero means there is no cover to slide away, so the touch listener is
     * attached at once.
     */
    int coverCounter;

    private boolean isTutorial = false;
    /**
     * Set once a drag passes tresHold, and reset on touch-down, on release and in onResume. A
     * release that ends a drag therefore does not count as an indicator click.
     */
    private boolean isMoved = false;


    /**
     * Builds the map from the resources. For each object it ties texture loading to a promise,
     * places the object on its z layer by kind, wires indicators to click handlers and touch
     * areas, and sorts boss sprites. It then attaches the layers and finds the rightmost sprite,
     * which serves as the pan limit. Finally it shrinks the island and landscape to 0.4 for the
     * reveal zoom and builds the indicators.
     */
    private void loadLevel() {
        Log.d("GAME_SCENE", "loadLevel");
        TimeMeasure.start("LoadLevel");

        islandItems = new Entity();
        for (int i = 0; i < MAX_LAYER_NUMBER; i++) {
            entities.add(new Entity());
        }
        for (final MapObject layer : resources.getObjects()) {
            for (final MapObject mapObject : layer.getChildren()) {
                if (mapObject != null && mapObject.getAtlas() != null) {
                    // Resolved when the atlas reaches the GPU. Its promise goes into the list that
                    // createScene waits on.
                    final Deferred deferred = new org.jdeferred.impl.DeferredObject<>();

                    promiseList.add(deferred.promise());

                    mapObject.getAtlas().setTextureAtlasStateListener(new ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource>() {
                        @Override
                        public void onTextureAtlasSourceLoaded(final ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, final IBitmapTextureAtlasSource pTextureAtlasSource) {
                            Log.i("GAME load", "onTextureAtlasSourceLoaded");
                        }

                        @Override
                        public void onTextureAtlasSourceLoadExeption(final ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, final IBitmapTextureAtlasSource pTextureAtlasSource, final Throwable pThrowable) {
                            Log.d("TEXTURE_LOAD", mapObject.getImage() + " load fail");
                        }

                        @Override
                        public void onLoadedToHardware(ITexture texture) {
                            Log.i("GAME load", "onLoadedToHardware");
                            // The listener can fire more than once. Only the first hardware load
                            // resolves the deferred, and then the listener is removed from the
                            // atlas.
                            if (deferred.isPending()) {
                                deferred.resolve(true);
                                mapObject.getAtlas().setTextureAtlasStateListener(null);
                            }
                        }

                        @Override
                        public void onUnloadedFromHardware(ITexture texture) {
                            Log.i("GAME load", "onUnloadedFromHardware");
                        }

                    });

                    // An atlas that is already on the GPU may not report a new hardware load, so
                    // its promise is resolved here instead of waiting for the listener.
                    if (mapObject.getAtlas().isLoadedToHardware()) {
                        deferred.resolve(true);
                    }

                    mapObject.getAtlas().load();
                }
                // The landscape becomes a parallax background. Its layer is shifted 1500 px left
                // and the map width is stored. Both the background and islandItems scale around
                // the camera centre, so the zoom animations keep the centre of the screen fixed.
                if (mapObject instanceof MapLandscapeObject) {
                    backgroundScaleSmall = (float) (0.5 * backgroundScale);
                    mapObject.getSpriteObject().setScaleCenter(0, 0);
                    ParallaxLayer parallaxLayer = new ParallaxLayer(camera, true, 5000);
                    parallaxLayer.attachParallaxEntity(new ParallaxLayer.ParallaxEntity(0.0f, mapObject.getSpriteObject(), true));
                    background = parallaxLayer;
                    entities.get(mapObject.getZ()).attachChild(background);
                    entities.get(mapObject.getZ()).setX(-1500);
                    mapWidth = ((MapLandscapeObject) mapObject).getMapWidth();
                    background.setScaleCenter(camera.getWidth() / 2, camera.getHeight() / 2);
                    islandItems.setScaleCenter(camera.getWidth() / 2, camera.getHeight() / 2);

                } else if (mapObject instanceof CloudMapObject) {
                    cloudAnim(mapObject.getSpriteObject());
                } else if (mapObject instanceof MapCoverObject) {
                    // The first cover object becomes the left cover, and any later one overwrites
                    // the right cover. showIslandCover slides covers away only when both exist.
                    if (coverCounter == 0) {
                        leftCover = mapObject.getSpriteObject();
                    } else {
                        rightCover = mapObject.getSpriteObject();
                    }
                    covers.attachChild(mapObject.getSpriteObject());
                    coverCounter++;
                }
                // Loops the animation of animated objects, except the boss transition, which
                // startBossTransition plays on demand. If animations are switched off later, the
                // sprite stops at the end of its current loop.
                if (mapObject != null && mapObject.isAnim() && !mapObject.getImage().equals("boss_transition") && app.getSettings().getAnimationsEnabled()) {
                    animateSprite(mapObject, new OnMiddleAnimationListener() {
                        @Override
                        public void onMiddle() {

                        }

                        @Override
                        public void onLoopFinished() {
                            if (!app.getSettings().getAnimationsEnabled()) {
                                mapObject.getAnimatedSprite().stopAnimation();
                            }
                        }
                    });
                }

                // A non-zero topic id makes the object a clickable indicator. Both sprite kinds
                // forward their clicks to onIndicatorClicked, which applies the lock, drag and
                // state checks.
                if (mapObject != null && mapObject.getSpriteObject() != null && mapObject.getTopicId() != 0) { // Indikator

                    Log.i("INDIKATOR:::", "" + mapObject.getTopicId());

                    if (mapObject.getSpriteObject() instanceof XSprite) {
                        ((XSprite) mapObject.getSpriteObject()).setClickHandler(new SpriteClickHandler() {
                            @Override
                            public boolean onSpriteClick() {
                                return onIndicatorClicked(mapObject);
                            }
                        });
                    } else if (mapObject.getSpriteObject() instanceof XAnimatedSprite) {
                        ((XAnimatedSprite) mapObject.getSpriteObject()).setClickHandler(new SpriteClickHandler() {
                            @Override
                            public boolean onSpriteClick() {
                                return onIndicatorClicked(mapObject);
                            }
                        });
                    }

                    // The newest sprite goes first in its z list, so on each layer later objects
                    // come before earlier ones in registration order.
                    List<ITouchArea> objects = mapTouchAreas.get(mapObject.getZ());
                    if (objects == null) {
                        objects = new ArrayList<>();
                    }

                    objects.add(0, mapObject.getSpriteObject());

                    mapTouchAreas.put(mapObject.getZ(), objects);

                    // Indicator objects get their container and icon from placeIndicator, and
                    // indicatorGameObjects keeps them in the same order. refreshIndicators relies
                    // on that order when it rebuilds them by index.
                    if (mapObject instanceof MapIndicatorObject) {
                        placeIndicator((MapIndicatorObject) mapObject);
                        indicatorGameObjects.add((MapIndicatorObject) mapObject);
                    }
                }
                // Objects of other kinds are attached to their z layer when they have no parent
                // yet and are visible. Boss-transition objects are held back in load. Boss sprites
                // are also recorded in the boss lists.
                if (mapObject != null && mapObject.getSpriteObject() != null) {
                    if (!(mapObject instanceof MapLandscapeObject)
                            && !(mapObject instanceof MapCoverObject)
                            && !(mapObject instanceof MapIndicatorObject)) {
                        if (!mapObject.getSpriteObject().hasParent() && mapObject.isVisible()) {
                            Log.i("GAMESCENE IMAGE:", "" + mapObject.getImage());

                            if (mapObject.getImage().equals("boss_transition")) {
                                load.add(mapObject);
                            } else {
                                if (mapObject.isBoss()) {
                                    Sprite sprite = mapObject.getSpriteObject();
                                    if (mapObject.getBossGroupId() == 1) {
                                        boss1List.add(mapObject);
                                    } else {
                                        boss2List.add(mapObject);
                                    }
                                    if (bossNumber == 0) {
                                        boss1 = sprite;
                                        bossNumber++;
                                    } else {
                                        boss2 = sprite;
                                    }
                                    entities.get(mapObject.getZ()).attachChild(sprite);
                                } else {
                                    entities.get(mapObject.getZ()).attachChild(mapObject.getSpriteObject());
                                }
                            }
                        } else {
                            // Objects that already have a parent or are invisible are grouped into
                            // the dead lists by boss group id and attached hidden, so a boss
                            // transition can reveal them later.
                            Log.i("GAME", "ADD IMAGE:" + mapObject.getDeadImage());
                            Sprite sprite = mapObject.getSpriteObject();
                            if (mapObject.getBossGroupId() == 1) {
                                boss1DeadList.add(mapObject);
                            } else {
                                boss2DeadList.add(mapObject);
                            }
                            sprite.setVisible(false);
                            entities.get(mapObject.getZ()).attachChild(sprite);
                        }
                    }
                }
            }
        }

        // Transition sprites are attached after all other objects, so they come last in their
        // layer's child order.
        if (app.getSettings().getAnimationsEnabled()) {
            for (MapObject mapObject : load) {
                entities.get(mapObject.getZ()).attachChild(mapObject.getSpriteObject());
            }
        }

        // Every layer still without a parent goes under islandItems in list order.
        for (Entity entity : entities) {
            if (!entity.hasParent()) {
                islandItems.attachChild(entity);
            }
        }

        attachChild(islandItems);
        // Covers sit 400 px lower and are attached after islandItems, so they come after the
        // island in the scene's child order.
        covers.setY(400);
        attachChild(covers);
        // find the sprite reaching furthest to the right and the layer it sits on
        for (int i = islandItems.getChildCount() - 1; i > 0; i--) {
            if (islandItems.getChildByIndex(i).getChildCount() > 0) {
                IEntity entity = islandItems.getChildByIndex(i);
                for (int j = 0; j < entity.getChildCount(); j++) {
                    if (entity.getChildByIndex(j) instanceof Sprite) {
                        Sprite sprite = ((Sprite) entity.getChildByIndex(j));
                        // The right edge is measured inside the layer as x plus scaled width. The
                        // loop stops at index 1, so layer 0 is never searched and zLayerId is at
                        // least 1 once a sprite is found.
                        if (lastSprite == null) {
                            lastSprite = sprite;
                            zLayerId = i;
                            zLayer = entity;
                        } else if (lastSprite.getX() + lastSprite.getWidthScaled() < sprite.getX() + sprite.getWidthScaled()) {
                            lastSprite = sprite;
                            zLayerId = i;
                            zLayer = entity;
                        }
                    }
                }
            }
        }
        // The sprite's x plus its layer's x, divided by the layer index. A sprite at x 3000 on a
        // layer at x 0 with zLayerId 3 gives 1000.
        rightCorner = (int) (lastSprite.getX() + lastSprite.getParent().getX()) / zLayerId;

        // Both start at 40 % so that showIslandCover can zoom them from 0.4 to 1.
        islandItems.setScale(0.4f);
        background.setScale(0.4f);

        // Without covers the touch listener is attached now. With covers, coverAnim attaches it
        // when a cover has finished sliding away.
        if (coverCounter == 0) {
            setOnSceneTouchListener();
        }

        TimeMeasure.end("LoadLevel");
        // False means the engine keeps running while indicators are built during loading.
        refreshIndicators(false);
    }

    Sprite lastSprite = null;

    /**
     * Registers every stored touch area, going from the highest z down, and within a layer from
     * the most recently added.
     */
    public void registerMapTouchAreas() {
        if (mapTouchAreas != null) {
            for (Map.Entry<Integer, List<ITouchArea>> entry : mapTouchAreas.entrySet()) {
                for (ITouchArea touchArea : entry.getValue()) {
                    Log.d("ADD TOUCH AREA", "[" + entry.getKey() + "] =>" + touchArea.toString());
                    registerTouchArea(touchArea);
                }
            }
        }
    }

    /**
     * Mirror of registerMapTouchAreas. refreshIndicators calls the two in sequence so that the
     * lists edited by placeIndicator take effect.
     */
    public void unregisterMapTouchAreas() {
        if (mapTouchAreas != null) {
            for (Map.Entry<Integer, List<ITouchArea>> entry : mapTouchAreas.entrySet()) {
                for (ITouchArea touchArea : entry.getValue()) {
                    Log.d("REMOVE TOUCH AREA", "[" + entry.getKey() + "] =>" + touchArea.toString());
                    unregisterTouchArea(touchArea);
                }
            }
        }
    }

    private void setOnSceneTouchListener() {
        setOnSceneTouchListener(this);
    }

    /**
     * Plays the first stored transition for boss id 0, otherwise the second, and only when
     * animations are enabled. At the animation's midpoint, id 0 hides every sprite in boss1List
     * and shows every sprite in boss1DeadList; any other id swaps boss2 for boss2dead.
     */
    private void startBossTransition(final int bossId) {
        Log.i("GAME", "LOAD TRANSITION START");
        if (app.getSettings().getAnimationsEnabled()) {
            animateSprite(bossId == 0 ? load.get(0) : load.get(1), new OnMiddleAnimationListener() {
                @Override
                public void onMiddle() {
                    if (bossId == 0) {
                        for (MapObject mapObject : boss1List) {
                            mapObject.getSprite().setVisible(false);
                        }
                        for (MapObject mapObject : boss1DeadList) {
                            mapObject.getSprite().setVisible(true);
                        }
                        Log.i("GAME", "LOAD TRANSITION MIDDLE");
                    } else {
                        boss2.setVisible(false);
                        boss2dead.setVisible(true);
                    }
                }

                @Override
                public void onLoopFinished() {
                    Log.i("GAME", "LOAD TRANSITION Finish");
                }
            });
        }
    }

    /**
     * Draws a ring of copies of the progress sprite around the main sprite: one sprite per 5°
     * step, with 0.72 steps per progress point. A progress of 100 gives 72 sprites covering 360°,
     * and 50 gives 36 covering half a turn. Each sprite is square at the given size and rotates
     * around the main sprite's centre.
     */
    public void setProgress(float progress, Sprite mainSprite, float size) {
        int count = (int) (0.72f * progress);

        for (int i = 0; i < count; i++) {
            Sprite sprite = new Sprite(0, 0, resources.getProgressSprite().getTextureRegion(), vbom);
            sprite.setWidth(size);
            sprite.setHeight(size);
            sprite.setRotationCenter(mainSprite.getWidthScaled() / 2, mainSprite.getHeightScaled() / 2);
            sprite.setRotation(i * 5);
            mainSprite.attachChild(sprite);
        }
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        if (stateChange) {
            Log.d("TAP SKIPPED", "state changing");
            return true;
        } else if (pSceneTouchEvent.isActionDown()) {
            // A new gesture clears isMoved, so indicator clicks work again until this drag passes
            // tresHold.
            move = true;
            isMoved = false;
            downX = pSceneTouchEvent.getX();
            downY = pSceneTouchEvent.getY();
            downXStart = downX;
            return false;
        } else if (pSceneTouchEvent.isActionUp()) {
            // Every release closes the HUD menu first, even when island touch is disabled.
            getGameActivity().getHud().closeMenu();

            if (!isEnableIslandTouch) {
                return true;
            }

            // The correction is applied with animation and added to cameraPosition. For example,
            // if the user dragged 10 past the left end, cameraPosition goes from 10 back to 0.
            float tot = calculateOverflow();

            if(tot!=0) {
                cameraPosition += tot;
                moveIsland(tot, true);
            }

            // verticalMove is down y minus up y. Dragging down by more than 100 px opens daily
            // lessons, and dragging up by more than 100 px closes them, but only when the finger
            // drifted less than 50 px sideways from its start. For example, down at y 300 and up
            // at y 450 gives -150, which opens daily lessons.
            double verticalMove = downY - pSceneTouchEvent.getY();
            double horizontalMove = downX - pSceneTouchEvent.getX();
            if (Math.abs(downXStart - pSceneTouchEvent.getX()) < 50) {
                if (state == IslandState.SHOW_ISLAND && verticalMove < -100) {
                    showDailyLessons();
                } else if (state == IslandState.SHOW_DAILY_LESSONS && verticalMove > 100) {
                    showIsland();
                }
            }

            move = false;
            isMoved = false;
        } else if (pSceneTouchEvent.isActionMove()) {

            // How far the rightmost sprite's right edge (layer x plus sprite x and width) reaches
            // beyond the display width. A negative value means the map's right end has been
            // dragged onto the screen.
            int right = (int) (lastSprite.getX() + lastSprite.getParent().getX() + lastSprite.getWidthScaled() - display.getWidth());
            // The full 0.6 factor applies only when the move keeps cameraPosition at or below 0
            // and the right end has not been passed. Otherwise 0.1 gives rubber-band resistance.
            // From cameraPosition 0, a 100 px drag to the right would reach 60, so the map moves
            // only 10.
            moveX = ((cameraPosition + (pSceneTouchEvent.getX() - downX) * 0.6f <= 0) && right >= 0) ? 0.6f : 0.1f;

            moveX *= (pSceneTouchEvent.getX() - downX);
            // downX follows the finger so that the next move event applies only the new delta.
            downX = pSceneTouchEvent.getX();
            moveIsland(moveX, false);

            right = (int) (lastSprite.getX() + lastSprite.getParent().getX() + lastSprite.getWidthScaled() - display.getWidth());
            // The unanimated moveIsland clears stateChange once the last layer is placed, so this
            // branch normally runs and records the pan and any overflow.
            if (!stateChange) {
                cameraPosition += moveX;

                if(right<0) {
                    if(cameraPositionOverflowSide != OverflowSide.RIGHT) {
                        cameraPositionOverflowSide = OverflowSide.RIGHT;
                        cameraPositionOverflow = 0;
                    }
                    // Converts the pixel overflow of the rightmost sprite's layer into base units,
                    // since that layer moves zLayerId + 1 times the step. For example, right -90
                    // with zLayerId 2 gives -30. Both operands are ints, so any remainder is
                    // dropped.
                    cameraPositionOverflow = right/(zLayerId+1);
                }else if(cameraPosition>0){
                    if(cameraPositionOverflowSide != OverflowSide.LEFT) {
                        cameraPositionOverflowSide = OverflowSide.LEFT;
                        cameraPositionOverflow = 0;
                    }
                    // Past the left end the overflow grows by each step, so it tracks how far
                    // cameraPosition has gone above 0 since crossing it.
                    cameraPositionOverflow += moveX;
                }else{
                    // Within bounds any earlier overflow is cleared, so a release there snaps
                    // nothing back.
                    cameraPositionOverflow = 0;
                    cameraPositionOverflowSide = OverflowSide.NONE;
                }

                Log.d("OVERFLOW", "" + (moveX) + " -> " + cameraPositionOverflow + " right: " + right + " ("+previousRight+")");
                previousRight = right;

                if (getGameActivity().getHud() != null) {
                    getGameActivity().getHud().closeMenu();
                }
                // The threshold is measured from the gesture's start, not from the last move.
                if (Math.abs(downXStart - pSceneTouchEvent.getX()) > tresHold) {
                    isMoved = true;
                }
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public enum OverflowSide {
        LEFT, RIGHT, NONE
    }

    int previousRight =0;

    /**
     * Returns the pan that undoes the current overflow and clears the record. LEFT returns
     * -cameraPosition, so the pan lands back at 0. RIGHT returns the negated overflow, a positive
     * step that moves the layers back to the right. NONE returns 0.
     */
    private float calculateOverflow(){
        float tot = 0;
        switch (cameraPositionOverflowSide){
            case LEFT:{
                tot = -cameraPosition;
                break;
            }
            case RIGHT: {
                tot = -cameraPositionOverflow;
                break;
            }
            case NONE: {
                tot = 0;
                break;
            }
        }
        cameraPositionOverflow = 0;
        cameraPositionOverflowSide = OverflowSide.NONE;

        Log.d("MOVE ISLAND", tot + "px");

        return tot;
    }

    private void moveIsland(final float moveX, boolean animation) {
        moveIsland(moveX, animation, true);
    }

    /**
     * Moves layer i by (i + 1) times moveX: with moveX 10, layer 0 moves 10 px and layer 6 moves
     * 70 px, which gives the parallax. stateChange is set first and is cleared when the layer at
     * index entities.size() - 1 has moved, either at once or when its 0.5 s modifier ends. Passing
     * false keeps the scene locked afterwards.
     */
    private void moveIsland(final float moveX, boolean animation, boolean isEnableIslandTouchAfterModifiers) {
        stateChange = true;

        for (int i = 0; i < islandItems.getChildCount(); i++) {
            // Positions are rounded before the offset is added, so every move starts from whole
            // pixels.
            float currentX = (float) Math.round(islandItems.getChildByIndex(i).getX());
            float currentY = (float) Math.round(islandItems.getChildByIndex(i).getY());

            final int finalJ = i;
            if (animation) {
                islandItems.getChildByIndex(i).registerEntityModifier(new MoveXModifier(0.5f, currentX, currentX + (i + 1) * moveX, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (finalJ == entities.size() - 1 && isEnableIslandTouchAfterModifiers) {
                            stateChange = false;
                        }
                    }
                }));
            } else {
                islandItems.getChildByIndex(i).setPosition((currentX + (i + 1) * moveX), currentY);
                if (i == entities.size() - 1 && isEnableIslandTouchAfterModifiers) {
                    stateChange = false;
                }
            }

            // An open tutorial overlay that follows an indicator recomputes its coordinates after
            // each layer move.
            if (number17TutorialView != null) {
                number17TutorialView.updateCoords();
            }
        }
    }

    /**
     * Runs on the UI thread, locks the scene and pans by -cameraPosition minus the scene x of
     * indicator 0's centre, plus twice its scaled width. Passing false keeps stateChange set after
     * the animation. cameraPosition itself is not updated here.
     */
    public void moveToTutorialIndicator() {
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateChange = true;
                moveIsland((int) (-cameraPosition - indicators.get(0).getFirstChild().getSceneCenterCoordinates()[0] + ((Sprite) indicators.get(0).getFirstChild()).getWidthScaled() * 2), true, false);
            }
        });

    }

    /**
     * Zooms out over 0.5 s: background and island shrink to half size and move down, and the
     * colour board grows to 2.5 times. The HUD and motivational task are hidden first. Nothing
     * happens while the scene is locked or in tutorial mode.
     */
    @Override
    public void showDailyLessons() {
        if (!stateChange) {
            if (!isTutorial) {
                if (number37TutorialView != null) {
                    number37TutorialView.hideImages();
                }
                getGameActivity().getHud().hideHud();
                getGameActivity().getHud().hideMotivationalTask();
                background.registerEntityModifier(new ScaleModifier(0.5f, 1, 0.5f));
                background.registerEntityModifier(new MoveYModifier(0.5f, background.getY(), background.getY() + 200));

                board.registerEntityModifier(new ScaleModifier(0.5f, 1, 2.5f));

                islandItems.registerEntityModifier(new ScaleModifier(0.5f, 1, 0.5f));

                // The activity shows the daily-lesson list when the movement starts. The state
                // changes only when the movement ends, and the scene stays locked in between.
                islandItems.registerEntityModifier(new MoveYModifier(0.5f, this.islandItems.getY(), this.islandItems.getY() + getDailyLessonMoveY(), new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        activity.showDailyLessons(GameScene.this);
                        stateChange = true;
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        state = IslandState.SHOW_DAILY_LESSONS;
                        stateChange = false;
                    }
                }));
                getGameActivity().getHud().setDailyLessonShowed();
            }
        }
    }

    @Override
    public void hideDailyLessons() {
        showIsland();
    }

    /**
     * Reverses showDailyLessons with the same 0.5 s timings and offsets. Returns true only when
     * the transition started, and false while the scene is locked or in tutorial mode.
     */
    @Override
    public boolean showIsland() {
        Log.d("GameScene", "" + state);
        if (!stateChange) {
            if (!isTutorial) {
                getGameActivity().getHud().showHud();
                getGameActivity().getHud().showMotivationalTask();
                background.registerEntityModifier(new ScaleModifier(0.5f, 0.5f, 1));
                background.registerEntityModifier(new MoveYModifier(0.5f, background.getY(), background.getY() - 200));

                board.registerEntityModifier(new ScaleModifier(0.5f, 2.5f, 1));

                islandItems.registerEntityModifier(new ScaleModifier(0.5f, 0.5f, 1));
                islandItems.registerEntityModifier(new MoveYModifier(0.5f, this.islandItems.getY(), this.islandItems.getY() - getDailyLessonMoveY(), new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        ((GameActivity) activity).hideDailyLessons();
                        stateChange = true;
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        state = IslandState.SHOW_ISLAND;
                        stateChange = false;
                    }
                }));
                return true;
            }
        }
        return false;
    }

    @Override
    public void showMap() {
        getGameActivity().showMap();
    }

    /**
     * 30 % of the display height, for example 576 px on a 1920 px display. showDailyLessons adds
     * it and showIsland subtracts it, so the two must keep using the same value.
     */
    private int getDailyLessonMoveY() {
        return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.3f);
    }


    /**
     * Slides both covers 1500 px outward over 2 s when both exist, then zooms island and
     * background from 0.4 to 1 over 2 s. In tutorial mode the zoom keeps the scene locked, and the
     * next tutorial step runs only after the zoom finishes.
     */
    private void showIslandCover() {
        if (leftCover != null && rightCover != null) {
            coverAnim(leftCover, -1500);
            coverAnim(rightCover, 1500);
        }
        // The zoom starts 200 ms later on a java.util.Timer thread and is posted to the engine's
        // update thread before it touches any entity.
        TimerTask task = new TimerTask() {
            public void run() {
                getGameActivity().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                ScaleModifier scale = new ScaleModifier(2, 0.4f, 1);
                scale.addModifierListener(new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (isTutorial) {
                            stateChange = true;
                        }
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (isTutorial) {
                            stateChange = false;
                        }
                        updateForTutorial();
                    }
                });
                islandItems.registerEntityModifier(scale);
                background.registerEntityModifier(new ScaleModifier(2, 0.4f, 1));
                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 200L);
    }

    /**
     * Moves the cover from x 0 to the given x over 2 s. Visibility is changed on the UI thread,
     * detach and dispose are posted to the update thread, and the scene touch listener is attached
     * as each cover finishes.
     */
    private void coverAnim(final Sprite coverSprite, int x) {
        coverSprite.registerEntityModifier(new MoveXModifier(2, 0, x, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        coverSprite.setVisible(false);
                        getGameActivity().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                coverSprite.detachSelf();
                                coverSprite.dispose();
                            }
                        });
                        setOnSceneTouchListener();
                    }
                });
            }
        }));
    }

    /**
     * Runs only when animations are enabled. Each pass picks a duration of 30–59 s and a y between
     * a tenth and a sixth of the display height (120–199 on a 1200 px display). The cloud starts
     * left of the screen, drifts to x 1500, then drifts on to 3500 over 10–19 s, and the method
     * calls itself to start again.
     */
    private void cloudAnim(final Sprite sprite) {
        if (app.getSettings().getAnimationsEnabled()) {
            Random rnd = new Random();
            int duration = rnd.nextInt(30) + 30;
            int y = rnd.nextInt((display.getHeight() / 6) - (display.getHeight() / 10)) + display.getHeight() / 10;
            sprite.setPosition((float) (sprite.getWidthScaled() * -2) - y, y);
            sprite.registerEntityModifier(new MoveXModifier(duration, sprite.getX() - sprite.getWidthScaled() * 2, 1500, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    Random rnd = new Random();
                    int duration = rnd.nextInt(10) + 10;
                    sprite.registerEntityModifier(new MoveXModifier(duration, 1500, 3500, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            cloudAnim(sprite);
                        }
                    }));
                }
            }));
        }
    }


    /**
     * Refused while the scene is locked, after a drag, or while a topic is opening. Topic id -1 on
     * a grammar indicator opens the grammar lessons. A positive id opens its thematic if the
     * island has one. Returns whether a screen was started or a notification shown.
     */
    public boolean onIndicatorClicked(MapObject indicator) {
        Log.d("INDICATOR CLICKED", indicator.getImage());
        if (!stateChange && !isMoved && state != IslandState.SHOW_TOPIC) {
            if (indicator.getTopicId() == -1 && indicator.isGrammar()) {
                return startGrammar();
            } else if (indicator.getTopicId() > 0) {
                ThematicDTO thematic = islandDTO.findThematicById(indicator.getTopicId());
                return thematic != null && startThematic(thematic);
            }
        }
        return false;
    }

    /**
     * Opens the grammar lesson list for this map, then asks the activity to dispose the game after
     * a delay.
     */
    private boolean startGrammar() {
        LessonListActivity_.intent(activity)
                .mode(LessonListActivity.Mode.GRAMMAR_LESSONS)
                .level(mapId)
                .start();
        getGameActivity().disposeGameDelayed();
        return true;
    }

    /**
     * A locked thematic shows a prerequisite notification and still returns true. A lesson
     * thematic marks SHOW_TOPIC and opens its lesson list. Other types act only once the tutorial
     * has reached ISLAND_0_7: MONSTER_2 opens the map, and any other type just disposes the game.
     * Before that point the method returns false and nothing is disposed.
     */
    private boolean startThematic(ThematicDTO thematic) {
        if (thematic.getPaymentStatus().equals(PaymentStatus.LOCKED)) {
            NotificationDTO notificationDTO = ((GameActivity) getGameActivity()).notificationHelper.build(getGameActivity(), NotificationType.PREREQUISITE_NOT_COMPLETED);
            getGameActivity().showNotification(notificationDTO, null, null);
        } else {
            if (thematic.getThematicType().equals(ThematicType.LESSON)) {
                state = IslandState.SHOW_TOPIC;
                LessonListActivity_.intent(activity)
                        .mode(LessonListActivity.Mode.THEMATIC_LESSONS)
                        .id(thematic.getId())
                        .start();

            } else if (getGameActivity().getTutorialManager().getCurrentState().getValue() >= TutorialManager.State.ISLAND_0_7.getValue()) {
                if (thematic.getThematicType().equals(ThematicType.MONSTER_2)) {
                    getGameActivity().showMap();
                }
            } else {
                return false;
            }
            getGameActivity().disposeGameDelayed();
        }
        return true;
    }

    /**
     * Runs whenever the scene becomes visible again. It restores the tutorial state, reopens
     * indicator clicks, decides whether to reload the island and brings background audio in line
     * with the settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("GAME_SCENE", "onResume");
        getGameActivity().getUserRating().hideRating();
        // On maps other than 0, once past the first tutorial flow and at ISLAND_1_3 or later, the
        // state goes back to ISLAND_1_3 while the island tutorial is incomplete and the too-easy
        // notification counter is 0.
        if (getGameActivity().getTutorialManager().isOverFirstTutorialFlow()) {
            if (getGameActivity().getTutorialManager().getCurrentState().getValue() >= TutorialManager.State.ISLAND_1_3.getValue()) {
                if (mapId != 0 && !app.getSettings().IsIslandTutorialCompleted()) {
                    if (app.getSettings().getTooEasyNotification() == 0) {
                        getGameActivity().getTutorialManager().setCurrentState(TutorialManager.State.ISLAND_1_3);
                    }
                }
            }
        }
        if (state == IslandState.SHOW_TOPIC) {
            state = IslandState.SHOW_ISLAND;
        }

        // Unless the user came back from the info screen, a loading overlay is shown and isLoading
        // is set, so the timer handler in createScene reloads the island.
        if (!getGameActivity().getHud().isInfoClicked()) {
            getGameActivity().showXLoading(0, 0.5f);
            getGameActivity().getHud().setIsLoadingEnded(false);
            getGameActivity().getHud().setIsMotivationalFragmentBinded(false);
            isLoading = true;
        }

        if (!isTutorial && !getGameActivity().getHud().isInfoClicked()) {
            getGameActivity().getHud().showMotivationalTask();
        }
        // The info flag is consumed here, so only one resume skips the reload.
        if (getGameActivity().getHud().isInfoClicked()) {
            getGameActivity().getHud().setInfoClicked(false);
        }
        // Starts audio when sounds are enabled but silent, and pauses it when sounds are disabled
        // but playing.
        if (app.getSettings().getIslandSoundsEnabled() && !BackgroundAudioManager.newInstance().isPlaying()) {
            BackgroundAudioManager.newInstance().start();
        } else if (!app.getSettings().getIslandSoundsEnabled() && BackgroundAudioManager.newInstance().isPlaying()) {
            BackgroundAudioManager.newInstance().pause();
        }
        isMoved = false;
    }

    /**
     * Runs the tutorial step only while the loading view is not visible. On map 0 it also fades in
     * indicator 1 once the state is past ISLAND_0_4, and indicator 0 once past ISLAND_0_9,
     * comparing enum ordinals.
     */
    public void updateForTutorial() {
        if (!(getGameActivity().findViewById(R.id.loading).getVisibility() == View.VISIBLE)) {
            tutorial();
        }
        if (mapId == 0) {
            if (getGameActivity().getTutorialManager().getCurrentState().ordinal() > TutorialManager.State.ISLAND_0_4.ordinal()) {
                showIndicator(1);
            }
            if (getGameActivity().getTutorialManager().getCurrentState().ordinal() > TutorialManager.State.ISLAND_0_9.ordinal()) {
                showIndicator(0);
            }
        }
    }

    /**
     * Unlocks the scene, marks the tutorial done and removes its layer. A registered user's
     * completion is sent to the server: on success the returned user is stored and the island is
     * shown again, and on failure the login screen opens. Other users get the login screen through
     * RunTask.statTask with 210.
     */
    private void skipTutorial() {
        stateChange = false;
        getGameActivity().getTutorialManager().done();
        getGameActivity().getUserRating().hideRating(true);
        getGameActivity().getHud().setTutorialOpenCallback(null);
        getGameActivity().removeTutorialLayerAnimated();
        if (app.getUser() != null && app.getUser().isRegistered()) {
            ((GameActivity) getGameActivity()).webServerService.updateTutorialComplete(new Callback<ProfileDTO>() {
                @Override
                public void success(ProfileDTO profileDTO, Response response) {
                    getGameActivity().app.setUser(profileDTO.getUser());
                    getGameActivity().showIsland(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    getGameActivity().showLogin(true);
                }
            });
        } else {
            RunTask.statTask(210, new RunTask.TimerCallback() {
                @Override
                public void complete() {
                    getGameActivity().showLogin(true);
                }
            });
        }
    }

    /**
     * Pauses audio and hides the motivational task while the scene is in the background.
     */
    @Override
    public void onPause() {
        Log.d("GAME_SCENE", "onPause");
        disposeSounds();
        if (getGameActivity().getHud() != null) {
            getGameActivity().getHud().hideMotivationalTask();
        }
    }

    @Override
    public GameActivity getGameActivity() {
        return (GameActivity) activity;
    }

    public void setIslandDTO(IslandDTO islandDTO) {
        this.islandDTO = islandDTO;
    }

    /* =====================================TUTORIAL================================ */

    private void nextTutorial() {
        // Advances the tutorial manager and then shows the view for the new state.
        getGameActivity().getTutorialManager().next();
        tutorial();
    }

    private Number17TutorialView number17TutorialView;
    private Number37TutorialView number37TutorialView;

    /**
     * Runs on the UI thread and adds the tutorial view for the manager's current state. Steps up
     * to ISLAND_0_9 act only on map 0, and most of them add a skip button that calls skipTutorial.
     * Views that point at an indicator take its scene centre as the point and its scaled height as
     * the radius.
     */
    void tutorial() {
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("CURRENT TUTORIAL", getGameActivity().getTutorialManager().getCurrentState().toString());
                switch (getGameActivity().getTutorialManager().getCurrentState()) {
                    case ISLAND_0_1:
                        if (mapId == 0) {
                            // First tutorial text
                            float coordinates[] = new float[2];
                            indicators.get(1).getFirstChild().getSceneCenterCoordinates(coordinates);
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.KATE);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number2TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                                    .setRadius((int) ((Sprite) indicators.get(1).getFirstChild()).getHeightScaled())
                                                    .setPoint((int) coordinates[0], (int) coordinates[1])
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nextTutorial();
                                        }
                                    });


                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                            // Releases the lock taken while the scene is being revealed in
                            // tutorial mode, so this step can go on.
                            stateChange = false;
                        }
                        break;
                    case ISLAND_0_4:
                        if (mapId == 0) {
                            showIndicator(1);
                            float coordinates[] = new float[2];
                            indicators.get(1).getFirstChild().getSceneCenterCoordinates(coordinates);
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.KATE);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number5TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                                    .setRadius((int) ((Sprite) indicators.get(1).getFirstChild()).getHeightScaled())
                                                    .setPoint((int) coordinates[0], (int) coordinates[1])
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Advances the state first, then opens the island's
                                            // first thematic through onIndicatorClicked. The
                                            // tutorial layer is removed only when an indicator
                                            // with that topic id exists.
                                            getGameActivity().getTutorialManager().next();
                                            for (MapObject indicator : indicatorGameObjects) {
                                                if (indicator.getTopicId() == islandDTO.getThematics().get(0).getId()) {
                                                    onIndicatorClicked(indicator);
                                                    getGameActivity().removeTutorialLayer();
                                                    break;
                                                }
                                            }
                                        }
                                    });


                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                        }
                        break;
                    case ISLAND_0_5:
                        if (mapId == 0) {
                            stateChange = false;
                            showIndicators();
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                            // Kept in a field so that moveIsland can update its coordinates while
                            // layers move. The field is cleared when the step is confirmed, and
                            // the scene is locked again.
                            number17TutorialView = Number17TutorialView_.build(new BaseTutorialView.Builder(getGameActivity()), indicators.get(0).getFirstChild(), GameScene.this);

                            getGameActivity().getTutorialLayer().addTutorialView(
                                    number17TutorialView

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nextTutorial();
                                            number17TutorialView = null;
                                            stateChange = true;
                                        }
                                    });
                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                            getGameActivity().setTutorialClickable(false);
                        }
                        break;

                    case ISLAND_0_6:
                        if (mapId == 0) {
                            getGameActivity().getTutorialLayer().setHandleTouch(true);
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number18TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nextTutorial();
                                        }
                                    });
                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                        }
                        break;
                    case ISLAND_0_7:
                        if (mapId == 0) {
                            stateChange = false;
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number19TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nextTutorial();
                                            // Indicator 0 fades in as the user leaves this step,
                                            // and the lock is released.
                                            showIndicator(0);
                                            stateChange = false;
                                        }
                                    });
                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                        }
                        break;

                    case ISLAND_0_8:
                        if (mapId == 0) {
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number20TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nextTutorial();
                                        }
                                    });
                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                        }
                        break;

                    case ISLAND_0_9:
                        if (mapId == 0) {
                            showIndicator(0);
                            float coordinates2[] = new float[2];
                            indicators.get(0).getFirstChild().getSceneCenterCoordinates(coordinates2);
                            isMoved = false;
                            getGameActivity().getUserRating().showRating();
                            getGameActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                            getGameActivity().getTutorialLayer().addTutorialView(
                                    Number21TutorialView_.build(
                                            new BaseTutorialView.Builder(getGameActivity())
                                                    .setRadius((int) ((Sprite) indicators.get(0).getFirstChild()).getHeightScaled())
                                                    .setPoint((int) coordinates2[0], (int) coordinates2[1])
                                    )

                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getGameActivity().getTutorialManager().next();
                                            for (MapObject mapModelObject : indicatorGameObjects) {
                                                // Same flow as ISLAND_0_4, but for the island's
                                                // second thematic. It also turns off tutorial clicks
                                                // and hides the rating view.
                                                if (mapModelObject.getTopicId() == islandDTO.getThematics().get(1).getId()) {
                                                    onIndicatorClicked(mapModelObject);
                                                    getGameActivity().getTutorialLayer().removeViews();
                                                    getGameActivity().setTutorialClickable(false);
                                                    break;
                                                }
                                            }
                                            getGameActivity().getUserRating().hideRating();
                                        }
                                    });


                            getGameActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getGameActivity()), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    skipTutorial();
                                }
                            });
                        }
                        break;

                    case ISLAND_1_1:
                        // ISLAND_1_1 ends the tutorial in the activity and hides the profile icon
                        // container before showing its view; ISLAND_1_1 and ISLAND_1_2 act on
                        // every map.
                        getGameActivity().endTutorial(null);
                        getGameActivity().getHud().hideProfIconContainer();
                        getGameActivity().getTutorialLayer().addTutorialView(
                                Number26TutorialView_.build(
                                        new BaseTutorialView.Builder(getGameActivity())
                                )
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        nextTutorial();
                                    }
                                });
                        break;
                    case ISLAND_1_2:
                        final Number27TutorialView tutorialView = Number27TutorialView_.build(
                                new BaseTutorialView.Builder(getGameActivity()));

                        getGameActivity().getTutorialLayer().addTutorialView(
                                tutorialView
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getGameActivity().getHud().showMotivationalBubble();
                                        nextTutorial();
                                        getGameActivity().removeTutorialLayer();
                                        getGameActivity().getTutorialLayer().removeViews();
                                    }
                                });
                        break;
                    case ISLAND_1_3:
                        // The menu tip appears once, when the HUD menu next opens. Confirming it
                        // records completion in settings, so later visits just remove the tutorial
                        // layer.
                        if (!app.getSettings().isTutorialMenuCompleted()) {
                            getGameActivity().getHud().setTutorialOpenCallback(new GameHudFragment.StateChangeListener() {
                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onOpen() {
                                    getGameActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getGameActivity().getTutorialLayer().addTutorialView(
                                                    Number28TutorialView_.build(
                                                            new BaseTutorialView.Builder(getGameActivity())
                                                    )

                                                    , new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getGameActivity().getTutorialManager().next();
                                                            app.getSettings().setTutorialMenuCompleted();
                                                            getGameActivity().getHud().setTutorialOpenCallback(null);
                                                            getGameActivity().removeTutorialLayer();
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                        } else {
                            getGameActivity().getHud().setTutorialOpenCallback(null);
                            getGameActivity().removeTutorialLayer();
                        }
                        break;
                    default:
                        // For any other state, a leftover tutorial layer stops taking clicks.
                        if (getGameActivity().isHaveTutorialLayer()) {
                            getGameActivity().setTutorialClickable(false);
                        }
                }
            }
        });

    }

    /**
     * Makes every stored indicator visible and fades it in over 1 s.
     */
    private void showIndicators() {
        for (Map.Entry<Integer, Entity> entry : indicators.entrySet()) {
            entry.getValue().getFirstChild().setVisible(true);
            entry.getValue().getFirstChild().registerEntityModifier(new FadeInModifier(1));
        }
    }

    /**
     * Does nothing unless the map holds more than i entries, so asking for index 1 on a map with a
     * single indicator is skipped.
     */
    private void showIndicator(int i) {
        if (indicators.size() > i) {
            indicators.get(i).getFirstChild().setVisible(true);
            indicators.get(i).getFirstChild().registerEntityModifier(new FadeInModifier(1));
        }
    }

    /**
     * Rebuilds every indicator by its index in indicatorGameObjects with current island data. The
     * engine is paused around this only when asked, which happens on reload. Touch areas are then
     * unregistered and registered again so the edited lists take effect.
     */
    private void refreshIndicators(boolean stopEngine) {
        TimeMeasure.start("RefreshIndicators");
        if (stopEngine) {
            engine.stop();
        }
        for (int i = 0; i < indicatorGameObjects.size(); i++) {
            placeIndicator(i, (MapIndicatorObject) indicatorGameObjects.get(i));
        }
        if (stopEngine) {
            engine.start();
        }
        unregisterMapTouchAreas();
        registerMapTouchAreas();
        TimeMeasure.end("RefreshIndicators");
    }

    /**
     * Appends a new indicator at the next index, equal to the current number of stored containers.
     */
    private void placeIndicator(MapIndicatorObject indicatorObject) {
        int i = indicators.size();
        placeIndicator(i, indicatorObject);
    }

    /**
     * Builds or rebuilds the indicator at index i. The container is reused when one exists,
     * otherwise it is created. The old sprite loses its touch area and click handler and is
     * replaced by a new XSprite at the same position. Its image, icon, name and percentage come
     * from the thematic with the indicator's topic id. When there is no such thematic and the
     * topic id is not -1, no icon is made and nothing is attached or stored.
     */
    private void placeIndicator(int i, MapIndicatorObject indicatorObject) {
        boolean isMonster = false;
        Entity prevIndicatorContainerBackgroundEntity = null;
        if (i < indicators.size()) {
            prevIndicatorContainerBackgroundEntity = indicators.get(i);
        }

        boolean create = false;
        if (prevIndicatorContainerBackgroundEntity == null) {
            prevIndicatorContainerBackgroundEntity = new Entity();
            create = true;
        }
        // The container is emptied first so a rebuilt indicator never stacks on top of its old
        // sprite.
        prevIndicatorContainerBackgroundEntity.detachChildren();

        XSprite oldIndicator = indicatorObject.getSprite();
        unregisterTouchArea(oldIndicator);
        oldIndicator.setClickHandler(null);

        // On a rebuild, the old sprite's entry is removed from its z list. A new entry is added
        // after the indicator is rebuilt.
        if(!create){
            List<ITouchArea> objects = mapTouchAreas.get(indicatorObject.getZ());
            if(objects == null){
                objects = new ArrayList<>();
            }
            objects.remove(indicatorObject.getSpriteObject());
            mapTouchAreas.put(indicatorObject.getZ(), objects);
        }

        // The image starts as the default name and is replaced for a missing thematic, a fully
        // completed lesson thematic, or any non-lesson thematic, which is drawn as a monster.
        ThematicDTO thematic = islandDTO.findThematicById(indicatorObject.getTopicId());
        String indicatorImage = "indikator_szurke";

        if (thematic == null) {
            indicatorImage = "indikator_kek";
        } else {
            if (thematic.getThematicType().equals(ThematicType.LESSON) && thematic.getPercentage() == 100) {
                indicatorImage = "indikator_zold";
            }

            if (!thematic.getThematicType().equals(ThematicType.LESSON)) {
                isMonster = true;
                // Monster thematics above 0.33 percentage get the alternate monster image.
                if (thematic.getPercentage() > 0.33f) {
                    indicatorImage = "indikator_monster_kesz";
                } else {
                    indicatorImage = "indikator_monster";
                }
            }
        }

        XSprite indicator = new XSprite(oldIndicator.getX(), oldIndicator.getY(), resourcesManager.getIconTextureFromResource(indicatorImage), vbom);

        indicatorObject.setSprite(indicator);

        // A high z index keeps the indicator in front when its layer sorts children by z index.
        indicator.setZIndex(999);

        indicator.setClickHandler(new SpriteClickHandler() {
            @Override
            public boolean onSpriteClick() {
                return onIndicatorClicked(indicatorObject);
            }
        });

        // thematic is read here only when isMonster is true, which needs a non-null thematic.
        // MONSTER_1 indicators get no touch area.
        if (!(isMonster && thematic.getThematicType().equals(ThematicType.MONSTER_1))) {
            registerTouchArea(indicator);
        }

        // Default percentage text of 0, used when no thematic matches.
        String indicatorText = getGameActivity().getString(R.string.indicatorPercent, "0");

        String thematicName= "Thematic name";

        Sprite icon = null;
        if (thematic != null) {

            thematicName = thematic.getName();
            indicatorText = getGameActivity().getString(R.string.indicatorPercent, String.valueOf((int) thematic.getPercentage()));
            indicator.detachChildren();

            indicator.setScale(1);

            // The indicator is sized to the HUD's main icon size with its aspect ratio kept. For
            // example, a 300x400 sprite with icon size 150 becomes 150x200, since scale is reset
            // to 1 first.
            float mainHudScale = getGameActivity().getHud().getMainIconSize();

            Log.d("INDICATOR_SIZE", "mainHudScale " + mainHudScale);

            float w = indicator.getWidth();
            indicator.setWidth(mainHudScale);
            indicator.setHeight(indicator.getHeight() * (indicator.getWidthScaled() / w));

            Log.d("INDICATOR_SIZE", "indicator size " + indicator.getWidth() + " x " + indicator.getHeight());

            if (thematic.getPaymentStatus().equals(PaymentStatus.LOCKED)) {
                icon = new Sprite(0, 0, resourcesManager.getIconTextureFromResource("them_lock"), vbom);
            } else {
                icon = new Sprite(0, 0, resourcesManager.getIconTextureFromResource(thematic.getIcon()), vbom);
            }

        } else {
            Log.d("THEMATIC CANT FIND", indicatorObject.getTopicId() + ".");
            if (indicatorObject.getTopicId() == -1) {
                indicator.detachChildren();

                indicator.setScale(1);
                thematicName = getGameActivity().getString(R.string.indicatorGrammarText);
                indicatorText = "";

                float mainHudScale = getGameActivity().getHud().getMainIconSize();

                float w = indicator.getWidth();
                indicator.setWidth(mainHudScale);
                indicator.setHeight(indicator.getHeight() * (indicator.getWidthScaled() / w));

                icon = new Sprite(0, 0, resourcesManager.getIconTextureFromResource("them_grammar"), vbom);
            }
        }

        if (icon != null) {

            // The icon is square and takes the width left after padding, so it is 45 px on a 150
            // px lesson indicator and 60 px on a monster one.
            float paddingPercent = isMonster ? INDICATOR_PADDING_PERCENT_MONSTER : INDICATOR_PADDING_PERCENT;

            icon.setWidth(indicator.getWidthScaled() - indicator.getWidthScaled() * paddingPercent);
            icon.setHeight(icon.getWidthScaled());
            // Centred horizontally with its bottom edge at the indicator's vertical middle.
            icon.setPosition(indicator.getWidthScaled() / 2 - (icon.getWidthScaled() / 2), (indicator.getHeightScaled() / 2) - icon.getHeightScaled());
            indicator.attachChild(icon);

            // The name sits in a band below 71 % of the height, or below 75.8 % for monsters. On a
            // 200 px indicator the lesson band starts at 142 and is 58 px high.
            float textAreaY;
            if (isMonster) {
                textAreaY = indicator.getHeightScaled() * 0.758f;
            } else {
                textAreaY = indicator.getHeightScaled() * 0.71f;
            }

            float textAreaHeight = indicator.getHeightScaled() - textAreaY;

            Text thematicNameSprite = new Text(0, 0, (IFont) resources.getFonts().get(MapResources.FontType.WHITE_BIG_TEXT), thematicName.toUpperCase(), vbom);

            float textWidthScale = 1f;
            float textHeightScale = 1f;

            thematicNameSprite.setScaleCenter(0, 0);
            // The name starts at scale 2 from its top-left corner. The checks below shrink it to
            // 90 % of the indicator width or 80 % of the band height, whichever limit is tighter.
            thematicNameSprite.setScale(Math.min(2f, 2f));

            Log.d("THEMATIC_SIZE", "START " + thematicName);

            if (thematicNameSprite.getWidthScaled() > indicator.getWidthScaled()) {
                textWidthScale = (indicator.getWidthScaled() * 0.9f) / thematicNameSprite.getWidthScaled();
                Log.d("THEMATIC_SIZE", "textWidthScale SCALE => " + textWidthScale);
            }

            if (thematicNameSprite.getHeightScaled() > (textAreaHeight * 0.8f)) {
                textHeightScale = (textAreaHeight * 0.8f) / thematicNameSprite.getHeightScaled();
                Log.d("THEMATIC_SIZE", "textHeightScale SCALE => " + textHeightScale);
            }

            Log.d("THEMATIC_SIZE", "thematicName W => " + thematicNameSprite.getWidthScaled());

            // Both factors are relative to the scale-2 size, so multiplying the smaller one by 2
            // gives the final scale. A 300 px wide name on a 150 px indicator gives a factor of
            // 0.45 and a final scale of 0.9, so the name is 135 px wide (90 %). When the text fits
            // both limits, both factors stay 1 and the name keeps scale 2.
            thematicNameSprite.setScale(Math.min(textWidthScale, textHeightScale) * 2f);

            Log.d("THEMATIC_SIZE", "thematicName W2 => " + thematicNameSprite.getWidthScaled());

            // Centred horizontally and centred vertically inside the text band.
            thematicNameSprite.setX(indicator.getWidthScaled() / 2 - (thematicNameSprite.getWidthScaled() / 2));
            thematicNameSprite.setY(textAreaY + (textAreaHeight / 2) - (thematicNameSprite.getHeightScaled() / 2));

            indicator.attachChild(thematicNameSprite);

            // Lesson indicators with a percentage also show it next to the icon's bottom-right
            // corner, overlapping the icon by a tenth of its width.
            if (!isMonster && !indicatorText.equals("")) {
                Text percentText = new Text(0, 0, (IFont) resources.getFonts().get(MapResources.FontType.WHITE_SMALL_TEXT), indicatorText, vbom);



                // Scaled so that the text is a 5.5th of the indicator width, about 27 px on a 150
                // px indicator, whatever its length.
                float percentTextScale = (indicator.getWidthScaled() / 5.5f) / percentText.getWidthScaled();
                percentText.setScaleCenter(0,0);
                percentText.setScale(percentTextScale);
                percentText.setX(icon.getX() + icon.getWidthScaled() - (icon.getWidthScaled() * 0.1f));
                percentText.setY(icon.getY() + icon.getHeightScaled());
                indicator.attachChild(percentText);
            }

            // In tutorial mode indicators start hidden and are faded in by showIndicator or
            // showIndicators.
            if(isTutorial) {
                indicator.setVisible(false);
            }

            // MONSTER_1 indicators count as blocked: a new one is not attached to its layer, and a
            // rebuilt one is not added back to the touch area lists.
            boolean isBlockedMonster = (isMonster && (thematic != null && thematic.getThematicType().equals(ThematicType.MONSTER_1)));

            prevIndicatorContainerBackgroundEntity.attachChild(indicator);
            indicators.put(i, prevIndicatorContainerBackgroundEntity);
            // A new container is attached to its z layer, because its touch area was already
            // stored by loadLevel. A rebuilt one is already attached and only needs its touch area
            // re-added, first in its z list.
            if(create) {
                if(!isBlockedMonster) entities.get(indicatorObject.getZ()).attachChild(prevIndicatorContainerBackgroundEntity);
            } else{
                List<ITouchArea> objects = mapTouchAreas.get(indicatorObject.getZ());
                if(objects == null){
                    objects = new ArrayList<>();
                }
                if(!isBlockedMonster) objects.add(0, indicatorObject.getSpriteObject());
                mapTouchAreas.put(indicatorObject.getZ(), objects);
            }
        }
    }

    List<MapIndicatorObject> indicatorGameObjects = new ArrayList<>();

    /**
     * Sums the x offsets of the entity and all its ancestors, ignoring scale and rotation.
     */
    private float calculateGlobalX(IEntity entity) {
        if (entity.getParent() != null) {
            return entity.getX() + calculateGlobalX(entity.getParent());
        } else {
            return entity.getX();
        }
    }

    public void setEnableIslandTouch(boolean enableIslandTouch) {
        isEnableIslandTouch = enableIslandTouch;
    }

    public void showLoadingWithComicBook(int islandId) {
           getGameActivity().showComicBookForIsland(islandId);
    }

    public IslandState getState() {
        return state;
    }

    public static void setStateChange(boolean b) {
        stateChange = b;
    }

    /**
     * Opens the monster lesson for the island's first MONSTER_2 thematic. The event's contents are
     * not read, and nothing happens when there is no such thematic.
     */
    public void startLessonEvent(StartLessonEvent pEvent) {
        ThematicDTO thematicDTO = null;
        for (ThematicDTO t : islandDTO.getThematics()) {
            if (t.getThematicType().equals(ThematicType.MONSTER_2)) {
                thematicDTO = t;
                break;
            }
        }
        if (thematicDTO != null) {
            getGameActivity().showMonsterLesson(thematicDTO);
        }
    }

    @Override
    public void indicatorPulseAnim(boolean isGrammar) {
        pulseIndicator(isGrammar);
    }

    /**
     * Despite its name, this starts a topic rather than animating. Outside grammar it opens the
     * first lesson thematic that still has unsolved lessons, or the island's last thematic when
     * every lesson thematic is finished. With grammar it opens the grammar list. Nothing happens
     * before island data is available.
     */
    public void pulseIndicator(boolean isGrammar) {
        if (islandDTO != null) {
            if (!isGrammar) {
                // first lesson thematic that still has unsolved lessons
                ThematicDTO prevThemetic = null;
                for (ThematicDTO thematic : islandDTO.getThematics()) {
                    if (thematic.getThematicType().equals(ThematicType.LESSON)
                            && thematic.getSolvedLessonsCount() < thematic.getLessonsCount()) {
                        prevThemetic = thematic;
                        break;
                    }
                }
                if (prevThemetic != null) {
                    startThematic(prevThemetic);
                } else {
                    startThematic(islandDTO.getThematics().get(islandDTO.getThematics().size() - 1));
                }
            } else {
                startGrammar();
            }
        }
    }

    /**
     * Pulses the sprite around its centre: it grows to 1.3 times in 0.3 s, then returns to 1 in
     * another 0.3 s, started when the first modifier finishes.
     */
    protected void pulseIndicator(final Sprite indicator) {
        indicator.setScaleCenter(indicator.getWidthScaled() / 2, indicator.getHeightScaled() / 2);

        indicator.registerEntityModifier(new ScaleModifier(0.3f, 1, 1.3f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                indicator.registerEntityModifier(new ScaleModifier(0.3f, 1.3f, 1, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                }));
            }
        }));
    }
}
