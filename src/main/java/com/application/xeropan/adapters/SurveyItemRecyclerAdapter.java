/*
 * Shows a question's options as rows in a RecyclerView and keeps them as the list the rows are
 * built from. Rows are made with SurveyOptionListItemView_.build and filled by the view's bind,
 * which is also told whether the row is the last one while editing is on. The list grows through
 * add and addAll, setAllFalse clears every checked flag, and changing either that or the editing
 * flag redraws all rows.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.xeropan.models.SurveyOptionContainer;
import com.application.xeropan.views.SurveyOptionListItemView;
import com.application.xeropan.views.SurveyOptionListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The options of one survey question. When editing is available, the last row takes a written
 * answer instead of being a plain option.
 */
@EBean
public class SurveyItemRecyclerAdapter extends RecyclerView.Adapter<SurveyItemRecyclerAdapter.ViewHolder> {

    /**
     * Injected by AndroidAnnotations with the context the bean was created in. It is used only to
     * build the row views.
     */
    @RootContext
    Context context;

    /**
     * The adapter's data: positions, the count and getItem all read this list. Rows are never
     * removed from it.
     */
    private List<SurveyOptionContainer> items = new ArrayList<>();
    private boolean isAvailableEdit = false;

    public void addAll(List<SurveyOptionContainer> options) {
        // The RecyclerView is not notified here, so the new rows appear only after a later notify,
        // such as the one in setIsAvailableEdit.
        items.addAll(options);
    }

    public void add(SurveyOptionContainer option) {
        items.add(option);
    }

    public void setIsAvailableEdit(boolean isAvailableEdit) {
        this.isAvailableEdit = isAvailableEdit;
        // A full refresh is needed because which row counts as the editable last row depends on
        // this flag.
        notifyDataSetChanged();
    }

    /**
     * Unchecks every option, so a new choice replaces the old one.
     */
    public void setAllFalse() {
        for (SurveyOptionContainer option : items) {
            // This changes the option objects in place, so any holder of the same objects sees
            // them unchecked too.
            option.setIsChecked(false);
        }
        notifyDataSetChanged();
    }

    public SurveyOptionContainer getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SurveyOptionListItemView view = SurveyOptionListItemView_.build(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The second argument is true only for the last row while editing is on. For example, with
        // 4 options and editing on, only position 3 gets true; with editing off, every row gets
        // false.
        holder.view.bind(items.get(position), isAvailableEdit && position == items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SurveyOptionListItemView view;

        ViewHolder(SurveyOptionListItemView view) {
            super(view);
            this.view = view;
        }
    }
}
