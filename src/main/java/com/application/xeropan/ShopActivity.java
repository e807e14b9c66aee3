/*
 * Shows the shop list, runs store purchases, redeems coupons and settles store purchases that were
 * never consumed. Once the billing connection is ready, fetchShopItems asks the server for shop
 * items and the store for prices at the same time. When both answers arrive, it merges prices into
 * the items, appends a free-coins entry and hands the list to notifyUi, which also checks for
 * unfinished transactions. A tap goes from buyItem to the store flow (its result comes back
 * through onActivityResult), then to buyVirtualCurrency, which reports the purchase to the server,
 * updates the user and consumes the purchase. Unfinished purchases follow the same
 * report-then-consume path, but for all of them together.
 */
package com.application.xeropan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.application.xeropan.adapters.ShopRecyclerAdapter;
import com.application.xeropan.adapters.ShopRecyclerAdapter_;
import com.application.xeropan.billing.InAppBilling;
import com.application.xeropan.billing.tools.Callbacks.BillingCallback;
import com.application.xeropan.billing.tools.Callbacks.ConsumeCallbac;
import com.application.xeropan.billing.tools.Callbacks.PricesCallback;
import com.application.xeropan.billing.tools.Callbacks.SimpleCallback;
import com.application.xeropan.billing.tools.IabException;
import com.application.xeropan.billing.tools.IabResult;
import com.application.xeropan.billing.tools.Inventory;
import com.application.xeropan.billing.tools.Purchase;
import com.application.xeropan.billing.tools.SkuDetails;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.XError;
import com.application.xeropan.models.dto.IABPurchaseDTO;
import com.application.xeropan.models.dto.ShopItemDTO;
import com.application.xeropan.models.dto.ShopItemDTO.ShopItem;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.ErrorType;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.ShopListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.Promise;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_shop)
public class ShopActivity extends XActivity {

    @FragmentById TitleBar titleBar;
    /**
     * Hidden in init and shown only by notifyUi, so the list is not seen before prices are merged
     * or an error is shown.
     */
    @ViewById RelativeLayout root;

