/*
 * Shows a list of lessons, either for one thematic unit (picked by the id extra) or for one
 * grammar level (picked by the level extra), as the Mode extra decides. init sets up the recycler,
 * adapter and touch listener, then starts a load. The load wraps a web service callback in a
 * jdeferred promise. Its done callback fills the adapter, counts unpaid items to decide whether
 * the buy-all button appears, and calls animateInScreen. The initialized flag is shared state:
 * onResume reloads only after a first load has finished, and animateInScreen plays the title bar
 * entrance once. When the fade-in ends, tutorial() reads the tutorial manager state and may add
 * overlays that start a lesson or close the screen, while a row tap shakes locked items, opens
 * overall lessons (buying them first if needed) or starts a normal lesson.
 */
package com.application.xeropan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.adapters.LessonRecyclerAdapter;
import com.application.xeropan.adapters.LessonRecyclerAdapter_;
import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.BuyButtonView;
import com.application.xeropan.views.LessonListItemView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.tutorial.BaseTutorialView;
import com.application.xeropan.views.tutorial.Number16TutorialView_;
import com.application.xeropan.views.tutorial.Number6_7TutorialView;
import com.application.xeropan.views.tutorial.Number6_7TutorialView_;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_lesson_list)
public class LessonListActivity extends XActivity {

    @ViewById
    TextView coinValue;
    @ViewById
    RelativeLayout root;
    @ViewById
    RecyclerView lessonsRecyclerView;
    @FragmentById
    TitleBar titleBar;

    @ViewById
    BuyButtonView buyAll;

    /**
     * init creates the adapter and onDestroy clears and nulls it. The click listener, the list
     * loaders, scrollToLastLesson and the LESSON_LIST_2 tutorial step all read items from it.
     */
    LessonRecyclerAdapter adapter;
    /**
     * The caller must supply this, since init and refreshUi call mode.equals without a null check.
     * THEMATIC_LESSONS loads by id, and any other value loads grammars by level.
     */
    @Extra
    Mode mode;

    /**
     * This is the thematic unit id passed to loadThematic, and it is read only in THEMATIC_LESSONS
     * mode.
     */
    @Extra
    int id;

    /**
     * This is the grammar level passed to loadGrammars, and it is read only when mode is not
     * THEMATIC_LESSONS.
     */
    @Extra
    int level;

    private SimplePopupHelper simplePopupHelper;
    private PaymentManager paymentManager;
    /**
     * The listener is kept in a field so onDestroy can remove the same instance from the recycler.
     */
    private RecyclerItemClickListener recyclerItemClickListener;

    /**
     * This stays false until the first animateInScreen call. Until then onResume skips its reload
     * and the title bar entrance has not yet played.
     */
    boolean initialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading layer is shown on every resume. The done callback of the list load hides it
        // again.
        showXLoading();
        tutorialManager.reInit();
        // On the first resume init has already started a load and initialized is still false, so
        // this check keeps the list from loading twice. Later resumes, for example after returning
        // from a lesson, reload so payment and progress states are current.
        if (root != null && initialized) {
            refreshUi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // root is null until views are bound, so the exit layer is only shown once the layout
        // exists.
        if (root != null) {
            showExitLayer();
        }
    }

