/*
 * Describes one bottom-bar item: its item type, whether it is available, shows a notification or
 * needs payment, and the click listener to attach. The full constructor sets all five values at
 * once. The no-arg one leaves the flags false and the type and listener null for the setters to
 * fill.
 */
package com.application.xeropan.models;

import android.view.View;

import com.application.xeropan.views.BottomBarView;

public class BottomBarVM {
    private BottomBarView.BottomBarItemViewType type;
    private boolean available;
    private boolean notification;
    private boolean needToPay;
    /**
     * Null after the no-arg constructor until setOnClickListener is called.
     */
    private View.OnClickListener onClickListener;

    public BottomBarVM() {
    }

    public BottomBarVM(BottomBarView.BottomBarItemViewType type, boolean available, boolean notification, boolean needToPay, View.OnClickListener onClickListener) {
        this.type = type;
        this.available = available;
        this.notification = notification;
        this.needToPay = needToPay;
        this.onClickListener = onClickListener;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public BottomBarView.BottomBarItemViewType getType() {
        return type;
    }

    public void setType(BottomBarView.BottomBarItemViewType type) {
        this.type = type;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isNeedToPay() {
        return needToPay;
    }

    public void setNeedToPay(boolean needToPay) {
        this.needToPay = needToPay;
    }
}
