package com.application.xeropan.billing;

import android.app.Activity;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.EffectManager;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.NotificationHelper_;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Buys content (lessons, grammar help, expression categories) with the user's coins, through the
 * server. A bought item updates the stored user and the title bar's coins; a refused purchase
 * goes to onError, which by default shows the server's message with a button to the shop.
 */
public class PaymentManager {

    private CodeYardApplication app;
    private WebServerService webServerService;
    private TitleBar titleBar;
    private Activity activity;

    public PaymentManager(CodeYardApplication app, WebServerService webServerService, TitleBar titleBar) {
        this.app = app;
        this.webServerService = webServerService;
        this.titleBar = titleBar;
    }

    /**
     * A valid answer calls onSuccess, then callback.success; a refused purchase calls onError,
     * then callback.paymentFailure; a failed request calls callback.failure.
     */
    public void buy(final Activity activity, final int tradableContentId, final PaymentCallback<PurchaseDTO> callback) {
        this.activity = activity;
        webServerService.buyTradableContent(tradableContentId, new Callback<PurchaseDTO>() {
            @Override
            public void success(PurchaseDTO purchaseDTO, Response response) {
                if (purchaseDTO != null && purchaseDTO.isValid()) {
                    if (purchaseDTO.getUser() != null) {
                        app.setUser(purchaseDTO.getUser());
                    }
                    if (titleBar != null) {
                        titleBar.updateCoin(true);
                    }
                    EffectManager.playEffect(activity, EffectManager.EffectType.SPEND_COIN);
                    onSuccess(purchaseDTO);
                    callback.success(purchaseDTO, response);
                } else {
                    onError(purchaseDTO != null ? purchaseDTO.getErrorMessage() : activity.getString(R.string.error), tradableContentId, callback);
                    callback.paymentFailure(purchaseDTO);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void onSuccess(PurchaseDTO purchaseDTO) {
    }

    /**
     * Shows why the purchase was refused (most often too few coins), with a button that opens
     * the shop.
     */
    public void onError(String errMessage, int tradableContentId, PaymentCallback<PurchaseDTO> paymentCallback) {
        NotificationDTO notification = new NotificationDTO(NotificationType.NOT_ENOUGH_COIN, null, errMessage,
                activity.getString(R.string.cancel), activity.getString(R.string.paymentGoToShop));
        NotificationHelper_.getInstance_(activity).showMessageOnce(activity, notification, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopActivity_.intent(activity).start();
            }
        }, null);
    }
}
