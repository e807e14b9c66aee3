/*
 * Shows one expression category. On every resume it fetches the category, and notifyUi fills the
 * title, counters, stat view, two-ring progress and expression list, then reveals the root that
 * init hid. Further pages load through fetchPage when the scroll view reports its bottom, and
 * addItems appends them to the adapter. The RecyclerView sits inside a scroll view with nested
 * scrolling off, so setListViewHeightBasedOnChildren sets its height from the running expressions
 * list, which onResume clears. Tapping the progress centre requests a test lesson and opens
 * ContentActivity_ for a result.
 */
package com.application.xeropan;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.adapters.ExpressionRecyclerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.CounterAnimator;
import com.application.xeropan.presentation.DividerItemDecoration;
import com.application.xeropan.utils.ExpressionPopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.CircleProgressTrackerView;
import com.application.xeropan.views.ExpressionLearnerStatView;
import com.application.xeropan.views.ExpressionListItemView_;
import com.application.xeropan.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_expression_learner_detail)
public class ExpressionLearnerDetailActivity extends XActivity {

    /**
     * Request code passed to startForResult when the test lesson is opened.
     */
    private static final int RESOLVE_LESSON = 2000;
    ExpressionRecyclerAdapter adapter;

    @ViewById
    TextView categoryTitle;
    @Extra
    ExpressionCategoryDTO expressionCategory;
    @ViewById
    TextView expressionCounter;
    @ViewById
    ExpressionLearnerStatView expressionLearnerStat;
    @ViewById
    ObservableScrollView scroller;
    @ViewById
    TextView expressionMaxCounter;
    @ViewById
    RecyclerView expressionsRecyclerView;
    @FragmentById
    TitleBar titleBar;
    @ViewById
    LinearLayout root;
    @Bean
    ExpressionPopupHelper popupHelper;
    @ViewById
    CircleProgressTrackerView progress;