    @ViewById RecyclerView shopItemsRecyclerView;
    /**
     * When a tap ripple finishes, the coupon code input dialog opens.
     */
    @ViewById(R.id.ripple) RippleView couponRippleView;
    @ViewById LinearLayout couponButton;
    @ViewById TextView couponText;
    /**
     * notifyUi replaces this with a new instance on every successful load, so a reload never adds
     * entries to an old list.
     */
    protected ShopRecyclerAdapter adapter;
    /**
     * Built in initShopItemTouchListener before it is attached in init, and removed again in
     * onDestroy.
     */
    RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Created in init and shared by every purchase, price and inventory call; onActivityResult
     * reaches its helper, and onDestroy closes its connection.
     */
    InAppBilling iab;
    InputPopupHelper inputPopupHelper;
    SimplePopupHelper simplePopupHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are bound; notifyUi or the error paths hide the loader later.
        showXLoading();
    }

    @AfterViews
    void init() {

        AnalyticsManager_.getInstance_(this).trackScreen(AnalyticsManager.Screen.SHOP);
        userActionManager.sendUserAction(UserActionType.USER_ACTION_OPEN_SHOP, 1);
        inputPopupHelper = new InputPopupHelper();
        simplePopupHelper = new SimplePopupHelper();
        root.setVisibility(View.GONE);
        titleBar.init(this, getResources().getString(R.string.shopTitle));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        shopItemsRecyclerView.setLayoutManager(layoutManager);
        // Must run before the next line, because recyclerItemClickListener is null until this
        // call.
        initShopItemTouchListener();
        shopItemsRecyclerView.addOnItemTouchListener(recyclerItemClickListener);

        // Billing setup finishes asynchronously, so items are only fetched after setup reports
        // success; on failure the retry button calls reInit, which repeats the whole init and
        // creates a new InAppBilling.
        iab = new InAppBilling(this, this.getResources().getString(R.string.inAppBillingKey),new BillingCallback<IabResult>() {
            @Override
            public void success(IabResult object, IabResult result) {
                Log.d("IAB", "SUCCESS: " + result.isSuccess());
                fetchShopItems();
            }

            @Override
            public void failure(IabResult result) {
                // Falls back to a generic billing error text when the result has no message.
                getErrorHandler().failure(ShopActivity.this, result.getMessage() != null ? result.getMessage() : getString(R.string.iab_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reInit();
                    }
                });
                Log.d("IAB", "FAILURE");
            }
        });
        couponRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(final RippleView rippleView) {
                inputPopupHelper.showWordInfoDialog(ShopActivity.this, getString(R.string.give_coupon_code), new InputPopupHelper.PopupCallback() {
                    @Override
                    public void ok(String result) {
                        // redeemCoupon runs on a background thread, so the dialog closes right
                        // after the request starts; notifyCoupon later handles success or error.
                        showXLoading(200);
                        redeemCoupon(result);
                        inputPopupHelper.closeDialogs();
                    }

                    @Override
                    public void cancel() {
                        inputPopupHelper.closeDialogs();
                    }
                });
            }
        });
    }

    @Background
    void fetchShopItems() {

        // Both failure paths resolve these with null instead of rejecting them, so the combined
        // done callback below still runs and a null result means that source failed.
        final DeferredObject wsDeferred = new DeferredObject<>();
        final DeferredObject skuDeferred = new DeferredObject<>();

        webServerService.getShopItems(new Callback<List<ShopItemDTO>>() {
            @Override
            public void success(List<ShopItemDTO> shopItemDTOs, Response response) {
                wsDeferred.resolve(shopItemDTOs);
            }

            @Override
            public void failure(RetrofitError error) {
                wsDeferred.resolve((Object) null);
            }
        });
        getSkuDetails(skuDeferred);

        // waits for both the server's shop items and the store prices
        org.jdeferred.impl.DefaultDeferredManager promise = new org.jdeferred.impl.DefaultDeferredManager();
        promise.when(wsDeferred.promise(), skuDeferred.promise()).then(new org.jdeferred.DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults promiseResult) {
                // Results come back in the order the promises were passed to when(): index 0 is
                // the server list and index 1 is the price map.
                List<ShopItemDTO> allItems = (List<ShopItemDTO>) promiseResult.get(0).getResult();
                HashMap<String, SkuDetails> prices = (HashMap) promiseResult.get(1).getResult();
                List<ShopItemDTO> fixedItems = new ArrayList<>();

                // A server failure leads to the error screen through notifyUi(null); a price
                // failure alone still shows the items, only without store prices.
                if(allItems!=null){
                    for(ShopItemDTO shopItem : allItems){
                        if(prices!=null) {
                            // The price map uses SKU names as keys, so each item is matched by the
                            // name of its id.
                            SkuDetails details = prices.get(shopItem.getId().getName());
                            shopItem.setPrice(details.getPriceAmount());
                            shopItem.setCurrency(details.getCurrency());
                            shopItem.setSkuDetails(details);
                        }
                        // The ad-free item is disabled once the user is already ad-free, and the
                        // click handler ignores disabled items.
                        if (shopItem.getId().equals(ShopItem.AD_FREE)) {
                            shopItem.setTranslatable(true);
                            shopItem.setDisabled(app.getUser().isAdFree());
                        }
                        fixedItems.add(shopItem);
                    }

                    // The free-coins entry is always added last and has no store price; tapping it
                    // opens ShopFreeItemsActivity instead of buying.
                    fixedItems.add(new ShopItemDTO(ShopItem.FREE_XC, 0.00, "$", 0, 0, false, 0, true, false));

                    notifyUi(fixedItems);
                } else {
                    notifyUi(null);
                }
            }
        });
    }

    /**
     * Asks the store for details of the four coin packages and the ad-free SKU; the map it
     * resolves with is keyed by SKU name, or the value is null on failure.
     */
    @Background
    void getSkuDetails(final DeferredObject iabDeferred) {

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(ShopItem.XC_S_PACKAGE.getName());
        skuList.add(ShopItem.XC_M_PACKAGE.getName());
        skuList.add(ShopItem.XC_L_PACKAGE.getName());
        skuList.add(ShopItem.XC_XL_PACKAGE.getName());
        skuList.add(ShopItem.AD_FREE.getName());

        iab.getProductDetails(skuList, new PricesCallback<HashMap<String, SkuDetails>>() {
            @Override
            public void success(HashMap<String, SkuDetails> result) {
                iabDeferred.resolve(result);
            }

            @Override
            public void failure() {
                iabDeferred.resolve((Object) null);
            }
        });
    }

    /**
     * Runs on the UI thread because it touches views. The coupon button color follows the
     * isActiveCoupon flag of the first item. The error retry calls fetchShopItems directly and
     * keeps the current billing connection.
     */
    @UiThread
    void notifyUi(List<ShopItemDTO> allItems) {
        if(allItems!=null) {
            adapter = ShopRecyclerAdapter_.getInstance_(ShopActivity.this);
            shopItemsRecyclerView.setAdapter(adapter);
            adapter.addAll(allItems);
            adapter.notifyDataSetChanged();
            if (allItems.get(0).isActiveCoupon()) {
                setActiveCoupon(true);
            } else {
                setActiveCoupon(false);
            }
        } else {
            getErrorHandler().failure(ShopActivity.this, getString(R.string.prices_error), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchShopItems();
                }
            });
        }


        // Both the success and the error branch reach this point, so every load, including each
        // reload after a purchase, ends by checking the store for unfinished transactions.
        root.setVisibility(View.VISIBLE);
        hideXLoading();
        checkUnfinishedTransactions();
    }

    /**
     * skuDetails comes from the tapped item and is null when prices could not be loaded;
     * buyVirtualCurrency then sends a price of 0.0 and a null currency.
     */
    private void buyItem(String sku, final SkuDetails skuDetails) {
        iab.buyItem(sku, new BillingCallback<Purchase>() {
            @Override
            public void success(IabResult result, Purchase object) {
                buyVirtualCurrency(object, skuDetails);
            }

            @Override
            public void failure(IabResult result) {
                // 7: the item is already owned, so finish the pending purchases
                if(result.getResponse()==7){
                    checkUnfinishedTransactions();
                }
            }
        });
    }

    /**
     * Sends the store purchase JSON with its price and currency to the server, which answers with
     * the purchase result and the updated user.
     */
    @Background
    public void buyVirtualCurrency(final Purchase purchase, final SkuDetails skuDetails){

        showXLoading();

        webServerService.buyVirtualCurrency(purchase.getOriginalJson(), getString(R.string.android),
                skuDetails!=null?skuDetails.getPriceAmount():0.0,
                skuDetails!=null?skuDetails.getCurrency():null, new Callback<IABPurchaseDTO>() {
            @Override
            public void success(IABPurchaseDTO result, Response response) {
                // Only an empty error list counts as success. notifyPurchasedItem stores the user
                // and reloads, then consumeItem consumes the purchase and reloads again once that
                // succeeds.
                if (result.getErrors().size() == 0) {
                    AnalyticsManager_.getInstance_(ShopActivity.this).trackIap(result);
                    notifyPurchasedItem(result.getUser());
                    consumeItem(purchase);
                } else {
                    // On server errors the purchase is not consumed here, which leaves it for
                    // checkUnfinishedTransactions to find in the store inventory.
                    getErrorHandler().failure(ShopActivity.this, new XErrorContainer(result.getErrors()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry sends the same purchase and price details again.
                getErrorHandler().failure(ShopActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buyVirtualCurrency(purchase, skuDetails);
                    }
                });
            }
        });
    }

    /**
     * A consume that succeeds reloads the shop; a failed one does nothing, so the purchase stays
     * in the inventory for the next unfinished-transaction check.
     */
    private void consumeItem(Purchase purchase) {
        iab.consumeItem(purchase, new ConsumeCallbac<IabException>() {
            @Override
            public void success() {
                fetchShopItems();
            }
            @Override
            public void failure(IabException factor) {

            }
        });
    }

    /**
     * The billing helper needs this result to finish the purchase flow and call the
     * BillingCallback passed to buyItem.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001: request code of the purchase flow
        if (requestCode == 10001) {
            iab.mHelper.handleActivityResult( requestCode, resultCode, data );
        }
        // super is called for every request code, including the purchase one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads everything the store reports as owned; a failed query is ignored, so the shop simply
     * shows no recovery step.
     */
    @UiThread
    public void checkUnfinishedTransactions(){
        iab.getPurchasedItems(new SimpleCallback<Inventory>() {
            @Override
            public void success(Inventory result) {
                handleUnfinishedPromises(result);
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Stores the user returned by the server, refreshes the coin display in the title bar, and
     * reloads items so flags such as ad-free match the new user.
     */
    @UiThread
    public void notifyPurchasedItem(UserDTO updatedEntity){
        app.setUser(updatedEntity);
        titleBar.updateCoin(true);
        fetchShopItems();
    }

    /**
     * Collects the SKU of every owned purchase. With none, it returns without showing the loader.
     * Otherwise it fetches their store details, reports each purchase that has details to the
     * server, and collects one promise per purchase in manageMap.
     */
    private void handleUnfinishedPromises(final Inventory inventory){
        final ArrayList<String> skuList = new ArrayList<>();

        for(Purchase purchase : inventory.getAllPurchases()){
            skuList.add(purchase.getSku());
        }

        if(skuList.size()>0){
            showXLoading();
            iab.getProductDetails(skuList, new PricesCallback<HashMap<String, SkuDetails>>() {
                @Override
                public void success(HashMap<String, SkuDetails> result) {
                    Map<Purchase, Promise> manageMap = new HashMap<>();
                    for(HashMap.Entry<String, SkuDetails> entry : result.entrySet()){
                        if(entry.getValue()!=null){
                            DeferredObject deferred = new DeferredObject<>();
                            // Keys of the details map are SKU names, so this finds the owned
                            // purchase for that SKU.
                            Purchase purchase = inventory.getPurchase(entry.getKey());
                            // Each report gets its own deferred, which purchaseCallback resolves
                            // once the server answers.
                            webServerService.buyVirtualCurrency(purchase.getOriginalJson(), getString(R.string.android), entry.getValue().getPriceAmount(),entry.getValue().getCurrency(), purchaseCallback(deferred));
                            manageMap.put(purchase, deferred);
                        }
                    }
                    consumeUnfinishedPurchases(manageMap);
                }

                @Override
                public void failure() {
                    // Without store details nothing can be reported, so only the loader is hidden.
                    consumeDontNeed();
                }
            });
        }
    }

    /**
     * Turns the server reply into one value for the deferred. A valid reply gives the server's
     * user, a first error with code 602 gives the current local user, any other reply gives null,
     * and a network failure gives the RetrofitError. It resolves in every case, so the combined
     * promise always completes.
     */
    private Callback<IABPurchaseDTO> purchaseCallback(final org.jdeferred.Deferred deferred){
        return new Callback<IABPurchaseDTO>() {
            @Override
            public void success(IABPurchaseDTO iabPurchaseDTO, Response response) {
                AnalyticsManager_.getInstance_(ShopActivity.this).trackIap(iabPurchaseDTO);
                if(iabPurchaseDTO.isValid()){
                    deferred.resolve(iabPurchaseDTO.getUser());
                } else if(iabPurchaseDTO.getErrors()!=null&&iabPurchaseDTO.getErrors().size()>0&&((XError) iabPurchaseDTO.getErrors().get(0)).getCode()==602) {
                    deferred.resolve(app.getUser());
                } else {
                    deferred.resolve((Object) null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                deferred.resolve(error);
            }
        };
    }

    /**
     * Waits for every server report before notifyMultiplePurchase decides whether to consume. It
     * drops entries that have no promise, and with none left it only hides the loader.
     */
    public void consumeUnfinishedPurchases(final Map<Purchase, Promise> manageMap){
        for(Purchase purchase : manageMap.keySet()){
            if(manageMap.get(purchase)==null){
                manageMap.remove(purchase);
            }
        }

        // The array length equals the number of remaining entries, so toArray fills it in place in
        // the map's iteration order.
        Promise[] promisesArray = new Promise[manageMap.size()];
        manageMap.values().toArray(promisesArray);

        if(promisesArray.length==0){
            consumeDontNeed();
        } else {
            org.jdeferred.DeferredManager promise = new org.jdeferred.impl.DefaultDeferredManager();
            try {
                promise.when(promisesArray).then(new org.jdeferred.DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults param) {
                        notifyMultiplePurchase(manageMap, param);
                    }
                });
            } catch (Exception e) {
                // If building or waiting on the combined promise throws, the loader is still
                // hidden so the screen does not stay blocked.
                consumeDontNeed();
                e.printStackTrace();
            }
        }
    }

    @UiThread
    public void consumeDontNeed(){
        hideXLoading();
    }

    /**
     * Walks the results in order and stops at the first one that shows an error. A valid user
     * replaces updatedEntity when its virtual cash is at least purchaseAmount, which stays 0, so
     * the last valid user wins. Payment errors of the three listed types still allow consumption.
     * Other payment errors are skipped. Non-payment errors, network errors and null results block
     * consumption and show an error.
     */
    @UiThread
    public void notifyMultiplePurchase(final Map<Purchase, Promise> manageMap, MultipleResults promisesResult){
        int purchaseAmount = 0;
        boolean toBeConsumed = true;
        UserDTO updatedEntity = null;
        for(int i = 0; i < promisesResult.size(); i++){
            if (promisesResult.get(i).getResult() instanceof UserDTO) {
                if (((UserDTO) promisesResult.get(i).getResult()).isValid()){
                    if(purchaseAmount<=((UserDTO) promisesResult.get(i).getResult()).getVirtualCash())
                        updatedEntity = (UserDTO) promisesResult.get(i).getResult();
                } else {
                    XErrorContainer xErrorContainer = new XErrorContainer(((UserDTO) promisesResult.get(i).getResult()).getErrors());
                    if(xErrorContainer.isContainsPaymentErrors()){
                        if (xErrorContainer.isContain(ErrorType.PAYMENT_ERROR.getValue(), ErrorType.NOT_ENOUGH_CASH.getValue(), ErrorType.NOT_PURCHASABLE.getValue())) {
                            toBeConsumed = true;
                            getErrorHandler().failure(ShopActivity.this, xErrorContainer);
                            break;
                        }
                    } else {
                        toBeConsumed = false;
                        getErrorHandler().failure(ShopActivity.this, xErrorContainer);
                        break;
                    }
                }
            } else {
                // Any result that is not a UserDTO lands here, including the null from an
                // unaccepted server reply; its retry hides the loader and runs the whole check
                // again.
                toBeConsumed = false;
                getErrorHandler().failure(ShopActivity.this, (RetrofitError)promisesResult.get(i).getResult(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideXLoading();
                        checkUnfinishedTransactions();
                    }
                });
                break;
            }
        }
        // When consumption is allowed, every purchase in manageMap is consumed, including ones
        // after the result where the loop stopped, and each consume that succeeds reloads the
        // shop.
        if(toBeConsumed){
            app.setUser(updatedEntity);
            titleBar.updateCoin(true);
            for(Purchase purchase : manageMap.keySet()){
                consumeItem(purchase);
            }
        }
        hideXLoading();
    }

    /**
     * Runs off the UI thread; on network failure the retry sends the same coupon code again.
     */
    @Background
    public void redeemCoupon(final String couponCode) {

        webServerService.redeemCoupon(couponCode, new Callback<RedeemCouponRestResponse>() {
            @Override
            public void success(RedeemCouponRestResponse redeemCouponRestResponse, Response response) {
                notifyCoupon(redeemCouponRestResponse);
            }
            @Override
            public void failure(RetrofitError error) {
                getErrorHandler().failure(ShopActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redeemCoupon(couponCode);
                    }
                });
            }
        });
    }
    /**
     * A valid response reloads items so the coupon button color is refreshed, then stores the
     * user, updates the coins and shows the success dialog. An invalid one first hides the loader,
     * then shows the first server error message, if there is one.
     */
    public void notifyCoupon(final RedeemCouponRestResponse redeemCouponRestResponse) {
        if(redeemCouponRestResponse.isValid()){
            fetchShopItems();
            app.setUser(redeemCouponRestResponse.getUser());
            titleBar.updateCoin(true);
            inputPopupHelper.closeDialogs();
            simplePopupHelper.showWordInfoDialog(ShopActivity.this, getResources().getString(R.string.coupon_success));
        } else{
            hideXLoading(new PulseLoadingView.DoneCallback() {
                @Override
                public void onDone() {
                    if(redeemCouponRestResponse.getErrors().size()>0) {
                        simplePopupHelper.showWordInfoDialog(ShopActivity.this, ((XError) redeemCouponRestResponse.getErrors().get(0)).getMessage());
                    }
                }
            });
        }
    }

    /**
     * A green background with white text marks an active coupon; otherwise the normal item
     * background and name color are used.
     */
    private void setActiveCoupon(boolean active) {
        if (active) {
            couponButton.setBackgroundResource(R.drawable.shop_item_bg_green);
            couponText.setTextColor(getResources().getColor(R.color.white));
        } else {
            couponButton.setBackgroundResource(R.drawable.shop_item_bg);
            couponText.setTextColor(getResources().getColor(R.color.shopItemName));
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Repeats the whole setup on the UI thread, including the screen tracking, the click listener
     * and a new billing connection, after billing setup failed.
     */
    @UiThread
    public void reInit(){
        init();
    }

    /**
     * RecyclerItemClickListener reports which item view was hit. That view then gets its own click
     * listener, so the purchase starts on that view's click. Disabled items are ignored. Each coin
     * package and the ad-free item pass their SKU name and stored details to buyItem.
     */
    public void initShopItemTouchListener(){

        recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final ShopListItemView v = (ShopListItemView)view;
                v.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ve) {
                        if(!v.getModel().isDisabled()) {
                            AnalyticsManager_.getInstance_(ShopActivity.this).trackScreen(AnalyticsManager.Screen.SHOP, v.getModel().getId().getName());
                            Log.d("shop log", AnalyticsManager.Screen.SHOP.name() +" "+ v.getModel().getId().getName());
                            switch (v.getModel().getId()) {
                                case XC_S_PACKAGE:
                                    buyItem(ShopItem.XC_S_PACKAGE.getName(), v.getModel().getSkuDetails());
                                    break;
                                case XC_L_PACKAGE:
                                    buyItem(ShopItem.XC_L_PACKAGE.getName(), v.getModel().getSkuDetails());
                                    break;
                                case XC_M_PACKAGE:
                                    buyItem(ShopItem.XC_M_PACKAGE.getName(), v.getModel().getSkuDetails());
                                    break;
                                case XC_XL_PACKAGE:
                                    buyItem(ShopItem.XC_XL_PACKAGE.getName(), v.getModel().getSkuDetails());
                                    break;
                                case AD_FREE:
                                    buyItem(ShopItem.AD_FREE.getName(), v.getModel().getSkuDetails());
                                    break;
                                case FREE_XC:
                                    // The free-coins entry has no store SKU, so it opens a
                                    // separate screen instead of starting a store purchase.
                                    ShopFreeItemsActivity_.intent(ShopActivity.this).start();
                                    break;
                            }
                        }
                    }
                });
            }
            @Override
            public void onItemTapped(View view, int position) {

            }

            @Override
            public void onItemReleased(View view, int position) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing the billing connection can throw, and the exception is only printed so that the
        // listener removal and super.onDestroy below still run.
        try {
            iab.closeConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the listeners set in init so they no longer refer to this activity.
        shopItemsRecyclerView.removeOnItemTouchListener(recyclerItemClickListener);
        couponRippleView.setOnRippleCompleteListener(null);
        super.onDestroy();
    }
}
