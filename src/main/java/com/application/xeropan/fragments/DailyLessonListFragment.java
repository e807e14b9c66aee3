/*
 * Loads the day's lessons on a background thread and shows them in a recycler list that slides in
 * over the island and back out. The server callbacks hand over to bindLessons and notifyError on
 * the UI thread. Those two methods keep the loaded list, the isLoaded flag and a pending show, so
 * that showAfterInit can open the list as soon as a load finishes. show() and hide() track the
 * wanted state in isVisibleNow rather than the view's own visibility.
 */
package com.application.xeropan.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.application.xeropan.ContentStartActivity_;
import com.application.xeropan.LessonListActivity;
import com.application.xeropan.R;
import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.adapters.LessonRecyclerAdapter_;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.views.LessonListItemView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The day's lessons, laid over the island. init() loads them from the server; show() and hide()
 * slide the list in and out. A lesson opens on its start screen for DAILY_LESSON_REQUEST; the host
 * hands that result back through onActivityResult and the list is loaded again.
 */
@EFragment(R.layout.fragment_daily_lesson_list)
public class DailyLessonListFragment extends Fragment {

    /**
     * Request code for the lesson's start screen; onActivityResult matches it and loads the list
     * again, so finished lessons show their new state.
     */
    public static final int DAILY_LESSON_REQUEST = 12341;

    /**
     * True where the island is not moved aside (the fallback home): the list is centred on the
     * screen instead of sitting at the top.
     */
    @FragmentArg
    boolean centerized;

    @Bean
    WebServerService webServerService;

    @ViewById
    LinearLayout root;

    @ViewById
    RecyclerView dailyLessonRecyclerView;

    /**
     * Set by initViews; fillAdapter does nothing while this is still null.
     */
    private LessonRecyclerAdapter adapter;
    /**
     * The last list the server returned; a reload replaces it as a whole.
     */
    private List<LessonDTO> lessons;
    private GameController controller;
    /**
     * The state asked for by the last show() or hide(), set at once and not when the animation
     * ends.
     */
    private boolean isVisibleNow = false;
    private boolean isLoaded = false;
    /**
     * Set by showAfterInit while no load has succeeded yet; a successful load clears it and shows
     * the list, and a failed one only clears it.
     */
    private boolean showOnLoad = false;

    @AfterViews
    void initViews() {
        root.setGravity(centerized ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        // The list starts gone; only show() makes it visible.
        root.setVisibility(View.GONE);

        adapter = LessonRecyclerAdapter_.getInstance_(getActivity());
        adapter.setMode(LessonListActivity.Mode.THEMATIC_LESSONS);
        dailyLessonRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dailyLessonRecyclerView.setAdapter(adapter);
        // Covers lessons that arrived before the views were made.
        fillAdapter();
        dailyLessonRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LessonVM lesson = adapter.getItem(position);
                // A locked lesson only shakes its row; the cast expects the adapter's rows to be
                // LessonListItemView.
                if (lesson.getPaymentStatus().equals(PaymentStatus.LOCKED)) {
                    ((LessonListItemView) view).shake();
                } else {
                    // Started from the host activity, so the result reaches the host first, and it
                    // must pass it on to onActivityResult here.
                    ContentStartActivity_.intent(getActivity()).lessonId(lesson.getId()).startForResult(DAILY_LESSON_REQUEST);
                }
            }

            @Override
            public void onItemTapped(View view, int position) {
            }

            @Override
            public void onItemReleased(View view, int position) {
            }
        }));
    }

    public void setController(GameController controller) {
        this.controller = controller;
    }

    /**
     * The close handle gives the island back through the controller, which hides this list.
     */
    @Click
    void close() {
        if (controller != null) {
            controller.hideDailyLessons();
        }
    }

    /**
     * Loads the day's lessons.
     */
    @Background
    public void init() {
        // Both outcomes are passed to @UiThread methods because they change the adapter and the
        // views.
        webServerService.getDailyLessons(new Callback<List<LessonDTO>>() {
            @Override
            public void success(List<LessonDTO> lessons, Response response) {
                bindLessons(lessons);
            }

            @Override
            public void failure(RetrofitError error) {
                notifyError(error);
            }
        });
    }

    @UiThread
    void bindLessons(List<LessonDTO> lessons) {
        this.lessons = lessons;
        // Stays true on later reloads, so from then on showAfterInit shows the list at once.
        isLoaded = true;
        fillAdapter();
        if (showOnLoad) {
            showOnLoad = false;
            show();
        }
    }

    /**
     * Lessons loaded before the views existed are put in the list once it is there.
     */
    private void fillAdapter() {
        if (adapter != null && lessons != null) {
            adapter.clear();
            adapter.addAll(lessons);
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread
    void notifyError(RetrofitError error) {
        // Dropping the pending show means a later successful reload, such as the one after a
        // lesson result, does not open the list by itself.
        showOnLoad = false;
        ((XActivity) getActivity()).getErrorHandler().failure(getActivity(), error, null);
    }

    /**
     * Shows the list once the lessons are there, loading them first if needed.
     */
    public void showAfterInit() {
        // The first call loads and shows; calls after a successful load only show.
        if (isLoaded) {
            show();
        } else {
            showOnLoad = true;
            init();
        }
    }

    @UiThread
    public void show() {
        // A show before the views exist is dropped and not queued; the visibility check keeps
        // repeated calls from restarting the animation.
        if (root == null || isVisibleNow) {
            return;
        }
        isVisibleNow = true;
        root.setVisibility(View.VISIBLE);
        root.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hud_show));
    }

    @UiThread
    public void hide() {
        // Hiding a list that is already hidden, or that has no views yet, does nothing.
        if (root == null || !isVisibleNow) {
            return;
        }
        isVisibleNow = false;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hud_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If show() was called while the hide animation ran, isVisibleNow is true again
                // and the list stays visible.
                if (!isVisibleNow) {
                    // a view that keeps its fill-after animation still takes touches while gone
                    root.clearAnimation();
                    root.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        root.startAnimation(animation);
    }

    public boolean isVisibleNow() {
        return isVisibleNow;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code passes through to the superclass only.
        if (requestCode == DAILY_LESSON_REQUEST) {
            init();
        }
    }
}