    /**
     * Ensures the layout manager and divider are set once per activity instance, although notifyUi
     * runs again on every resume; a second addItemDecoration would stack another divider.
     */
    private boolean isInited = false;
    /**
     * Every expression loaded since the last onResume. It is used only to count letter headers
     * when sizing the list.
     */
    private List<ExpressionDTO> expressions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showXLoading();
        // Cleared before refetching because notifyUi rebuilds the adapter from the first page;
        // without this, earlier items would be counted twice in the height.
        expressions.clear();
        fetchData();
    }

    @AfterViews
    void init() {
        // Stays hidden until a valid response reaches notifyUi, so half-filled views are never
        // visible.
        root.setVisibility(View.GONE);
        // Reads the expressionCategory extra, so the caller has to supply it when starting this
        // activity.
        titleBar.init(this, UiUtils.getDrawableResName(this, expressionCategory.getIcon()));
    }

    @Background
    void fetchData() {
        // Both callbacks go to @UiThread methods, so the result is handled on the main thread
        // whichever thread the callback runs on.
        webServerService.getExpressionCategory(expressionCategory.getId(), new Callback<ExpressionCategoryDTO>() {
            @Override
            public void success(ExpressionCategoryDTO expressionCategoryToShow, Response response) {
                notifyUi(expressionCategoryToShow);
            }

            @Override
            public void failure(RetrofitError headError) {
                handleError(headError);
            }
        });
    }


    /**
     * Only the first call configures the list; later calls do nothing.
     */
    public void initRecyclerView() {
        if (!isInited) {
            isInited = true;
            LinearLayoutManager verticalManager = new LinearLayoutManager(this);
            verticalManager.setOrientation(LinearLayoutManager.VERTICAL);
            expressionsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            expressionsRecyclerView.setLayoutManager(verticalManager);
            expressionsRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    @UiThread
    void notifyUi(ExpressionCategoryDTO expressionCategoryToShow) {

        // The title bar animation and hiding the loader happen for an invalid response as well. An
        // invalid response goes to the error handler and the root stays hidden.
        titleBar.animateIn();

        hideXLoading();

        if (!expressionCategoryToShow.isValid()) {
            getErrorHandler().failure(ExpressionLearnerDetailActivity.this, new XErrorContainer(expressionCategoryToShow.getErrors()));
        } else {
            categoryTitle.setText(expressionCategoryToShow.getName());
            int activeWordCount = expressionCategoryToShow.getActiveCount();
            int passiveWordCount = expressionCategoryToShow.getPassiveCount();
            // The vocabulary level comes from the current user, not from the category.
            int level = app.getUser().getSkillPoint().getVocabulary().getLevel();
            expressionLearnerStat.setup(level, activeWordCount, passiveWordCount);

            int expressionCount = expressionCategoryToShow.getExpressionsCount();
            CounterAnimator currentCounterAnimator = new CounterAnimator(expressionCounter, expressionCount);
            expressionCounter.startAnimation(currentCounterAnimator);
            CounterAnimator maxCounterAnimator = new CounterAnimator(expressionMaxCounter, expressionCategoryToShow.getAllExpressionsCount());
            expressionMaxCounter.startAnimation(maxCounterAnimator);

            // setup progress
            progress.setInnerProgress((int) Math.round(((double) passiveWordCount / (double) expressionCount * 100)));
            progress.setOuterProgress((int) Math.round(((double) activeWordCount / (double) expressionCount * 100)));
            progress.setCentralClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showXLoading();
                    // Shows the loader first; startRandomExpressionLerner's failure branch and
                    // showExpressionLearner's launch are what follow.
                    startRandomExpressionLerner();
                }
            });

            // setup expressions
            initRecyclerView();
            if (expressionCategoryToShow != null) {
                // Replaces the extra with the fetched category, so fetchPage and
                // startRandomExpressionLerner use its id from now on.
                expressionCategory = expressionCategoryToShow;
                // A new adapter is built on every resume; its addNewItems override sends page
                // requests to fetchPage.
                adapter = new ExpressionRecyclerAdapter(this) {
                    @Override
                    public void addNewItems(int page) {
                        fetchPage(page);
                    }
                };
                adapter.addAll(expressionCategoryToShow.getExpressions());
                adapter.notifyDataSetChanged();

                expressionsRecyclerView.setAdapter(adapter);
                // Appends the first page to expressions and sizes the list for it.
                setListViewHeightBasedOnChildren(expressionsRecyclerView, expressionCategoryToShow.getExpressions());
            }
            scroller.setOnBottomReachedListener(new ObservableScrollView.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    // Asks the adapter that is current at that moment for more data, so paging
                    // follows the latest adapter.
                    adapter.fetchNewData();
                }
            });

            root.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void handleError(RetrofitError headError) {
        hideXLoading();
        getErrorHandler().failure(ExpressionLearnerDetailActivity.this, headError, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button repeats the whole category fetch.
                fetchData();
            }
        });
    }


    @Background
    public void fetchPage(int page) {
        // page is captured by the callbacks, so a retry requests the same page again.
        webServerService.getExpressionCategoryInfiniteScroll(expressionCategory.getId(), page, new Callback<ExpressionCategoryDTO>() {
            @Override
            public void success(ExpressionCategoryDTO expressions, Response response) {
                try {
                    // If addItems throws, the trace is printed and the in-progress flag is
                    // cleared, so paging can be requested again.
                    addItems(expressions);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (adapter != null) {
                        adapter.setNewDataInProgress(false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Clears the flag so a later bottom-reached event can ask again. The retry sets it
                // back to true before refetching.
                if (adapter != null) {
                    adapter.setNewDataInProgress(false);
                }
                getErrorHandler().failure(ExpressionLearnerDetailActivity.this, error, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null) {
                            adapter.setNewDataInProgress(true);
                            fetchPage(page);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing at all, including leaving the in-progress flag unchanged, when the response,
     * the list or the adapter is null.
     */
    public void addItems(ExpressionCategoryDTO addItems) throws Exception {
        if (addItems != null && expressionsRecyclerView != null && adapter != null) {
            if (addItems.isValid()) {
                // A non-null, non-empty next link means more pages remain; otherwise the adapter
                // is told there are no new items.
                if (addItems.getNext() != null && !addItems.getNext().equals("")) {
                    adapter.setIsNewItems(true);
                } else {
                    adapter.setIsNewItems(false);
                }
                if (addItems.getExpressions() != null) {
                    adapter.addAll(addItems.getExpressions());
                    adapter.notifyItem();
                }
            }
            // The height is recalculated from the running expressions list, after appending this
            // page's items to it.
            if (addItems.getExpressions() != null) {
                setListViewHeightBasedOnChildren(expressionsRecyclerView, addItems.getExpressions());
            }
            adapter.setNewDataInProgress(false);
        }

    }

    @Background
    void startRandomExpressionLerner() {
        // On success the lesson goes to the UI-thread showExpressionLearner. On failure the loader
        // is hidden and a retry repeats this request.
        webServerService.getExpressionTest(expressionCategory.getId(), new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lesson, Response response) {
                showExpressionLearner(lesson);
            }

            @Override
            public void failure(RetrofitError headError) {
                hideXLoading();
                getErrorHandler().failure(ExpressionLearnerDetailActivity.this, headError, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRandomExpressionLerner();
                    }
                });
            }
        });
    }

    @UiThread
    void showExpressionLearner(LessonDTO lesson) {
        // Clears the audio player list before the lesson starts or the error is shown.
        audioManager.clearPlayerList();
        if (lesson.isValid()) {
            // The lesson and the current category go as extras; the result returns under
            // RESOLVE_LESSON.
            ContentActivity_
                    .intent(ExpressionLearnerDetailActivity.this)
                    .lesson(lesson)
                    .expressionCategory(expressionCategory)
                    .startForResult(RESOLVE_LESSON);
        } else {
            getErrorHandler().failure(ExpressionLearnerDetailActivity.this, new XErrorContainer(lesson.getErrors()));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners and the adapter from the views so the views no longer hold this
        // activity's callbacks; each step is skipped when its view is null.
        if (onItemTouchListener != null && expressionsRecyclerView != null) {
            expressionsRecyclerView.removeOnItemTouchListener(onItemTouchListener);
            onItemTouchListener = null;
        }
        if (scroller != null) {
            scroller.setOnBottomReachedListener(null);
        }
        if (expressionsRecyclerView != null) {
            expressionsRecyclerView.setAdapter(null);
            adapter = null;
        }
        if (progress != null) {
            progress.setCentralClickListener(null);
        }
    }

    RecyclerView.OnItemTouchListener onItemTouchListener;

    // Sizes the list to fit all items, counting one header per new initial letter.
    private void setListViewHeightBasedOnChildren(RecyclerView recyclerView, List<ExpressionDTO> data) {
        // items counts header rows. It adds one for each adjacent pair whose first letters differ,
        // ignoring case, plus one when the first two expressions share a first letter of "a". For
        // example, apple, ant, bear, cat give 1 at i=0 for the "a" rule, then 2 for a→b and 3 for
        // b→c, so items = 3.
        int items = 0;
        expressions.addAll(data);
        for (int i = 0; i < expressions.size() - 1; i++) {
            String letter = expressions.get(i).getExpression().substring(0, 1).toLowerCase();
            if (!letter.equals(expressions.get(i + 1).getExpression().substring(0, 1).toLowerCase())) {
                items++;
            } else if (letter.substring(0, 1).toLowerCase().equals("a") && i == 0) {
                items++;
            }
        }
        ExpressionListItemView_.build(ExpressionLearnerDetailActivity.this).measure(0, 0);
        // h is the intrinsic height of the theme's listDivider drawable.
        TypedArray a = this.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        int h = a.getDrawable(0).getIntrinsicHeight();
        a.recycle();

        int height = (int) getResources().getDimension(R.dimen.ExpressionListItemView_height);
        int heightHeader = (int) getResources().getDimension(R.dimen.ExpressionListHeaderItemView_height);
        int count = recyclerView.getAdapter().getItemCount();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Total height = item rows + dividers + header rows + one large gap, with dimensions
        // truncated to int pixels. For example, count 7, items 3, row 60, divider 1, header 30 and
        // gap 32 give 60·4 + 1·5 + 3·30 + 32 = 367.
        params.height = height * (count - items) + (h * (count - 2)) + items * heightHeader + (int) getResources().getDimension(R.dimen.gap_x_large);
        recyclerView.setLayoutParams(params);
    }

}