    @AfterViews
    void init() {
        // The whole screen stays hidden behind the loading layer until a done callback sets root
        // visible.
        root.setVisibility(View.GONE);
        showXLoading();

        simplePopupHelper = new SimplePopupHelper();
        // The payment manager takes the titleBar fragment, so it is built here, after injection,
        // rather than at field declaration.
        paymentManager = new PaymentManager(app, webServerService, titleBar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lessonsRecyclerView.setLayoutManager(layoutManager);
        adapter = LessonRecyclerAdapter_.getInstance_(this);
        adapter.setMode(mode);
        lessonsRecyclerView.setAdapter(adapter);

        titleBar.hide();

        // Exactly one of the two loaders runs. Each loader fills the adapter and triggers the
        // entrance animation on its own.
        if (mode.equals(Mode.THEMATIC_LESSONS)) {
            initThematicList();
        } else {
            initGrammarList();
        }

        recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The touched position maps directly to an adapter item, because the recycler
                // shows the adapter without headers.
                LessonVM lesson = adapter.getItem(position);

                // Locked items do not navigate. The cast assumes every row view is a
                // LessonListItemView.
                if (lesson.getPaymentStatus().equals(PaymentStatus.LOCKED)) {
                    ((LessonListItemView) view).shake();
                } else {
                    // Both overall lesson types go through startOverallLesson, which handles
                    // buying them when they are not available. Every other type starts directly.
                    if (lesson.getLessonType().equals(LessonType.OVERALL_LESSON) || lesson.getLessonType().equals(LessonType.GRAMMAR_OVERALL_LESSON)) {
                        startOverallLesson(lesson);
                    } else {
                        startLesson(lesson.getId());
                    }
                }
            }

            @Override
            public void onItemTapped(View view, int position) {
            }

            @Override
            public void onItemReleased(View view, int position) {
            }
        });

        lessonsRecyclerView.addOnItemTouchListener(recyclerItemClickListener);
    }

    /**
     * The same mode dispatch as init. It is called from onResume after the first load and after a
     * successful buy-all purchase, so that statuses and the button refresh.
     */
    private void refreshUi() {
        if (mode.equals(Mode.THEMATIC_LESSONS)) {
            initThematicList();
        } else {
            initGrammarList();
        }
    }

    private void initThematicList() {
        // loadThematic never rejects; a network failure resolves with null. This done callback
        // therefore handles both outcomes, and null takes the error branch below.
        new DefaultDeferredManager().when(loadThematic(id)).then(new DoneCallback<ThematicDTO>() {
            @Override
            public void onDone(ThematicDTO result) {
                if (result != null && result.isValid()) {
                    AnalyticsManager_.getInstance_(LessonListActivity.this).trackScreen(AnalyticsManager.Screen.LESSON_LIST, result.getName());
                    root.setVisibility(View.VISIBLE);
                    root.setBackgroundColor(getResources().getColor(R.color.white));
                    // The list and the buy-all button are hidden before rebinding, so
                    // animateInScreen can fade the list in from alpha 0 and slide the button in.
                    lessonsRecyclerView.setVisibility(View.GONE);
                    buyAll.setVisibility(View.GONE);

                    titleBar.init(LessonListActivity.this, result.getName());

                    // Clearing first replaces the contents instead of appending. Without it a
                    // reload from onResume would duplicate every row.
                    adapter.clear();
                    adapter.addAll(result.getLessons());
                    adapter.notifyDataSetChanged();

                    boolean hasBuyAll = false;

                    // Only items of type LESSON that are not AVAILABLE are counted; overall
                    // lessons are ignored. Example: two locked lessons plus a locked overall
                    // lesson give a count of 2.
                    int notPurchasedLesson = 0;
                    for (LessonDTO lessonDTO : result.getLessons()) {
                        if (lessonDTO.getLessonType().equals(LessonType.LESSON) && !lessonDTO.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                            notPurchasedLesson += 1;
                        }
                    }

                    // The button needs pricing data, more than one item, and at least two unpaid
                    // lessons. With a count of 2 and pricing present it shows; with a single
                    // unpaid lesson it stays hidden, since buying everything would equal buying
                    // that one.
                    if (result.getPricing() != null && result.getLessons().size() > 1 && notPurchasedLesson > 1) {
                        buyAll.bind(0, getResources().getString(R.string.buyAllDiscountPercentage));

                        // This uses the tradable content id from the list's own pricing. The
                        // actual price is fetched fresh when the button is clicked.
                        initBuyAllButton(result.getPricing().getTradableContentId());
                        hasBuyAll = true;
                    } else {
                        buyAll.setVisibility(View.GONE);
                    }

                    // In thematic mode loading is hidden and the animation starts at once. The
                    // grammar loader instead waits for the hide animation's callback.
                    hideXLoading();
                    animateInScreen(hasBuyAll);
                } else {
                    // The error dialog takes two listeners. The first retries the whole thematic
                    // load and the second only hides the loading layer, leaving root hidden.
                    getErrorHandler().failure(LessonListActivity.this, getResources().getString(R.string.error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initThematicList();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideXLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the highest index whose status is AVAILABLE, or 0 if none is. Example: statuses
     * AVAILABLE, AVAILABLE, LOCKED, LOCKED give position 1, so the last open lesson is on screen.
     */
    private void scrollToLastLesson() {
        int lastPosition = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                lastPosition = i;
            }
        }
        lessonsRecyclerView.scrollToPosition(lastPosition);
    }

    @UiThread
    public void initBuyAllButton(final int tradableContentId) {
        buyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the price request is in flight, which blocks
                // repeated taps. Both outcomes of the request re-enable it.
                buyAll.disableButton();
                showXLoading(200, 0.5f);
                webServerService.getPricingForTradableContent(tradableContentId, new Callback<PricingDTO>() {
                    @Override
                    public void success(PricingDTO pricingDTO, Response response) {
                        showBuyAllPopup(pricingDTO);
                        buyAll.enableButton();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        getErrorHandler().failure(LessonListActivity.this, error, null);
                        buyAll.enableButton();
                        hideXLoading();
                    }
                });
            }
        });
    }

    @UiThread
    void showBuyAllPopup(final PricingDTO pricingDTO) {
        hideXLoading();

        simplePopupHelper.showPricingDialog(this, getString(R.string.buy_all), getString(R.string.yes), R.drawable.xc, pricingDTO.getPrice(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the purchase starts, so it cannot be confirmed twice
                // while payment runs.
                simplePopupHelper.closeDialogs();
                showXLoading(200, 0.5f);
                // The purchase uses the tradable content id from the freshly fetched pricing, not
                // the id captured when the button was set up.
                paymentManager.buy(LessonListActivity.this, pricingDTO.getTradableContentId(), new PaymentCallback<PurchaseDTO>() {

                    @Override
                    public void paymentFailure(PurchaseDTO container) {
                        hideXLoading();
                    }

                    @Override
                    public void success(PurchaseDTO purchaseDTO, Response response) {
                        // On a valid purchase the list reloads, and the reload hides the loading
                        // layer and rebinds the button if it still qualifies. Clearing the
                        // listener stops further buy-all taps in the meantime.
                        if (purchaseDTO != null && purchaseDTO.isValid()) {
                            refreshUi();
                            buyAll.setOnClickListener(null);
                        } else {
                            getErrorHandler().failure(LessonListActivity.this, new XErrorContainer(purchaseDTO.getErrors()));
                            hideXLoading();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        getErrorHandler().failure(LessonListActivity.this, error, null);
                        hideXLoading();
                    }
                });
            }
        });
    }

    /**
     * Mirrors initThematicList with three differences: the title is a fixed string, unpaid items
     * are counted by type GRAMMAR, and the entrance waits for the loading layer to finish hiding.
     */
    private void initGrammarList() {
        new DefaultDeferredManager().when(loadGrammars(level)).then(new DoneCallback<GrammarsDTO>() {
            @Override
            public void onDone(GrammarsDTO result) {
                if (result != null && result.isValid()) {
                    AnalyticsManager_.getInstance_(LessonListActivity.this).trackScreen(AnalyticsManager.Screen.GRAMMAR_LIST, result.getName());
                    root.setVisibility(View.VISIBLE);
                    root.setBackgroundColor(getResources().getColor(R.color.white));
                    lessonsRecyclerView.setVisibility(View.GONE);
                    buyAll.setVisibility(View.GONE);

                    titleBar.init(LessonListActivity.this, getResources().getString(R.string.grammarListTitle));

                    adapter.clear();
                    adapter.addAll(result.getLessons());
                    adapter.notifyDataSetChanged();

                    boolean hasBuyAll = false;

                    int notPurchasedGrammar = 0;
                    for (LessonDTO lessonDTO : result.getLessons()) {
                        // Only GRAMMAR items that are not AVAILABLE count toward the buy-all
                        // threshold of more than one.
                        if (lessonDTO.getLessonType().equals(LessonType.GRAMMAR) && !lessonDTO.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
                            notPurchasedGrammar += 1;
                        }
                    }

                    if (result.getPricing() != null && result.getLessons().size() > 1 && notPurchasedGrammar > 1) {
                        buyAll.bind(0, getResources().getString(R.string.buyAllDiscountPercentage));

                        initBuyAllButton(result.getPricing().getTradableContentId());
                        hasBuyAll = true;
                    } else {
                        buyAll.setVisibility(View.GONE);
                    }


                    // The flag is copied to a final local so the anonymous callback below can
                    // capture it.
                    final boolean isVisibleBuyAll = hasBuyAll;
                    hideXLoading(new PulseLoadingView.DoneCallback() {
                        @Override
                        public void onDone() {
                            animateInScreen(isVisibleBuyAll);
                        }
                    });

                } else {
                    getErrorHandler().failure(LessonListActivity.this, getResources().getString(R.string.error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initGrammarList();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideXLoading();
                        }
                    });
                }
            }
        });
    }

    @UiThread
    public void animateInScreen(final boolean isVisibleBuyAll) {
        if (!initialized) {
            titleBar.animateIn();
            initialized = true;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(ObjectAnimator.ofFloat(lessonsRecyclerView, "alpha", 0, 1));
        if (isVisibleBuyAll) {
            // The button starts 1000 pixels below its resting place and slides up to translationY
            // 0.
            animatorSet.play(ObjectAnimator.ofFloat(buyAll, "translationY", 1000, 0));
        }

        // In any of the three lesson-list tutorial states, a user who has not finished the
        // tutorial gets a touch-handling tutorial layer, so the list cannot be tapped during the
        // animation.
        if (getTutorialManager().getCurrentState() == TutorialManager.State.LESSON_LIST_1
                || getTutorialManager().getCurrentState() == TutorialManager.State.LESSON_LIST_2
                || getTutorialManager().getCurrentState() == TutorialManager.State.LESSON_LIST_3) {
            if (!app.getUser().isTutorialSuccess()) {
                getTutorialLayer().setHandleTouch(true);
            }
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set at animation start with alpha reset to 0, so the list does not
                // flash at full opacity before the first frame.
                lessonsRecyclerView.setVisibility(View.VISIBLE);
                lessonsRecyclerView.setAlpha(0);

                if (isVisibleBuyAll) {
                    buyAll.setVisibility(View.VISIBLE);
                }

                getTutorialLayer();


                // Scrolling happens while the list is still transparent, so the user first sees it
                // near the last available lesson.
                scrollToLastLesson();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tutorial starts after the animation ends, or after it is cancelled, so the
                // flow goes on either way.
                getTutorialManager().init();
                tutorial();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getTutorialManager().init();
                tutorial();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.setInterpolator(new DecelerateInterpolator());
        // All animators in the set share this 50 millisecond duration, which makes the entrance
        // near instant.
        animatorSet.setDuration(50);
        animatorSet.start();
    }

    /**
     * Turns the callback call into a promise for DefaultDeferredManager. A failure resolves with
     * null instead of rejecting, so one done callback handles both success and error.
     */
    private Promise loadThematic(final int thematicId) {
        final org.jdeferred.impl.DeferredObject<ThematicDTO, Void, Void> deferred = new org.jdeferred.impl.DeferredObject<ThematicDTO, Void, Void>();
        webServerService.getThematic(thematicId, new Callback<ThematicDTO>() {
            @Override
            public void success(ThematicDTO thematicDTO, Response response) {
                deferred.resolve(thematicDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.resolve(null);
            }
        });
        return deferred.promise();
    }

    /**
     * Same pattern as loadThematic for the grammar list of one level. A failure resolves with
     * null.
     */
    private Promise loadGrammars(final int level) {
        final org.jdeferred.impl.DeferredObject<GrammarsDTO, Void, Void> deferred = new org.jdeferred.impl.DeferredObject<>();
        webServerService.getGrammarsForLevel(level, new Callback<GrammarsDTO>() {
            @Override
            public void success(GrammarsDTO grammarsDTO, Response response) {
                deferred.resolve(grammarsDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.resolve(null);
            }
        });
        return deferred.promise();
    }

    /**
     * This holds the overlay built for LESSON_LIST_1. It is rebuilt each time that state is shown.
     */
    Number6_7TutorialView number6_7TutorialView;

    /**
     * Advances the tutorial state and runs tutorial() at once, so the next step's overlay replaces
     * the current one.
     */
    private void nextTutorial() {
        getTutorialManager().next();
        tutorial();
    }

    @UiThread
    void tutorial() {
        Log.d("CURRENT TUTORIAL", getTutorialManager().getCurrentState().toString());
        switch (getTutorialManager().getCurrentState()) {
            case LESSON_LIST_1:

                // The overlay is anchored on the first visible row when the recycler has laid out
                // children. Otherwise it falls back to the whole recycler.
                if (lessonsRecyclerView.getChildAt(0) != null) {
                    number6_7TutorialView = Number6_7TutorialView_.build(new BaseTutorialView.Builder(this)
                            .setView(lessonsRecyclerView.getChildAt(0)));
                } else {
                    number6_7TutorialView = Number6_7TutorialView_.build(new BaseTutorialView.Builder(this)
                            .setView(lessonsRecyclerView));
                }

                getTutorialLayer().setHandleTouch(true);

                getTutorialLayer().addTutorialView(number6_7TutorialView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextTutorial();
                    }
                });
                break;
            case LESSON_LIST_2:

                // No view is added at this step. When the layer is hidden, the state advances, the
                // first item's lesson starts, and the tutorial views are removed.
                getTutorialLayer().setHideCallback(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getTutorialManager().next();
                        startLesson(adapter.getItem(0).getId());
                        getTutorialLayer().removeViews();
                    }
                });
                break;
            case LESSON_LIST_3:
                // Highlights the title bar's back button with normal gap padding around the
                // highlight radius. A tap advances the state, removes the layer and closes this
                // screen.
                getTutorialLayer().addTutorialView(Number16TutorialView_.build(new BaseTutorialView.Builder(this)
                        .setView(titleBar.getBackButton())
                        .addRadiusPadding(getResources().getDimension(R.dimen.gap_normal))), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getTutorialManager().next();
                        removeTutorialLayer();
                        finish();
                    }
                });
                break;
            default:
                if (isHaveTutorialLayer()) {
                    // Making the layer unclickable before removing it stops a stale overlay from
                    // catching touches outside the tutorial.
                    setTutorialClickable(false);
                    removeTutorialLayer();
                }
                break;
        }
    }

    private void startLesson(int id) {
        // ContentStartActivity opens for result with request code 12341. Coming back triggers
        // onResume, which reloads the list.
        ContentStartActivity_.intent(this).lessonId(id).startForResult(12341);
    }

    /**
     * Available overall lessons open right away. Others need three chained requests: fetch the
     * lesson, buy its tradable content, then open ContentActivity with the same type and id.
     */
    private void startOverallLesson(final LessonVM lessonVM) {
        if (lessonVM.getPaymentStatus().equals(PaymentStatus.AVAILABLE)) {
            ContentActivity_.intent(this)
                    .lessonType(lessonVM.getLessonType())
                    .id(lessonVM.getId())
                    .start();
        } else {
            // Load the lesson, buy it by its tradable content id, then start ContentActivity
            webServerService.getLesson(lessonVM.getId(), new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lessonDTO, Response response) {
                    if (lessonDTO != null && lessonDTO.isValid()) {
                        // The tradable content id comes from the fetched lesson's pricing, not
                        // from the list item. Any successful response to the buy request opens the
                        // lesson.
                        webServerService.buyTradableContent(lessonDTO.getPricing().getTradableContentId(), new Callback<PurchaseDTO>() {
                            @Override
                            public void success(PurchaseDTO purchaseDTO, Response response) {
                                ContentActivity_.intent(LessonListActivity.this)
                                        .lessonType(lessonVM.getLessonType())
                                        .id(lessonVM.getId()).start();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                getErrorHandler().failure(LessonListActivity.this, error, null);
                            }
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    getErrorHandler().failure(LessonListActivity.this, error, null);

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null && lessonsRecyclerView != null) {
            lessonsRecyclerView.setAdapter(null);
            lessonsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
            recyclerItemClickListener = null;
            adapter.clear();
            adapter = null;
        }

        buyAll.setOnClickListener(null);

        super.onDestroy();
    }

    /**
     * Set through the mode extra. THEMATIC_LESSONS lists the lessons of one thematic unit and
     * GRAMMAR_LESSONS lists the grammar of one level.
     */
    public enum Mode {
        THEMATIC_LESSONS,
        GRAMMAR_LESSONS
    }

}
