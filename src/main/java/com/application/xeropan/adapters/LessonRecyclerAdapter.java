/*
 * Turns lesson DTOs into numbered lesson view models and binds each to a row, together with its
 * icon, the list size and the list mode, then plays the row's animation. Icons are decoded from
 * resources on first use and shared by all rows: one for locked lessons and one for the rest. The
 * mode defaults to thematic lessons, and setMode changes it for later binds.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.R;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.views.LessonListItemView;
import com.application.xeropan.views.LessonListItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The rows of a lesson list. A grammar list shows the grammar icon, a thematic list the lesson
 * icon, and a locked lesson the lock in both.
 */
@EBean
public class LessonRecyclerAdapter extends RecyclerView.Adapter<LessonRecyclerAdapter.ViewHolder> {

    @RootContext
    Context context;

    private List<LessonVM> items = new ArrayList<>();
    /**
     * Read by the rows and by getIcon when it first decodes the lesson icon.
     */
    private LessonListActivity.Mode mode = LessonListActivity.Mode.THEMATIC_LESSONS;
    private Bitmap lessonIcon;
    private Bitmap lockedIcon;

    public void setMode(LessonListActivity.Mode mode) {
        this.mode = mode;
    }

    public void addAll(List<LessonDTO> lessons) {
        for (LessonDTO lesson : lessons) {
            // Numbers start at 1 and continue across calls: two calls of three lessons each give
            // the numbers 1 to 6, until clear resets the count.
            items.add(new LessonVM(lesson, items.size() + 1));
        }
    }

    public void clear() {
        items.clear();
    }

    public LessonVM getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LessonListItemView view = LessonListItemView_.build(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LessonVM lesson = items.get(position);
        holder.view.bind(position, lesson, items.size(), getIcon(lesson), mode);
        // The animation runs on each bind, so a row scrolled back into view plays it again.
        holder.view.anim();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private Bitmap getIcon(LessonVM lesson) {
        // A locked lesson gets the lock whatever the mode.
        if (lesson.getPaymentStatus().equals(PaymentStatus.LOCKED)) {
            if (lockedIcon == null) {
                lockedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.them_lock);
            }
            return lockedIcon;
        }
        // Decoded once, with the mode in force at that moment, and kept afterwards; a later
        // setMode doesn't change this bitmap.
        if (lessonIcon == null) {
            lessonIcon = BitmapFactory.decodeResource(context.getResources(),
                    mode.equals(LessonListActivity.Mode.GRAMMAR_LESSONS) ? R.drawable.them_grammar : R.drawable.olvasas);
        }
        return lessonIcon;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LessonListItemView view;

        ViewHolder(LessonListItemView view) {
            super(view);
            this.view = view;
        }
    }
}
