/*
 * Concrete LessonListItemView that inflates view_lesson_list_item into itself and fills the
 * @ViewById fields by looking up each id in the inflated layout. Callers create it with build,
 * which constructs the view and immediately runs onFinishInflate, so the fields are set before
 * bind is called. The constructor registers the view with its own OnViewChangedNotifier, and
 * inflation then notifies that notifier, which calls onViewChanged.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonListItemView_
        extends LessonListItemView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards so repeated onFinishInflate calls inflate and assign fields only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LessonListItemView_(Context context) {
        super(context);
        init_();
    }

    public static LessonListItemView build(Context context) {
        LessonListItemView_ instance = new LessonListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_lesson_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration attaches this view to its own
        // notifier, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view with that id, or a
        // ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only assigns fields; an id missing from the layout leaves its field null, and bind would
        // then fail on it.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        lessonTitle = ((TextView) hasViews.internalFindViewById(R.id.lessonTitle));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        indicator = ((TextView) hasViews.internalFindViewById(R.id.indicator));
        afterLine = hasViews.internalFindViewById(R.id.afterLine);
        beforeLine = hasViews.internalFindViewById(R.id.beforeLine);
        star1 = ((ImageView) hasViews.internalFindViewById(R.id.star1));
        star2 = ((ImageView) hasViews.internalFindViewById(R.id.star2));
        star3 = ((ImageView) hasViews.internalFindViewById(R.id.star3));
        grammarPointsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.grammarPointsContainer));
        starsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.starsContainer));
        grammarPoints = ((TextView) hasViews.internalFindViewById(R.id.grammarPoints));
    }

}
