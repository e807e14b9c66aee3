/*
 * Fills rows from cross-reference view models and decides on each tap whether to open, buy or
 * ignore the row. bind replaces the whole list, stores the payment manager and the click listener,
 * and refreshes the view, so bind must run before any row is tapped. A purchase goes through the
 * payment manager with the activity held here. Its success callback calls the same listener with
 * the tapped view.
 */
package com.application.xeropan.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.interfaces.PaymentCallback;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;
import com.application.xeropan.views.LessonCrossReferenceItemView;
import com.application.xeropan.views.LessonCrossReferenceItemView_;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The rows of a cross-reference list. A tap on an available row goes to the click listener. A
 * locked row with a price is bought first and goes to the listener once bought; a locked row
 * without a price does nothing.
 */
public class LessonCrossReferenceRecyclerAdapter extends RecyclerView.Adapter<LessonCrossReferenceRecyclerAdapter.ViewHolder> {

    /**
     * Held as an Activity rather than a plain Context because paymentManager.buy takes it.
     */
    private Activity activity;
    private List<CrossReferenceItemVM> items = new ArrayList<>();
    private PaymentManager paymentManager;
    private View.OnClickListener clickListener;

    public LessonCrossReferenceRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void bind(List<? extends CrossReferenceItemVM> crossReferences, PaymentManager paymentManager, View.OnClickListener clickListener) {
        this.paymentManager = paymentManager;
        this.clickListener = clickListener;
        // A null list leaves the adapter empty instead of failing.
        items.clear();
        if (crossReferences != null) {
            items.addAll(crossReferences);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LessonCrossReferenceItemView view = LessonCrossReferenceItemView_.build(activity);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CrossReferenceItemVM item = items.get(position);
        holder.view.bind(item);
        // A new listener is set on each bind, so a tap always acts on the item the reused view
        // shows now.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (item.isAvailable()) {
                    clickListener.onClick(view);
                } else if (item.getPricing() != null && item.getPricing().getPrice() > 0) {
                    // Buying uses the item's tradable content id. On success the row's view is
                    // passed on as if tapped; a payment failure or a network error is ignored
                    // here.
                    paymentManager.buy(activity, item.getPricing().getTradableContentId(), new PaymentCallback<PurchaseDTO>() {
                        @Override
                        public void paymentFailure(PurchaseDTO purchaseDTO) {
                        }

                        @Override
                        public void success(PurchaseDTO purchaseDTO, Response response) {
                            clickListener.onClick(view);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the typed row view, so onBindViewHolder needs no cast.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LessonCrossReferenceItemView view;

        ViewHolder(LessonCrossReferenceItemView view) {
            super(view);
            this.view = view;
        }
    }
}
