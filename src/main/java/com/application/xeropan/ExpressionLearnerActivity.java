/*
 * Shows the user's expression-learning progress and a grid of expression categories, and lets them
 * open or buy a category, buy every category at once, or start a random expression test. Views are
 * wired in init with the content root hidden. Each onResume shows the loading layer and calls
 * fetchData on a background thread, which hands the server reply to notifyUi on the UI thread.
 * notifyUi binds pricing, stats, counters, the progress ring and the grid, then hides the loading
 * layer and may scroll, pulse icons or start the tutorial. The flags needToRefresh and
 * needToShowExitLayer tie onActivityResult, onResume and onPause together around the info overlay.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.adapters.ExpressionCategoryRecyclerAdapter;
import com.application.xeropan.adapters.ExpressionCategoryRecyclerAdapter_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.CounterAnimator;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.BuyButtonView;
import com.application.xeropan.views.CircleProgressTrackerView;
import com.application.xeropan.views.ExpressionCategoryListItemView;
import com.application.xeropan.views.ExpressionLearnerStatView;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number29TutorialView_;
import com.application.xeropan.views.tutorial.Number30TutorialView_;
import com.application.xeropan.views.tutorial.Number31TutorialView_;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_expression_learner)
public class ExpressionLearnerActivity extends XActivity {

    /**
     * Request codes for child activities; onActivityResult reacts only to INFO_DIALOG.
     */
    private static final int RESOLVE_LESSON = 2000;
    private static final int INFO_DIALOG = 2001;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    LinearLayout root;

    @ViewById
    LinearLayout contentRoot;


    @ViewById
    ObservableScrollView scroller;

    @ViewById
    ImageView info;

    @ViewById
    LinearLayout infoContainer;

    @ViewById
    ExpressionLearnerStatView expressionLearnerStat;

    @ViewById
    TextView expressionCounter;

    @ViewById
    TextView expressionMaxCounter;

    @ViewById
    CircleProgressTrackerView progress;

    @ViewById
    RecyclerView categoryRecyclerView;

    @ViewById
    BuyButtonView buyAll;

    /**
     * When true, the view scrolls to the bottom of the scroller once the first load's loading
     * layer has finished hiding.
     */
    @Extra
    boolean scrollToCategories = false;

    /**
     * When true, every category icon pulses shortly after the loading layer hides.
     */
    @Extra
    boolean pulseCategoryIcons = false;

    /**
     * Replaced by a new instance on every notifyUi call, so each refresh starts from an empty
     * adapter.
     */
    ExpressionCategoryRecyclerAdapter adapter;

    private SimplePopupHelper simplePopupHelper;

    /**
     * True means the next onResume refetches. Returning from the info overlay clears it in
     * onActivityResult, which runs before onResume; that onResume then skips the fetch and sets it
     * back, so only one resume is skipped.
     */
    private boolean needToRefresh = true;
    /**
     * onPause shows the exit layer unless this is false, and always resets it to true, so only the
     * single pause caused by opening the info overlay skips it.
     */
    private boolean needToShowExitLayer = true; // only for top bar info pressed

    private RecyclerItemClickListener categoryRecyclerViewClickListener;
    /**
     * Created in init with the title bar, and shared by single-category and buy-all purchases.
     */
    private PaymentManager paymentManager;

    @AfterViews
    void init() {

        simplePopupHelper = new SimplePopupHelper();

        paymentManager = new PaymentManager(app, webServerService, titleBar);


        titleBar.init(this, getString(R.string.expressionLearnerTitle));
        // Stays hidden until notifyUi has data to show.
        root.setVisibility(View.GONE);

        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the overlay starts, because starting it pauses this activity and
                // onPause checks the flag.
                needToShowExitLayer = false;
                // The level passed is the user's active plus passive expression count; the result
                // arrives under INFO_DIALOG so the refetch is skipped on return.
                OverlayActivity_.intent(ExpressionLearnerActivity.this)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .messageCode(2)
                        .level(app.getUser().getActiveExpressionsCount() + app.getUser().getPassiveExpressionsCount())
                        .startForResult(INFO_DIALOG);

                AnalyticsManager_.getInstance_(ExpressionLearnerActivity.this).trackEvent(AnalyticsManager.CTAEvent.EXPRESSION_LEARNER_INFO);
            }
        });

        categoryRecyclerViewClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemTapped(View v, int position) {

            }

            @Override
            public void onItemReleased(View v, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {

                // The instanceof check also rules out a null view, so the model is read only from
                // category item views.
                if (view != null && view instanceof ExpressionCategoryListItemView) {
                    final ExpressionCategoryListItemView categoryView = (ExpressionCategoryListItemView) view;

                    // Available categories open their detail screen directly. Any other status
                    // goes to a purchase, with a confirmation dialog only once the user has passed
                    // the tutorial; otherwise the purchase starts at once.
                    if (categoryView.getModel().getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                        ExpressionLearnerDetailActivity_.intent(ExpressionLearnerActivity.this).expressionCategory(categoryView.getModel()).start();

                    } else {
                        if(app.getUser().isTutorialSuccess()) {
                            simplePopupHelper.showWordInfoDialog(ExpressionLearnerActivity.this, getString(R.string.expressionLearnerCategoryBuyConfirm), getString(R.string.expressionLearnerYes), R.drawable.xc, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    simplePopupHelper.closeDialogs();
                                    buyCategory(categoryView);
                                }
                            });
                        }
                        else
                        {
                            buyCategory(categoryView);
                        }
                    }
                }
            }
        });

        // The grid is sized to its full content height later, so the outer scroll view does all
        // the scrolling.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.addOnItemTouchListener(categoryRecyclerViewClickListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @UiThread
    void swipeDownToCategories() {
        // Scrolls the outer scroll view to its very bottom.
        scroller.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Buys one category by its tradable content id. The loading layer shown here is hidden on a
     * payment failure or network failure. On success the detail activity opens without a hide
     * here; onDestroy hides the loading layer too.
     */
    private void buyCategory(final ExpressionCategoryListItemView categoryView) {

        showXLoading(200, 0.5f);
        paymentManager.buy(this, categoryView.getModel().getPricing().getTradableContentId(), new PaymentCallback<PurchaseDTO>() {
            @Override
            public void paymentFailure(PurchaseDTO data) {
                hideXLoading();
            }

            @Override
            public void success(PurchaseDTO purchaseDTO, Response response) {

                ExpressionLearnerDetailActivity_.intent(ExpressionLearnerActivity.this).expressionCategory(categoryView.getModel()).start();

            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ExpressionLearnerActivity.this, error, null);
                hideXLoading();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation always fetches, because needToRefresh starts true.
        if (this.needToRefresh) {
            showXLoading(200, 0.5f);
            fetchData();
        } else {
            this.needToRefresh = true;
        }

    }

    /**
     * Runs on a background thread. Retrofit's callback hands success to notifyUi, which runs on
     * the UI thread. A failure shows the error handler with a retry action.
     */
    @Background
    void fetchData() {

        webServerService.getExpressionCategories(new Callback<ExpressionLearnerDTO>() {
            @Override
            public void success(final ExpressionLearnerDTO expressionLearnerDTO, Response response) {

                notifyUi(expressionLearnerDTO);

            }

            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ExpressionLearnerActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFetchOnUI();
                    }
                });
            }

        });
    }

    /**
     * Retry entry point for the error dialog; fetchData itself still runs in the background.
     */
    @UiThread
    public void startFetchOnUI() {
        fetchData();
    }

    @UiThread
    void notifyUi(final ExpressionLearnerDTO expressionLearnerDTO) {

        root.setVisibility(View.VISIBLE);

        // The buy-all button is bound only when pricing exists and its price is above zero. Bottom
        // padding of one button height is then reserved under the content; otherwise the padding
        // is removed and the button hidden.
        if (expressionLearnerDTO.getPricing() != null && expressionLearnerDTO.getPricing().getPrice() > 0 ) {
            contentRoot.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.button_height));

            buyAll.bind(expressionLearnerDTO.getPricing().getPrice(), getResources().getString(R.string.buyAllExpressionDiscountPercentage));

            buyAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    simplePopupHelper.showWordInfoDialog(ExpressionLearnerActivity.this, getString(R.string.buy_all), getString(R.string.yes), R.drawable.xc, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            simplePopupHelper.closeDialogs();

                            showXLoading(200, 0.5f);
                            // The closure captures this load's DTO, so the purchase uses the
                            // content id from the data that built the button.
                            paymentManager.buy(ExpressionLearnerActivity.this, expressionLearnerDTO.getPricing().getTradableContentId(), new PaymentCallback<PurchaseDTO>() {
                                @Override
                                public void paymentFailure(PurchaseDTO data) {
                                    hideXLoading();
                                }

                                @Override
                                public void success(PurchaseDTO purchaseDTO, Response response) {

                                    // A valid purchase refetches so categories show their new
                                    // payment status, and the loading layer stays up until that
                                    // notifyUi hides it. An invalid purchase shows its server
                                    // errors, and a null one only hides loading.
                                    if (purchaseDTO != null) {
                                        if (purchaseDTO.isValid()) {
                                            fetchData();
                                        } else {
                                            hideXLoading();
                                            getErrorHandler().failure(ExpressionLearnerActivity.this, new XErrorContainer(purchaseDTO.getErrors()));
                                        }
                                    } else {
                                        hideXLoading();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    getErrorHandler().failure(ExpressionLearnerActivity.this, error, null);
                                    hideXLoading();
                                }
                            });
                        }
                    });

                }
            });

        }
        else
        {
            contentRoot.setPadding(0, 0, 0, 0);
            buyAll.setVisibility(View.GONE);
        }

        // The stats come from the user cached in the application, not from this response; only the
        // maximum count comes from the DTO.
        int level = app.getUser().getSkillPoint().getVocabulary().getLevel();
        int active = app.getUser().getActiveExpressionsCount();
        int passive = app.getUser().getPassiveExpressionsCount();

        expressionLearnerStat.setup(level, active, passive);


        CounterAnimator expressionCounterAnimator = new CounterAnimator(expressionCounter, active + passive);
        expressionCounter.startAnimation(expressionCounterAnimator);

        CounterAnimator expressionMaxCounterAnimator = new CounterAnimator(expressionMaxCounter, expressionLearnerDTO.getAllExpressionCount());
        expressionMaxCounter.startAnimation(expressionMaxCounterAnimator);

        // The cast makes this floating-point division: active 3, passive 1 gives 75.0, so the
        // outer ring is 75 and the inner 25. With both zero the result is NaN, Math.round gives 0,
        // and the rings become 0 and 100.
        double percent =  (double) active / (active+passive) * 100;
        progress.setOuterProgress((int) Math.round(percent));
        progress.setInnerProgress(100 - (int) Math.round(percent));

        // Tapping the ring's centre shows loading and requests a random expression test.
        progress.setCentralClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXLoading();
                startRandomExpressionLerner();
            }
        });

        // A fresh adapter and three-column grid manager are attached on every load.
        adapter = ExpressionCategoryRecyclerAdapter_.getInstance_(this);

        // set layoutManager
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(manager);
        categoryRecyclerView.setAdapter(adapter);


        // The grid is resized only when categories are present, after the adapter holds them,
        // because the height is derived from its item count.
        if (expressionLearnerDTO.getCategories() != null) {
            adapter.addAll(expressionLearnerDTO.getCategories());
            adapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(categoryRecyclerView, 3);
        }

        // These steps wait for the loading layer to finish hiding, so scrolling, pulsing and the
        // tutorial act on visible content.
        hideXLoading(new PulseLoadingView.DoneCallback() {
            @Override
            public void onDone() {
                if (scrollToCategories) {
                    swipeDownToCategories();
                }

                if(pulseCategoryIcons) {
                    // Delayed by 200 before pulsing, after the grid has been populated.
                    RunTask.statTask(200, new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            ExpressionLearnerActivity.this.pulseIcons();
                        }
                    });
                }

                // The tutorial restarts from its first step on every load until the settings
                // record it as completed.
                if(((CodeYardApplication) getApplication()).getSettings().IsExpressionTutorialCompleted() == false) {
                    tutorialManager.setCurrentState(TutorialManager.State.EXPRESSION_LEARNER_1);
                    tutorial();
                }
            }
        }, false);
    }

    /**
     * Runs in the background; success goes to showExpressionLearner and failure to handleError,
     * both on the UI thread.
     */
    @Background
    void startRandomExpressionLerner() {

        webServerService.getExpressionTest(new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lessonDTO, Response response) {
                showExpressionLearner(lessonDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    /**
     * Hides loading and offers a retry that repeats the random test request.
     */
    @UiThread
    void handleError(RetrofitError error) {
        hideXLoading();
        getErrorHandler().failure(ExpressionLearnerActivity.this, error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRandomExpressionLerner();
            }
        });
    }

    @UiThread
    void showExpressionLearner(LessonDTO lessonDTO) {

        hideXLoading();

        // A valid lesson opens the content activity for a result; an invalid one shows the errors
        // the lesson carries.
        if (lessonDTO.isValid()) {

            ContentActivity_.intent(this).lesson(lessonDTO).startForResult(RESOLVE_LESSON);
        } else {
            getErrorHandler().failure(ExpressionLearnerActivity.this, new XErrorContainer(lessonDTO.getErrors()));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INFO_DIALOG) {
            this.needToRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when the views were never injected.
        if (this.root != null) {
            if(needToShowExitLayer)
            {
                showExitLayer();
            }

        }

        needToShowExitLayer = true;

    }

    // Sizes the grid to its full content height, each row as tall as a third of the screen width
    private void setListViewHeightBasedOnChildren(RecyclerView recyclerView, int columns) {

        // Uses the default display's full width; each row's height is a third of it.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(this.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int width = display.getWidth();
        int selectedColumnWidth = width / 3;


        int columnHeight = 0;
        int allItemsCount = recyclerView.getAdapter().getItemCount();
        // Ceiling division: 7 items in 3 columns gives 2 rows plus 1 for the remainder, 3 rows. On
        // a 1080-wide display that is 3 × 360 = 1080. No items gives a height of 0.
        int rowCount = allItemsCount / columns;
        if (allItemsCount % columns > 0) {
            rowCount += 1;
        }
        columnHeight = rowCount;


        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height =  columnHeight * selectedColumnWidth;
        recyclerView.setLayoutParams(params);


    }

    /* TUTORIAL */

    public void nextTutorial() {
        // Advances the tutorial state and shows the view for the new state.
        tutorialManager.next();
        tutorial();
    }

    @UiThread
    void tutorial() {
        Log.d("CURRENT TUTORIAL", tutorialManager.getCurrentState().toString());
        // Each of the three steps highlights one view and advances when tapped. Any other state
        // only makes an existing tutorial layer non-clickable.
        switch (tutorialManager.getCurrentState()) {
            case EXPRESSION_LEARNER_1:
                // This step highlights the expression counter, with padding of gap_normal added to
                // its highlight radius.
                getTutorialLayer().addTutorialView(Number29TutorialView_.build(new BaseTutorialView.Builder(this)
                        .setView(expressionCounter)
                        .addRadiusPadding(getResources().getDimension(R.dimen.gap_normal))), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextTutorial();
                    }
                });
                break;
            case EXPRESSION_LEARNER_2:
                // This step highlights the stats view, with a negative padding offset from
                // gap_normal_negative on its radius.
                getTutorialLayer().addTutorialView(Number31TutorialView_.build(new BaseTutorialView.Builder(this)
                        .setView(expressionLearnerStat)
                        .addRadiusPadding(getResources().getDimensionPixelOffset(R.dimen.gap_normal_negative))), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextTutorial();
                    }
                });
                break;
            case EXPRESSION_LEARNER_3:
                // This last step highlights the progress ring with no extra radius padding; its
                // tap finishes the tutorial instead of advancing it.
                getTutorialLayer().addTutorialView(Number30TutorialView_.build(new BaseTutorialView.Builder(this)
                        .setView(progress)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((CodeYardApplication) getApplication()).getSettings().setExpressionTutorialCompleted(true);

                        // The local flag is set first, so a reload no longer restarts the
                        // tutorial. The server is then told, the tutorial layer cleared and a
                        // random test requested, whose reply hides this loading layer.
                        showXLoading(100, 0.5f);

                        setExpressionTutorialCompleted();

                        getTutorialLayer().clearDecorView();

                        startRandomExpressionLerner();
                    }
                });
                break;
            default:
                if(isHaveTutorialLayer())
                {
                    setTutorialClickable(false);
                }
                break;
        }
    }

    /**
     * Sends {"option": {"tutorial_expression_completed": "true"}} in the background. On success
     * the tutorial manager is marked done only if all four tutorial flags in settings are true. A
     * failure leaves the local flag set and does nothing more.
     */
    @Background
    public void setExpressionTutorialCompleted() {

        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put("tutorial_expression_completed", String.valueOf(true));

        HashMap<String, HashMap<String, String>> option = new HashMap<>();
        option.put("option", keyValue);

        webServerService.setOption(option, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                if (((CodeYardApplication) getApplication()).getSettings().isTutorialFlowEnd() == true
                        && ((CodeYardApplication) getApplication()).getSettings().IsProfileTutorialCompleted() == true
                        && ((CodeYardApplication) getApplication()).getSettings().IsExpressionTutorialCompleted() == true
                        && ((CodeYardApplication) getApplication()).getSettings().IsIslandTutorialCompleted() == true)
                {
                    tutorialManager.done();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Detaches every listener set in init and notifyUi and hides any loading layer still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        infoContainer.setOnClickListener(null);
        progress.clearCentralClickListener();
        categoryRecyclerView.removeOnItemTouchListener(categoryRecyclerViewClickListener);
        categoryRecyclerViewClickListener = null;
        buyAll.setOnClickListener(null);
        hideXLoading();
    }

    /**
     * Walks every adapter position and casts the bound holder's item view to a category item to
     * pulse its icon.
     */
    public void pulseIcons()
    {
        for (int i=0; i<adapter.getItemCount(); i++)
        {
            ExpressionCategoryListItemView v = (ExpressionCategoryListItemView) categoryRecyclerView.findViewHolderForAdapterPosition(i).itemView;
            v.pulseIcon();
        }
    }

}
