/*
 * Fragment that lists thirteen islands with availability taken from the server's map progression,
 * hosted by either GameActivity or IslandFallbackActivity. init hides the content, shows loading
 * and starts fetchIslands. When the fetch succeeds, initLevelList fills the adapter, scrolls, sets
 * the tutorial state and runs tutorial. Tapping an available island opens it in the host. Tapping
 * a locked one fetches its monster lesson and launches ContentActivity_, and when that result
 * returns the islands are fetched again. hide clears the tutorial overlay and blocks further
 * overlays from this instance.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.application.xeropan.adapters.LevelRecyclerAdapter;
import com.application.xeropan.adapters.LevelRecyclerAdapter_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fallback.models.MapFallbackItemVM;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.MapIslandDTO;
import com.application.xeropan.models.enums.ChosenLevel;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number40TutorialView_;
import com.application.xeropan.views.tutorial.Number41TutorialView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_level_list)
public class LevelListFragment extends Fragment {

    /**
     * The list is static, so it is shared by every instance of this fragment. Each load mutates
     * the entries' availability and map island in place, so values from an earlier load persist
     * until overwritten. The ids 0 to 12 are added in order, so adapter position i always holds
     * island i.
     */
    private static List<MapFallbackItemVM> islands = new ArrayList<>();
    /**
     * Set only by hide and checked only in tutorial. No shown code clears it, so after hide this
     * instance never shows a tutorial overlay again.
     */
    private boolean hided = false;
    static {
        islands.add(new MapFallbackItemVM(0, R.drawable.sziget00));
        islands.add(new MapFallbackItemVM(1, R.drawable.sziget01));
        islands.add(new MapFallbackItemVM(2, R.drawable.sziget02));
        islands.add(new MapFallbackItemVM(3, R.drawable.sziget03));
        islands.add(new MapFallbackItemVM(4, R.drawable.sziget04));
        islands.add(new MapFallbackItemVM(5, R.drawable.sziget05));
        islands.add(new MapFallbackItemVM(6, R.drawable.sziget06));
        islands.add(new MapFallbackItemVM(7, R.drawable.sziget07));
        islands.add(new MapFallbackItemVM(8, R.drawable.sziget08));
        islands.add(new MapFallbackItemVM(9, R.drawable.sziget09));
        islands.add(new MapFallbackItemVM(10, R.drawable.sziget10));
        islands.add(new MapFallbackItemVM(11, R.drawable.sziget11));
        islands.add(new MapFallbackItemVM(12, R.drawable.sziget12));
    }

    @ViewById
    RecyclerView levelRecyclerView;
    LevelRecyclerAdapter adapter;
    @App
    CodeYardApplication app;
    MapDTO map;
    private RecyclerItemClickListener recyclerItemClickListener;
    TitleBar titleBar;
    @Bean
    public WebServerService webServerService;
    private SimplePopupHelper simplePopupHelper;
    @ViewById
    RelativeLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        // The title bar is a child fragment of this fragment's layout. Back goes through the
        // no-argument showIsland to return to the host's island view.
        titleBar = ((TitleBar) getChildFragmentManager().findFragmentById(R.id.titleBar));
        titleBar.init(getXActivity(), getResources().getString(R.string.LevelListActivity_titleBarText));
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIsland();
            }
        });
        // The content stays hidden and the loading overlay stays up until a successful fetch
        // reaches hideXLoading and initLevelList.
        root.setVisibility(View.GONE);
        getXActivity().showXLoading();
        fetchIslands();
        simplePopupHelper = new SimplePopupHelper();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getXActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        levelRecyclerView.setLayoutManager(layoutManager);
        adapter = LevelRecyclerAdapter_.getInstance_(getXActivity());
        levelRecyclerView.setAdapter(adapter);

        recyclerItemClickListener = new RecyclerItemClickListener(getXActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions do not map to an item, so they are ignored before any adapter
                // lookup.
                if (position < 0) {
                    return;
                }

                MapFallbackItemVM vm = adapter.getItem(position);
                // A locked island leads to its monster lesson. An available island opens directly,
                // and this path skips the registration check.
                if (!vm.isAvailable()) {
                    fetchMonster(vm.getIslandId());
                } else {
                    showIsland(position, false);
                }
            }

            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        });
        levelRecyclerView.addOnItemTouchListener(recyclerItemClickListener);
    }

    @Background
    void fetchIslands() {
        // Both callbacks check getXActivity for null, because the fragment may be detached by the
        // time the response arrives. The map is stored even when detached.
        webServerService.getIslandsProgression(new Callback<MapDTO>() {
            @Override
            public void success(MapDTO map, Response response) {
                LevelListFragment.this.map = map;
                if (getXActivity() != null) {
                    getXActivity().hideXLoading();
                    initLevelList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getXActivity() != null) {
                    getXActivity().getErrorHandler().failure(getActivity(), error, null);
                }
            }
        });
    }

    @Background
    public void fetchMonster(final int islandId) {
        // Loading stays visible through the request. showMonsterLesson hides it on success, and
        // the cancel action of the error dialog hides it on failure.
        getXActivity().showXLoading();
        webServerService.getMonsterLesson(islandId, new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO monsterLessonDTO, Response response) {
                // A null or invalid lesson is handled like a network error. The dialog shows the
                // lesson's own error message, or the generic error string when the lesson is null.
                // Retry calls fetchMonster again with the same island id, and cancel hides the
                // loading overlay.
                if (monsterLessonDTO == null || !monsterLessonDTO.isValid()) {
                    getXActivity().getErrorHandler().failure(getContext(), (monsterLessonDTO != null) ? monsterLessonDTO.getErrorMessage() : getResources().getString(R.string.error),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fetchMonster(islandId);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getXActivity().hideXLoading();
                                }
                            });
                    return;
                }
                showMonsterLesson(monsterLessonDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                // When detached, the failure is dropped without any dialog.
                if (getXActivity() == null) {
                    return;
                }
                getXActivity().getErrorHandler().failure(getContext(), error, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        fetchMonster(islandId);
                    }
                }, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        getXActivity().hideXLoading();
                    }
                });
            }
        });
    }

    private void showMonsterLesson(LessonDTO model) {
        // The lesson's level is recorded on the host before launching, in a way that depends on
        // the host type. Other host types record nothing.
        if (getXActivity() instanceof GameActivity) {
            ((GameActivity) getXActivity()).setSelectedLevel(model.getLevel());
        } else if (getXActivity() instanceof IslandFallbackActivity) {
            ((IslandFallbackActivity) getXActivity()).setComicbookId(model.getLevel());
        }
        getXActivity().hideXLoading();

        // The request code LEVELUP_MONSTER matches the check in onActivityResult, which reloads
        // the islands when that result arrives.
        ContentActivity_
            .intent(getActivity())
            .startFromContentStart(false)
            .lesson(model)
            .startForResult(GameActivity.LEVELUP_MONSTER);
    }

    /**
     * position is used as the island index. The registration check is requested only from the
     * tutorial click. When the user's registration status string is not "registered", the host's
     * login is shown instead of the island. Without the check, the island opens directly.
     */
    private void showIsland(int position, boolean needToCheckRegistration) {
        if (needToCheckRegistration) {
            if (app.getUser().getRegistrationStatus().equals("registered")) {
                if (getXActivity() instanceof GameActivity) {
                    ((GameActivity)getXActivity()).showIsland(position, false);
                } else if (getXActivity() instanceof IslandFallbackActivity) {
                    ((IslandFallbackActivity)getXActivity()).showIslandFragment(position);
                }
            } else {
                if (getXActivity() instanceof GameActivity) {
                    ((GameActivity)getXActivity()).showLogin();
                } else if (getXActivity() instanceof IslandFallbackActivity) {
                    ((IslandFallbackActivity)getXActivity()).showLogin();
                }
            }
        } else {
            if (getXActivity() instanceof GameActivity) {
                ((GameActivity)getXActivity()).showIsland(position, false);
            } else if (getXActivity() instanceof IslandFallbackActivity) {
                ((IslandFallbackActivity)getXActivity()).showIslandFragment(position);
            }
        }
    }

    /**
     * Returns the host to its island screen with no specific island selected, used by the title
     * bar's back action.
     */
    private void showIsland() {
        if (getXActivity() instanceof GameActivity) {
            ((GameActivity)getXActivity()).showIsland();
        } else if (getXActivity() instanceof IslandFallbackActivity) {
            ((IslandFallbackActivity)getXActivity()).showIslandFragment();
        }
    }

    /**
     * Each island's map entry is looked up by name built from its id, for example id 3 gives
     * "island_3". During the tutorial every island is marked available whatever the server says.
     * The island entry is attached either way.
     */
    private void initLevelList() {
        root.setVisibility(View.VISIBLE);
        root.setBackgroundColor(getResources().getColor(R.color.white));
        adapter.clear();
        for (MapFallbackItemVM vm : islands) {
            MapIslandDTO mapIslandDTO = map.findMapIsland("island_" + vm.getIslandId());
            if (!isInTutorialState()) {
                vm.setIsAvailable(mapIslandDTO.isAvailable());
            } else {
                vm.setIsAvailable(true);
            }
            vm.setMapIsland(mapIslandDTO);
            adapter.add(vm);
        }
        adapter.notifyDataSetChanged();
        levelRecyclerView.setVisibility(View.VISIBLE);

        // Because position equals island id, the current island's id works directly as a scroll
        // target. For example, current island 5 scrolls to the sixth row. During the tutorial the
        // row is the chosen level's number instead.
        if (!isInTutorialState()) {
            levelRecyclerView.scrollToPosition(map.getCurrentIsland().getId());
        } else {
            levelRecyclerView.scrollToPosition(getChosenLevel());
        }

        // The state is set as follows: while the tutorial flow is still running, the first
        // level-list step; once the flow has ended, the level-jump step only if that tutorial is
        // not yet completed in settings; otherwise the state is left unchanged. tutorial then acts
        // on whichever state results.
        if (!getXActivity().getTutorialManager().isTutorialFlowEnd()) {
            getXActivity().tutorialManager.setCurrentState(TutorialManager.State.LEVEL_LIST_1);
        } else {
            if (getXActivity().getTutorialManager().isTutorialFlowEnd()
                    && !app.getSettings().isLevelJumpTutorialCompleted()) {
                getXActivity().tutorialManager.setCurrentState(TutorialManager.State.LEVEL_LIST_2);
            }
        }
        tutorial();
    }

    /**
     * A missing setting defaults to BEGINNER. Enum.valueOf needs the stored string to match a
     * ChosenLevel constant name exactly, otherwise it throws IllegalArgumentException. The enum's
     * level number then serves as an island position.
     */
    private int getChosenLevel() {
        String sLevel = app.getSettings().getChosenLevel();
        String chosenLevelName = sLevel == null ? ChosenLevel.BEGINNER.name() : sLevel;
        return ChosenLevel.valueOf(chosenLevelName).getLevel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading the map rebuilds the list and re-runs the tutorial step after the monster
        // lesson returns.
        if (requestCode == GameActivity.LEVELUP_MONSTER) {
            Log.d("activityResult", "activityResult NOW");
            fetchIslands();
        }
    }

    /**
     * Returns null when the fragment is detached. A host that is not an XActivity fails with
     * ClassCastException.
     */
    public XActivity getXActivity() {
        return (XActivity) getActivity();
    }

    protected boolean isInTutorialState() {
        return !getXActivity().getTutorialManager().isTutorialFlowEnd();
    }

    /**
     * Only the two level-list states add an overlay. Any other state adds nothing, and nothing is
     * added at all after hide.
     */
    protected void tutorial() {
        if (hided) return;

        switch (getXActivity().getTutorialManager().getCurrentState()) {
            case LEVEL_LIST_1:
                // The highlight x is 40% of the display width, so a 1080 px display gives 432. The
                // y value comes from a dimension resource.
                int x = (int) (((WindowManager) getActivity().getSystemService(getContext().WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.4f);
                int y = (int) getResources().getDimension(R.dimen.tutorial_flow_lesson_list_item_container);
                getXActivity().getTutorialLayer().addTutorialView(Number40TutorialView_
                    .build(new BaseTutorialView.Builder(getActivity())
                                .setPoint(x, y)
                                .addRadiusPadding(getResources().getDimension(R.dimen.gap_normal))),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((XActivity)getActivity()).showXLoading();
                        getXActivity().getTutorialManager().next();
                        getXActivity().getTutorialLayer().removeViews();
                        getXActivity().removeTutorialLayer();
                        showIsland(getChosenLevel(), true);
                    }
                });
                break;
            case LEVEL_LIST_2:
                getXActivity().getTutorialLayer().addTutorialView(Number41TutorialView_
                    .build(new BaseTutorialView.Builder(getActivity())),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getXActivity().getTutorialManager().next();
                        getXActivity().getTutorialLayer().removeViews();
                        getXActivity().removeTutorialLayer();
                        // Completion is saved in local settings first, then sent to the server as
                        // the string "true", so on the next load the LEVEL_LIST_2 step is not set
                        // again.
                        app.getSettings().setLevelJumpTutorialCompleted(true);
                        getXActivity().setOption("tutorial_level_jump_completed", String.valueOf(true));
                    }
                });
                break;
        }
    }

    /**
     * Clears the overlay and sets the flag only while attached. Called when detached, it does
     * nothing, and the flag stays false.
     */
    public void hide() {
        Log.d("TUTORIAL_LAYER", "hide");
        if (getXActivity() != null) {
            getXActivity().getTutorialLayer().removeViews();
            getXActivity().removeTutorialLayer();
            hided = true;
            Log.d("TUTORIAL_LAYER", "hide done");
        }
    }
}
