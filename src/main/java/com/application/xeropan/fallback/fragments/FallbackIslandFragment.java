/*
 * Shows one island of the fallback map as a horizontally paged list of background images, with
 * indicators placed on each page from a static table keyed by thematic id. On start it requests
 * the island's thematics in the background. On the UI thread it then builds the pages for that
 * island id, attaches the matching indicators and the island's level-up monster, wires a downward
 * fling to the daily lesson list and sets up the HUD. Once the loading animation ends it draws the
 * current step of the first tutorial flow, and each step's tap handler calls tutorial() again or
 * leaves the next step for a later call. It also routes a pending open key from the activity to
 * another screen, refetches the island when resumed after a pause, and handles bus events while
 * resumed.
 */
package com.application.xeropan.fallback.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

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
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.GiftCoinCollectedEvent;
import com.application.xeropan.core.event.StartLessonEvent;
import com.application.xeropan.fallback.adapters.IslandFallbackRecyclerAdapter;
import com.application.xeropan.fallback.adapters.IslandFallbackRecyclerAdapter_;
import com.application.xeropan.fallback.models.IslandFallbackIndicatorVM;
import com.application.xeropan.fallback.models.IslandFallbackVM;
import com.application.xeropan.fallback.views.IslandFallbackIndicatorView;
import com.application.xeropan.fallback.views.IslandFallbackItemView;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.HudType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.SnappyLinearLayoutManager;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.ScrollHandleRecyclerView;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The generated subclass inflates fragment_fallback_island and injects the annotated fields. Every
 * getIslandActivity call casts the host to IslandFallbackActivity, so this fragment works only
 * inside that activity.
 */
@EFragment(R.layout.fragment_fallback_island)
public class FallbackIslandFragment extends Fragment {

    /**
     * Minimum vertical travel, in MotionEvent pixels, between the first and last event of a fling
     * before onFling treats it as a downward swipe; it is compared with the absolute Y difference.
     */
    private static final int SWIPE_MIN_DISTANCE = 150;
    private static final int MANUAL_SCROLL_SLOW_RATIO = 1;

    public static int LEVELUP_MONSTER = 35464;
    public static int FIRST_MONSTER = 35463;

    @App
    CodeYardApplication app;
    /**
     * Used by fetchIsland to request the thematics of one island level.
     */
    @Bean
    WebServerService webServerService;

    /**
     * Horizontal pager of island pages. Its scrolling is switched on by the ISLAND_0_6 tutorial
     * step, and showIsland sets its touch and scroll listeners while clear removes them.
     */
    @ViewById
    ScrollHandleRecyclerView recyclerView;

    private Number37TutorialView number37TutorialView;
    /**
     * Held only while the ISLAND_0_5 step is on screen, so the scroll listener can keep that
     * view's highlight in line with the list; it is set back to null when that step is tapped.
     */
    private Number17TutorialView number17TutorialView;

    /**
     * Requested island id, kept across recreation through instance state. fetchIsland and the
     * tutorial-state check in showIsland read this value, while getMapId reads islandDTO instead.
     */
    @FragmentArg
    @InstanceState
    int mapId;
    /**
     * Replaced by each showIsland call with the loaded island, whose id has already been
     * overwritten with the requested map id.
     */
    @FragmentArg
    @InstanceState
    IslandDTO islandDTO;

    /**
     * Built in showIsland and fed every touch event by the recycler's touch listener, so it is
     * replaced each time an island is shown.
     */
    private GestureDetector gestureScanner;

    /**
     * Indicator table keyed by thematic id and shared by every instance of this fragment because
     * it is static. A negative key holds the level-up monster for the island of the same absolute
     * value. The third constructor argument matches the level in the section comments, and the
     * fourth is true exactly for the negative keys. showIsland calls setThematic on these same
     * objects, so each entry keeps the thematic from the last island shown.
     */
    private static HashMap<Integer, IslandFallbackIndicatorVM> indicators = new HashMap<>();

    static {
        // 0. LEVEL
        indicators.put(61, new IslandFallbackIndicatorVM(178f, 300f, 0, false));
        indicators.put(62, new IslandFallbackIndicatorVM(90f, 390f, 0, false));

        // 1. LEVEL
        indicators.put(1, new IslandFallbackIndicatorVM(374f, 132f, 1, false));
        indicators.put(2, new IslandFallbackIndicatorVM(656f, 200f, 1, false));
        indicators.put(3, new IslandFallbackIndicatorVM(406f, 288f, 1, false));
        // Keys within a level need not be consecutive. Here 63 sits among 1 to 5, and lookups use
        // only the key.
        indicators.put(63, new IslandFallbackIndicatorVM(94f, 419f, 1, false));
        indicators.put(4, new IslandFallbackIndicatorVM(234f, 242f, 1, false));
        indicators.put(5, new IslandFallbackIndicatorVM(580f, 366f, 1, false));
        // Level-up monster of island 1. showIsland finds it through indicators.get(-1) and
        // attaches it to the page whose key list contains -1. It is never given a thematic.
        indicators.put(-1, new IslandFallbackIndicatorVM(504f, 154f, 1, true));
        indicators.put(65, new IslandFallbackIndicatorVM(300f, 200f, 1, false));

        // 2. LEVEL
        indicators.put(6, new IslandFallbackIndicatorVM(202f, 277f, 2, false));
        indicators.put(7, new IslandFallbackIndicatorVM(490f, 400f, 2, false));
        indicators.put(8, new IslandFallbackIndicatorVM(90f, 290f, 2, false));
        indicators.put(64, new IslandFallbackIndicatorVM(270f, 170f, 2, false));
        indicators.put(9, new IslandFallbackIndicatorVM(110f, 350f, 2, false));
        indicators.put(10, new IslandFallbackIndicatorVM(555f, 400f, 2, false));
        indicators.put(-2, new IslandFallbackIndicatorVM(110f, 250f, 2, true));
        indicators.put(66, new IslandFallbackIndicatorVM(508f, 254f, 2, false));

        // 3. LEVEL
        indicators.put(11, new IslandFallbackIndicatorVM(217f, 383f, 3, false));
        indicators.put(12, new IslandFallbackIndicatorVM(106f, 316f, 3, false));
        indicators.put(13, new IslandFallbackIndicatorVM(340f, 241f, 3, false));
        indicators.put(67, new IslandFallbackIndicatorVM(620f, 454f, 3, false));
        indicators.put(14, new IslandFallbackIndicatorVM(108f, 228f, 3, false));
        indicators.put(15, new IslandFallbackIndicatorVM(650f, 253f, 3, false));
        indicators.put(-3, new IslandFallbackIndicatorVM(300f, 255f, 3, true));
        indicators.put(68, new IslandFallbackIndicatorVM(290f, 488f, 3, false));

        // 4. LEVEL
        indicators.put(16, new IslandFallbackIndicatorVM(340f, 402f, 4, false));
        indicators.put(17, new IslandFallbackIndicatorVM(100f, 85f, 4, false));
        indicators.put(18, new IslandFallbackIndicatorVM(240f, 380f, 4, false));
        indicators.put(69, new IslandFallbackIndicatorVM(100f, 430f, 4, false));
        indicators.put(19, new IslandFallbackIndicatorVM(511f, 121f, 4, false));
        indicators.put(20, new IslandFallbackIndicatorVM(105f, 350f, 4, false));
        indicators.put(-4, new IslandFallbackIndicatorVM(594f, 144f, 4, true));
        indicators.put(70, new IslandFallbackIndicatorVM(338f, 392f, 4, false));

        // 5. LEVEL
        indicators.put(21, new IslandFallbackIndicatorVM(330f, 328f, 5, false));
        indicators.put(22, new IslandFallbackIndicatorVM(80f, 310f, 5, false));
        indicators.put(23, new IslandFallbackIndicatorVM(370f, 235f, 5, false));
        indicators.put(72, new IslandFallbackIndicatorVM(100f, 303f, 5, false));
        indicators.put(24, new IslandFallbackIndicatorVM(350f, 330f, 5, false));
        indicators.put(25, new IslandFallbackIndicatorVM(90f, 350f, 5, false));
        indicators.put(-5, new IslandFallbackIndicatorVM(682f, 88f, 5, true));
        indicators.put(73, new IslandFallbackIndicatorVM(460f, 200f, 5, false));

        // 6. LEVEL
        indicators.put(26, new IslandFallbackIndicatorVM(516f, 212f, 6, false));
        indicators.put(27, new IslandFallbackIndicatorVM(635f, 370f, 6, false));
        indicators.put(28, new IslandFallbackIndicatorVM(413f, 110f, 6, false));
        indicators.put(74, new IslandFallbackIndicatorVM(645f, 390f, 6, false));
        indicators.put(29, new IslandFallbackIndicatorVM(160f, 296f, 6, false));
        indicators.put(30, new IslandFallbackIndicatorVM(490f, 223f, 6, false));
        indicators.put(-6, new IslandFallbackIndicatorVM(76f, 116f, 6, true));
        indicators.put(75, new IslandFallbackIndicatorVM(288f, 280f, 6, false));

        // 7. LEVEL
        indicators.put(31, new IslandFallbackIndicatorVM(120f, 400f, 7, false));
        indicators.put(32, new IslandFallbackIndicatorVM(500f, 174f, 7, false));
        indicators.put(33, new IslandFallbackIndicatorVM(80f, 330f, 7, false));
        indicators.put(76, new IslandFallbackIndicatorVM(620f, 370f, 7, false));
        indicators.put(34, new IslandFallbackIndicatorVM(190f, 466f, 7, false));
        indicators.put(35, new IslandFallbackIndicatorVM(660f, 380f, 7, false));
        indicators.put(-7, new IslandFallbackIndicatorVM(326f, 253f, 7, true));
        indicators.put(77, new IslandFallbackIndicatorVM(234f, 316f, 7, false));

        // 8. LEVEL
        indicators.put(36, new IslandFallbackIndicatorVM(325f, 286f, 8, false));
        indicators.put(37, new IslandFallbackIndicatorVM(90f, 246f, 8, false));
        indicators.put(38, new IslandFallbackIndicatorVM(568f, 325f, 8, false));
        indicators.put(78, new IslandFallbackIndicatorVM(120f, 320f, 8, false));
        indicators.put(39, new IslandFallbackIndicatorVM(400f, 345f, 8, false));
        indicators.put(40, new IslandFallbackIndicatorVM(570f, 290f, 8, false));
        indicators.put(-8, new IslandFallbackIndicatorVM(425f, 220f, 8, true));
        indicators.put(79, new IslandFallbackIndicatorVM(100f, 230f, 8, false));

        // 9. LEVEL
        indicators.put(41, new IslandFallbackIndicatorVM(550f, 410f, 9, false));
        indicators.put(42, new IslandFallbackIndicatorVM(176f, 88f, 9, false));
        indicators.put(43, new IslandFallbackIndicatorVM(540f, 360f, 9, false));
        indicators.put(82, new IslandFallbackIndicatorVM(100f, 390f, 9, false));
        indicators.put(44, new IslandFallbackIndicatorVM(595f, 313f, 9, false));
        indicators.put(45, new IslandFallbackIndicatorVM(226f, 102f, 9, false));
        indicators.put(-9, new IslandFallbackIndicatorVM(640f, 140f, 9, true));
        indicators.put(83, new IslandFallbackIndicatorVM(436f, 357f, 9, false));

        // 10. LEVEL
        indicators.put(46, new IslandFallbackIndicatorVM(300f, 140f, 10, false));
        indicators.put(47, new IslandFallbackIndicatorVM(638f, 264f, 10, false));
        indicators.put(48, new IslandFallbackIndicatorVM(132f, 160f, 10, false));
        indicators.put(84, new IslandFallbackIndicatorVM(480f, 390f, 10, false));
        indicators.put(49, new IslandFallbackIndicatorVM(280f, 358f, 10, false));
        indicators.put(50, new IslandFallbackIndicatorVM(635f, 262f, 10, false));
        indicators.put(-10, new IslandFallbackIndicatorVM(186f, 120f, 10, true));
        indicators.put(85, new IslandFallbackIndicatorVM(400f, 326f, 10, false));

        // 11. LEVEL
        indicators.put(51, new IslandFallbackIndicatorVM(250f, 236f, 11, false));
        indicators.put(52, new IslandFallbackIndicatorVM(580f, 78f, 11, false));
        indicators.put(53, new IslandFallbackIndicatorVM(128f, 100f, 11, false));
        indicators.put(80, new IslandFallbackIndicatorVM(568f, 445f, 11, false));
        indicators.put(54, new IslandFallbackIndicatorVM(562f, 278f, 11, false));
        indicators.put(55, new IslandFallbackIndicatorVM(164f, 217f, 11, false));
        indicators.put(-11, new IslandFallbackIndicatorVM(284f, 111f, 11, true));
        indicators.put(81, new IslandFallbackIndicatorVM(380f, 426f, 11, false));

        // 12. LEVEL
        indicators.put(56, new IslandFallbackIndicatorVM(320f, 440f, 12, false));
        indicators.put(57, new IslandFallbackIndicatorVM(590f, 534f, 12, false));
        indicators.put(58, new IslandFallbackIndicatorVM(140f, 260f, 12, false));
        indicators.put(86, new IslandFallbackIndicatorVM(622f, 331f, 12, false));
        indicators.put(59, new IslandFallbackIndicatorVM(423f, 523f, 12, false));
        indicators.put(60, new IslandFallbackIndicatorVM(90f, 445f, 12, false));
        indicators.put(-12, new IslandFallbackIndicatorVM(430f, 178f, 12, true));
        indicators.put(87, new IslandFallbackIndicatorVM(345f, 300f, 12, false));
    }

    /**
     * Set when the ISLAND_0_4 step is tapped and cleared when ISLAND_0_5 is drawn.
     */
    private boolean isTutorialOnResume = false;
    /**
     * Fixed in init from whether the first tutorial flow is over. While it is true, showIsland
     * clears the HUD instead of binding it, and the loading-done callback leaves the HUD's loading
     * state and green background alone.
     */
    private boolean isTutorial = false;
    /**
     * Rebuilt by each showIsland call. It is null until the first island arrives, which the
     * ISLAND_0_9 step checks before scrolling.
     */
    IslandFallbackRecyclerAdapter adapter;
    /**
     * Set by onPause so that onResume can tell a return from the first resume; init has already
     * requested the data for the first resume.
     */
    private boolean isResume = false;

    /**
     * Runs once the layout is injected. It reads the tutorial flag first because showIsland and
     * its loading callback depend on it. It then sets a horizontal snapping layout manager so that
     * each adapter item is one page, and starts the fetch for mapId; the adapter itself is
     * attached later, when the data arrives.
     */
    @AfterViews
    void init() {
        getIslandActivity().getUserRating().hideRating();
        isTutorial = !getIslandActivity().getTutorialManager().isOverFirstTutorialFlow();
        LinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getActivity());
        // Initialised here because showIsland later asks this fragment whether it is visible when
        // deciding how to set up the HUD.
        getIslandActivity().getDailyLessonFragment().init();
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        fetchIsland(mapId);
    }

    /**
     * Runs the request off the UI thread. On success the requested id is written into the result
     * before showIsland runs, so the page switch and the negative-key lookup use the map id that
     * was asked for, whatever the server returned. On failure the activity's error handler gets a
     * retry listener that calls fetchIsland again with the same id, once for each retry the user
     * makes.
     */
    @Background
    public void fetchIsland(final int mapId) {
        webServerService.getThematicsByLevel(mapId, new Callback<IslandDTO>() {
            @Override
            public void success(IslandDTO islandDTO, Response response) {
                islandDTO.setId(mapId);
                showIsland(islandDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                getIslandActivity().getErrorHandler().failure(getActivity(), error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchIsland(mapId);
                    }
                });
            }
        });
    }

    /**
     * Posted to the UI thread because fetchIsland's callback calls it. The steps run in this
     * order: store the island, build pages for its id, attach thematic indicators, attach the
     * level-up monster, set the adapter, then gestures, listeners, HUD, open-key routing and gift.
     * The pages hold all their indicators before setAdapter, so the first bind draws them.
     */
    @UiThread
    public void showIsland(IslandDTO islandDTO) {
        this.islandDTO = islandDTO;
        adapter = IslandFallbackRecyclerAdapter_.getInstance_(getActivity());
        // Each id from 0 to 12 adds four pages, each a drawable plus the indicator keys shown on
        // it. Any other id leaves the adapter empty, so the loops below add nothing and the list
        // shows no pages. On island 0, the first and fourth pages carry only 61 and 62, which the
        // tutorial steps reach as child 0 of those pages.
        switch (islandDTO.getId()) {
            case 0:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_00_tutorial_a, Arrays.asList(61)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_00_tutorial_b));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_00_tutorial_c));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_00_tutorial_d, Arrays.asList(62)));
                break;
            case 1:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_01_oskor1a, Arrays.asList(1, 2)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_01_oskor1b, Arrays.asList(3)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_01_oskor1c, Arrays.asList(63, 4, -1, 5)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_01_oskor1d, Arrays.asList(65)));
                break;
            case 2:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_02_oskor2a, Arrays.asList(6, 7)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_02_oskor2b, Arrays.asList(8, 64)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_02_oskor2c, Arrays.asList(9, 10)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_02_oskor2d, Arrays.asList(-2, 66)));
                break;
            case 3:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_03_egypt1a, Arrays.asList(11)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_03_egypt1b, Arrays.asList(12, 13, 67)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_03_egypt1c, Arrays.asList(14, 15, -3)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_03_egypt1d, Arrays.asList(68)));
                break;
            case 4:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_04_egypt2a, Arrays.asList(16)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_04_egypt2b, Arrays.asList(17, 18, -4)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_04_egypt2c, Arrays.asList(69, 19)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_04_egypt2d, Arrays.asList(20, 70)));
                break;
            case 5:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_05_kozepkor1a, Arrays.asList(21)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_05_kozepkor1b, Arrays.asList(22, 23, -5)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_05_kozepkor1c, Arrays.asList(72, 24)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_05_kozepkor1d, Arrays.asList(25, 73)));
                break;
            case 6:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_06_kozepkor2a, Arrays.asList(26, 27)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_06_kozepkor2b, Arrays.asList(28, 74)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_06_kozepkor2c, Arrays.asList(29, 30)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_06_kozepkor2d, Arrays.asList(-6, 75)));
                break;
            case 7:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_07_western1a, Arrays.asList(31, 32)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_07_western1b, Arrays.asList(33, 76)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_07_western1c, Arrays.asList(34, 35, -7)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_07_western1d, Arrays.asList(77)));
                break;
            case 8:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_08_western2a, Arrays.asList(36)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_08_western2b, Arrays.asList(37, 38)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_08_western2c, Arrays.asList(40, 78, 39)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_08_western2d, Arrays.asList(-8, 79)));
                break;
            case 9:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_09_jelen1a, Arrays.asList(41)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_09_jelen1b, Arrays.asList(42, 43)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_09_jelen1c, Arrays.asList(82, -9, 44)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_09_jelen1d, Arrays.asList(83, 45)));
                break;
            case 10:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_10_jelen2a, Arrays.asList(46, 47)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_10_jelen2b, Arrays.asList(48, 84)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_10_jelen2c, Arrays.asList(49, 50, -10)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_10_jelen2d, Arrays.asList(85)));
                break;
            case 11:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_11_jovo1a, Arrays.asList(51, 52)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_11_jovo1b, Arrays.asList(53, 80)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_11_jovo1c, Arrays.asList(54, -11)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_11_jovo1d, Arrays.asList(55, 81)));
                break;
            case 12:
                adapter.add(new IslandFallbackVM(R.drawable.butitott_12_jovo2a, Arrays.asList(56, 57)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_12_jovo2b, Arrays.asList(58, 86)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_12_jovo2c, Arrays.asList(59, -12)));
                adapter.add(new IslandFallbackVM(R.drawable.butitott_12_jovo2d, Arrays.asList(60, 87)));
                break;
        }

        // For each thematic the server returned, the table entry with the same id gets that
        // thematic and is added to every page whose key list contains the id; ids missing from the
        // table are skipped. Example: on island 3, thematic 13 maps to the entry at (340, 241) and
        // is added to page index 1, whose list is 12, 13, 67.
        for (ThematicDTO thematicDTO : islandDTO.getThematics()) {
            IslandFallbackIndicatorVM indicator = indicators.get(thematicDTO.getId());
            if (indicator != null) {
                indicator.setThematic(thematicDTO);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    List<Integer> thematicIds = adapter.getItem(i).getThematicIds();
                    if (thematicIds.contains(thematicDTO.getId())) {
                        // Indicators are added in the server's thematic order, not in the order of
                        // the page's key list. Child 0 of a page's indicator container is
                        // therefore the first of its thematics as returned.
                        adapter.getItem(i).addIndicator(indicator);
                    }
                }
            }
        }

        // Level-up monsters are keyed by the negated island id
        IslandFallbackIndicatorVM levelUpMonster = indicators.get(-islandDTO.getId());
        // Island 0 gets no monster, since -0 is 0 and the table has no key 0. For island 5, key -5
        // is on page index 1 (22, 23, -5). The monster is added after that page's thematic
        // indicators, whether or not any thematic matches it.
        if (levelUpMonster != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                List<Integer> thematicIds = adapter.getItem(i).getThematicIds();
                if (thematicIds.contains(-islandDTO.getId())) {
                    adapter.getItem(i).addIndicator(levelUpMonster);
                }
            }
        }

        recyclerView.setAdapter(adapter);

        // Five cached offscreen views are more than the four pages any island adds, so pages
        // scrolled out of view keep their views instead of being rebound.
        recyclerView.setItemViewCacheSize(5);

        // Only onFling acts; every other callback returns false. The detector therefore reports a
        // touch as handled only when a downward fling opens the daily lesson list, which leaves
        // horizontal paging to the RecyclerView.
        gestureScanner = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Stays false unless the daily lesson list is opened.
                boolean result = false;
                // Catches failures such as a missing first event or a host that is not
                // IslandFallbackActivity; the stack trace is printed and false is returned.
                try {
                    // A positive diffY means the finger ended lower than it started. Example: a
                    // start y of 200 and an end y of 400 give diffY 200, which is above 150 and
                    // positive, so the list opens. An end y of 300 gives 100, and nothing happens.
                    // Upward flings are ignored, and diffX is computed but never compared.
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffY) > SWIPE_MIN_DISTANCE) {
                        if (diffY > 0) {
                            result = true;
                            ((IslandFallbackActivity) getActivity()).showDailyLessonList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        // Returning the detector's result keeps ordinary drags flowing to the RecyclerView, since
        // the result is true only when onFling opened the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event);
            }
        });


        // The Number17 tutorial view is built with the recycler. updateCoords is called on each
        // scroll while that step is showing, so its highlight follows the list.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (number17TutorialView != null) {
                    number17TutorialView.updateCoords();
                }
            }
        });

        // Skipped entirely once the fragment is detached from its activity.
        if (getIslandActivity() != null) {
            // hideXLoading runs this callback after the loading animation has finished. Only then
            // is the tutorial step drawn over the laid-out pages and the HUD marked as loaded.
            getIslandActivity().hideXLoading(new PulseLoadingView.DoneCallback() {
                @Override
                public void onDone() {
                    if (getIslandActivity() != null && getIslandActivity().getTutorialManager() != null) {
                        // Puts the user back to ISLAND_1_3 when five conditions hold: the first
                        // flow is over, the saved state is at or past ISLAND_1_3, the island is
                        // not island 0, the island tutorial is not marked complete, and the
                        // too-easy notification setting is 0. tutorial() then draws that step. If
                        // any condition fails, the state stays as saved.
                        if (getIslandActivity().getTutorialManager().isOverFirstTutorialFlow()
                                && getIslandActivity().getTutorialManager().getCurrentState().getValue() >= TutorialManager.State.ISLAND_1_3.getValue()
                                && mapId != 0
                                && !app.getSettings().IsIslandTutorialCompleted()) {
                            if (app.getSettings().getTooEasyNotification() == 0) {
                                getIslandActivity().getTutorialManager().setCurrentState(TutorialManager.State.ISLAND_1_3);
                            }
                        }
                    }

                    // Runs on every island load, so the step matching the manager's state is drawn
                    // again after each fetch.
                    tutorial();

                    if (!isTutorial && getIslandActivity() != null) {
                        getIslandActivity().getHud().setIsLoadingEnded(true);
                        getIslandActivity().getHud().showGreenBackground();
                    }
                }
            });

            // Outside the tutorial, the HUD's next show is disabled while the daily lesson
            // fragment is visible and enabled otherwise. The HUD is then bound with the user's
            // coins and this island's stars, daily lesson count and id, and the activity's
            // notification is shown. During the tutorial the HUD is cleared instead.
            if (!isTutorial) {
                if (getIslandActivity().getDailyLessonFragment().isVisibleNow()) {
                    getIslandActivity().getHud().disableNextShow();
                } else {
                    getIslandActivity().getHud().enableNextShow();
                }
                getIslandActivity().getHud().bind(new HudVM(app.getUser().getVirtualCash(), islandDTO.getCurrentStars(), islandDTO.getMaxStars(), islandDTO.getDailyLessonCount(), true, islandDTO.getId(), HudType.MenuHud), getIslandActivity(), app.getUser().isLoginRecommending());
                getIslandActivity().showNotification();
            } else {
                getIslandActivity().getHud().clear();
            }

            // The motivational task appears only after the first flow is over and only while the
            // daily lesson list is hidden.
            if (getIslandActivity().getTutorialManager().isOverFirstTutorialFlow() && !getIslandActivity().getDailyLessonFragment().isVisibleNow()) {
                getIslandActivity().getHud().showMotivationalTask();
            }

            // Routes an open key held on the activity to its screen. Each branch resets the key to
            // 0 after starting that screen, so a later showIsland, such as the refetch on resume,
            // does not open it again. The lesson branch needs a non-zero lesson id and clears it
            // too. The practice branch starts an exercise for getMapId, which by now returns this
            // island's id.
            if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_SHOP_KEY) {
                getIslandActivity().setOpenKey(0);
                ShopActivity_.intent(getIslandActivity()).start();
                getIslandActivity().overridePendingTransition(R.anim.shop_in_enter, R.anim.shop_out_enter);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_INVITE_KEY) {
                ContactListActivity_.intent(getIslandActivity()).showProfileIsAllowed(true).start();
                getIslandActivity().setOpenKey(0);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_LESSON_KEY && getIslandActivity().getLessonId() != 0) {
                ContentStartActivity_.intent(getActivity()).lessonId(getIslandActivity().getLessonId()).start();
                getIslandActivity().setOpenKey(0);
                getIslandActivity().setLessonId(0);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_PROFILE_KEY) {
                NewProfileActivity_.intent(getIslandActivity()).start();
                getIslandActivity().setOpenKey(0);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_EXPRESSION_LEARNER_KEY) {
                ExpressionLearnerActivity_.intent(getIslandActivity()).start();
                getIslandActivity().setOpenKey(0);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_FREE_SHOP_ITEMS_KEY) {
                ShopFreeItemsActivity_.intent(getIslandActivity()).start();
                getIslandActivity().setOpenKey(0);
            } else if (getIslandActivity().getOpenKey() == SplashActivity.OPEN_START_PRACTICE_KEY) {
                ContentActivity_.intent(getIslandActivity()).lessonType(LessonType.EXERCISE).id(getMapId()).start();
                getIslandActivity().setOpenKey(0);
                getIslandActivity().setLessonId(0);
            }

        }

        // The gift is offered only to a user who exists, has finished the tutorial, has a non-null
        // getAbInfo and has an active gift; giftCoinCollected hides it again.
        if (app.getUser() != null && app.getUser().isTutorialSuccess()) {
            if (app.getUser().getAbInfo() != null) {
                if (app.getUser().isGiftActive()) {
                    getIslandActivity().showGift(app.getUser().getAbInfo());
                }
            }
        }
    }

    /**
     * Returns the id of the stored island rather than the mapId argument. It needs islandDTO to be
     * set, from the fragment arguments or by showIsland, or it throws.
     */
    public int getMapId() {
        return islandDTO.getId();
    }

    /**
     * Registers for bus events while resumed. Unless the return comes from the HUD info button, it
     * resets the HUD's loading flags and shows the loading view; showIsland's callback hides that
     * view again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ServiceBus.register(this);

        boolean isMenuLoad = true;
        // The info flag is used up here, so the next resume shows loading again. isMenuLoad stays
        // true, which blocks the refetch below.
        if (getIslandActivity().getHud().isInfoClicked()) {
            getIslandActivity().getHud().setInfoClicked(false);
        } else {
            getIslandActivity().getHud().setIsLoadingEnded(false);
            getIslandActivity().getHud().setIsMotivationalFragmentBinded(false);
            getIslandActivity().showXLoading();
            isMenuLoad = false;
        }

        if (getIslandActivity().tutorialManager != null) {
            getIslandActivity().tutorialManager.reInit();
        }

        // A refetch needs a prior pause and a resume that did not come from the info button.
        // isResume is cleared right after, so one pause causes at most one refetch. In the info
        // case isResume stays true, so the next non-info resume refetches.
        if (isResume && recyclerView != null && !isMenuLoad) {
            fetchIsland(mapId);
            isResume = false;
        }

        getIslandActivity().getUserRating().hideRating();
    }

    /**
     * Unregisters so that bus events stop while paused, and marks that the next onResume follows a
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        ServiceBus.unregister(this);
        isResume = true;
    }

    /**
     * Advances the manager by one state and redraws, so a step's tap handler moves straight on to
     * the next step's view.
     */
    private void nextTutorial() {
        getIslandActivity().getTutorialManager().next();
        tutorial();
    }

    /**
     * Ends the flow locally before any server call. It marks the manager done, hides the rating
     * view, drops the HUD open callback that ISLAND_1_3 may have set, and removes the tutorial
     * layer with animation. For a registered user, completion is then sent to the server; an
     * unregistered user is sent straight to login.
     */
    private void skipTutorial() {
        getIslandActivity().getTutorialManager().done();
        getIslandActivity().getUserRating().hideRating(true);
        getIslandActivity().getHud().setTutorialOpenCallback(null);
        getIslandActivity().removeTutorialLayerAnimated();
        if (app.getUser() != null && app.getUser().isRegistered()) {
            ((IslandFallbackActivity) getIslandActivity()).webServerService.updateTutorialComplete(new Callback<ProfileDTO>() {
                @Override
                public void success(ProfileDTO user, Response response) {
                    // The returned user replaces the stored one. The activity, not this fragment,
                    // then refetches, using the app's current island rather than mapId.
                    app.setUser(user.getUser());
                    ((IslandFallbackActivity) getActivity()).fetchIsland(app.getCurrentIsland());
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed completion request also leads to the login screen.
                    getIslandActivity().showLogin(true);
                }
            });
        } else {
            getIslandActivity().showLogin(true);
        }
    }

    /**
     * Draws the view for the manager's current state onto the activity's tutorial layer. Each
     * step's tap handler either calls nextTutorial to draw the next state at once, or advances the
     * manager and removes the layer, leaving the next state to a later call such as the one after
     * a refetch. Runs on the UI thread because it reads view positions, and does nothing once the
     * fragment is detached.
     */
    @UiThread
    public void tutorial() {
        if (getIslandActivity() != null) {
            Log.d("CURRENT TUTORIAL", getIslandActivity().getTutorialManager().getCurrentState().toString());
            switch (getIslandActivity().getTutorialManager().getCurrentState()) {
                case ISLAND_0_1:
                    // Only island 0's first page has the target indicator, so on any other island
                    // this state draws nothing.
                    if (islandDTO.getId() == 0) {
                        int[] location = new int[2];
                        getIslandActivity().getHud().hideProfIconContainer();
                        // Takes the first indicator on page 0 (key 61 on island 0) and centres a
                        // circle on it. The radius is half the indicator's measured height, and
                        // the centre is its top-left screen position shifted by that radius on
                        // both axes. Example: a top-left of (200, 300) and a height of 80 give a
                        // radius of 40 and a centre of (240, 340).
                        View indicatorView = ((IslandFallbackIndicatorView) ((IslandFallbackItemView) recyclerView.findViewHolderForPosition(0).itemView).getIndicatorContainer().getChildAt(0)).getChildAt(0);
                        indicatorView.getLocationOnScreen(location);
                        int radius = indicatorView.getMeasuredHeight() / 2;
                        getIslandActivity().getUserRating().showRating();
                        getIslandActivity().getUserRating().bind(UserRatingView.RatingType.KATE);
                        getIslandActivity().getTutorialLayer().addTutorialView(Number2TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity()).setRadius(radius).setPoint(location[0] + radius, location[1] + radius)), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nextTutorial();
                            }
                        });
                        // Each step from ISLAND_0_1 to ISLAND_0_9 adds this same skip button,
                        // wired to skipTutorial.
                        getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skipTutorial();
                            }
                        });
                    }
                    break;
                // Unlike ISLAND_0_1 there is no island check. It makes the first indicator on page
                // 0 visible before measuring it, then spotlights it with the same radius and
                // centre rule.
                case ISLAND_0_4:
                    ((IslandFallbackIndicatorView) ((IslandFallbackItemView)(recyclerView.findViewHolderForPosition(0).itemView)).getIndicatorContainer().getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                    int [] location = new int[2];
                    View view = ((IslandFallbackIndicatorView) ((IslandFallbackItemView)(recyclerView.findViewHolderForPosition(0).itemView)).getIndicatorContainer().getChildAt(0)).getChildAt(0);
                    view.getLocationOnScreen(location);
                    int radius = view.getMeasuredHeight()/2;
                    getIslandActivity().getUserRating().showRating();
                    getIslandActivity().getUserRating().bind(UserRatingView.RatingType.KATE);
                    getIslandActivity().getTutorialLayer().addTutorialView(Number5TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity()).setRadius(radius).setPoint(location[0]+radius, location[1]+radius)), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap advances the manager, clicks the real indicator to open what
                            // it leads to, and removes the layer without redrawing. The flag set
                            // afterwards is cleared again when ISLAND_0_5 is drawn.
                            getIslandActivity().getTutorialManager().next();
                            ((IslandFallbackIndicatorView) ((IslandFallbackItemView)(recyclerView.findViewHolderForPosition(0).itemView)).getIndicatorContainer().getChildAt(0)).getChildAt(0).performClick();
                            getIslandActivity().removeTutorialLayer();
                            isTutorialOnResume = true;
                        }
                    });
                    getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipTutorial();
                        }
                    });
                    break;
                case ISLAND_0_5:
                    if (islandDTO.getId() == 0)
                    {
                        // The Number17 view is kept in the field for the scroll listener, and
                        // tutorial clicks on the activity are turned off while it shows.
                        isTutorialOnResume = false;
                        number17TutorialView = Number17TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity()), recyclerView);
                        getIslandActivity().getTutorialLayer().addTutorialView(number17TutorialView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nextTutorial();
                                number17TutorialView = null;
                            }
                        });
                        getIslandActivity().getUserRating().showRating();
                        getIslandActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                        getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                skipTutorial();
                            }
                        });
                        getIslandActivity().setTutorialClickable(false);
                    }
                    break;
                case ISLAND_0_6:
                    // Lets the tutorial layer pass touches through and turns list scrolling on, so
                    // the user can page through the island during this step.
                    getIslandActivity().getTutorialLayer().setHandleTouch(true);
                    recyclerView.setScrollingEnabled(true);
                    getIslandActivity().getUserRating().showRating();
                    getIslandActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                    getIslandActivity().getTutorialLayer().addTutorialView(Number18TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity())), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextTutorial();
                        }
                    });
                    getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipTutorial();
                        }
                    });
                    break;
                case ISLAND_0_7:
                    getIslandActivity().getTutorialLayer().addTutorialView(Number19TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity())), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextTutorial();
                        }
                    });
                    getIslandActivity().getUserRating().showRating();
                    getIslandActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                    getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipTutorial();
                        }
                    });
                    break;
                case ISLAND_0_8:
                    getIslandActivity().getTutorialLayer().addTutorialView(Number20TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity())), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextTutorial();
                        }
                    });
                    getIslandActivity().getUserRating().showRating();
                    getIslandActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                    getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipTutorial();
                        }
                    });
                    break;
                case ISLAND_0_9:
                    int [] location9 = new int[2];
                    // Position 3 is the fourth page of island 0, whose only listed id is 62, so
                    // child 0 is that indicator. When that page has no laid-out view yet, the list
                    // is scrolled to it and this step runs again after that layout pass.
                    RecyclerView.ViewHolder holder9 = recyclerView.findViewHolderForPosition(3);
                    if (holder9 == null) {
                        if (adapter != null && adapter.getItemCount() > 3) {
                            recyclerView.scrollToPosition(3);
                            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    XActivity.removeOnGlobalLayoutListener(recyclerView, this);
                                    if (recyclerView.findViewHolderForPosition(3) != null) {
                                        tutorial();
                                    }
                                }
                            });
                        }
                        break;
                    }
                    // Same spotlight rule as ISLAND_0_1, applied to the first indicator on page 3,
                    // which is also made visible.
                    View view9 = ((IslandFallbackIndicatorView) ((IslandFallbackItemView)(holder9.itemView)).getIndicatorContainer().getChildAt(0)).getChildAt(0);
                    view9.getLocationOnScreen(location9);
                    int radius9 = view9.getMeasuredHeight()/2;
                    view9.setVisibility(View.VISIBLE);
                    getIslandActivity().getUserRating().showRating();
                    getIslandActivity().getUserRating().bind(UserRatingView.RatingType.ANDREA);
                    getIslandActivity().getTutorialLayer().addTutorialView(Number21TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity()).setRadius(radius9).setPoint(location9[0]+radius9, location9[1]+radius9)), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Advances the manager, clicks the page 3 indicator, then removes the
                            // layer and the rating view; the next state is drawn by a later
                            // tutorial call.
                            getIslandActivity().getTutorialManager().next();
                            ((IslandFallbackIndicatorView) ((IslandFallbackItemView)(recyclerView.findViewHolderForPosition(3).itemView)).getIndicatorContainer().getChildAt(0)).getChildAt(0).performClick();
                            getIslandActivity().removeTutorialLayer();
                            getIslandActivity().getUserRating().hideRating();
                        }
                    });
                    getIslandActivity().getTutorialLayer().addTutorialSkipButton(TutorialSkipButtonView_.build(getIslandActivity()), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            skipTutorial();
                        }
                    });
                    break;
                // Begins the part after the first flow. It ends the activity's tutorial, turns
                // tutorial clicks back on and shows a Number26 view whose tap moves on to
                // ISLAND_1_2.
                case ISLAND_1_1:
                    ((XActivity) getActivity()).endTutorial(null);
                    getIslandActivity().getHud().hideProfIconContainer();
                    getIslandActivity().getHud().showMotivationalBubbleAfterTutorial();
                    getIslandActivity().setTutorialClickable(true);
                    getIslandActivity().getTutorialLayer().addTutorialView(Number26TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity())), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nextTutorial();
                        }
                    });
                    break;
                // The tap calls nextTutorial, which draws ISLAND_1_3. That step adds no view, only
                // a HUD callback, so removing the layer afterwards still leaves the callback in
                // place.
                case ISLAND_1_2:
                    Number27TutorialView number27TutorialView = Number27TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity()));
                    getIslandActivity().getTutorialLayer().addTutorialView(number27TutorialView, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getIslandActivity().getHud().showMotivationalBubble();
                            nextTutorial();
                            getIslandActivity().removeTutorialLayer();
                        }
                    });
                    break;
                // Nothing is drawn until the HUD menu opens. runOnUiThread makes sure the view is
                // added on the UI thread whichever thread calls onOpen. The tap records the menu
                // tutorial as complete, so this callback is not set again on later loads, then
                // clears the callback and removes the layer. If the menu tutorial is already
                // complete, this state draws nothing.
                case ISLAND_1_3:
                    if (!app.getSettings().isTutorialMenuCompleted()) {
                        getIslandActivity().getHud().setTutorialOpenCallback(new GameHudFragment.StateChangeListener() {
                            @Override
                            public void onOpen() {
                                getIslandActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getIslandActivity().getTutorialLayer().addTutorialView(Number28TutorialView_.build(new BaseTutorialView.Builder(getIslandActivity())), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getIslandActivity().getTutorialManager().next();
                                                app.getSettings().setTutorialMenuCompleted();
                                                getIslandActivity().getHud().setTutorialOpenCallback(null);
                                                getIslandActivity().removeTutorialLayer();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                    }
                    break;
                // Any other state draws nothing; if a tutorial layer is still present, it stops
                // taking clicks.
                default:
                    if (getIslandActivity().isHaveTutorialLayer())
                        getIslandActivity().setTutorialClickable(false);
                    break;
            }
        }
    }

    /**
     * Casts the host; returns null once the fragment is detached, which is why several callbacks
     * check it.
     */
    public IslandFallbackActivity getIslandActivity() {
       return (IslandFallbackActivity)getActivity();
    }

    /**
     * Detaches the touch and scroll listeners set in showIsland, so the gesture detector and the
     * Number17 coordinate updates stop receiving events.
     */
    public void clear(){
        recyclerView.setOnTouchListener(null);
        recyclerView.setOnScrollListener(null);
    }

    /**
     * Bus handler, called only while registered between onResume and onPause. It keeps the last
     * MONSTER_2 thematic of the island, since a later match replaces an earlier one, and shows the
     * monster lesson if one exists. The event's contents are not read.
     */
    @Subscribe
    public void startLessonEvent(StartLessonEvent event) {
        ThematicDTO monsterThematic = null;

        for (ThematicDTO thematic: islandDTO.getThematics()) {
            if (thematic.getThematicType().equals(ThematicType.MONSTER_2)) {
                monsterThematic = thematic;
            }
        }
        if (monsterThematic != null)
            showMonsterLesson(monsterThematic);
    }

    /**
     * Bus handler that hides the gift and sets the HUD's coin count from the event.
     */
    @Subscribe
    public void giftCoinCollected (GiftCoinCollectedEvent event) {
        getIslandActivity().hideGift();
        getIslandActivity().getHud().updateCoins(event.getVirtualCash());
    }

    /**
     * Opens the activity's map view; the thematic argument is not read.
     */
    public void showMonsterLesson(ThematicDTO monsterThematic) {
        getIslandActivity().showMap();
    }

    /**
     * Does nothing before an island is loaded. It opens the grammar list for this island when
     * isGrammar is set, or starts a thematic otherwise.
     */
    public void indicatorPulseAnim(boolean isGrammar) {
        if (islandDTO != null) {
            if (!isGrammar) {
                for (ThematicDTO thematic : islandDTO.getThematics()) {
                    // Picks the first LESSON thematic, in server order, with fewer solved lessons
                    // than total. Example: with counts 5 of 5 and then 2 of 5, the second is
                    // started. If none qualifies, the last thematic in the list is started and may
                    // be routed to the monster lesson. At least one thematic must exist, or
                    // get(size - 1) throws.
                    if (thematic.getThematicType().equals(ThematicType.LESSON) && thematic.getSolvedLessonsCount() < thematic.getLessonsCount()) {
                        startThematic(thematic);
                        return;
                    }
                }
                startThematic(islandDTO.getThematics().get(islandDTO.getThematics().size() - 1));
            } else {
                startGrammar();
            }
        }
    }

    /**
     * LESSON thematics open the lesson list in thematic mode for that thematic's id; every other
     * type goes to showMonsterLesson.
     */
    private void startThematic(ThematicDTO thematic) {
        if (thematic.getThematicType().equals(ThematicType.LESSON)) {
            LessonListActivity_.intent(getContext()).mode(LessonListActivity.Mode.THEMATIC_LESSONS).id(thematic.getId()).start();
        } else {
            showMonsterLesson(thematic);
        }
    }

    /**
     * Opens the lesson list in grammar mode, passing the stored island's id as the level.
     */
    private void startGrammar() {
        LessonListActivity_.intent(getContext()).mode(LessonListActivity.Mode.GRAMMAR_LESSONS).level(islandDTO.getId()).start();
    }
}
