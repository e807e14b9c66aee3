/*
 * Concrete LevelListItemView that inflates view_level_list_item into itself and assigns its
 * child-view fields by id. build constructs the view and runs onFinishInflate at once, so the
 * fields exist before bind. The constructor registers this view on its own OnViewChangedNotifier,
 * and inflation notifies that notifier, which leads to onViewChanged.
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

public final class LevelListItemView_
        extends LevelListItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes repeated onFinishInflate calls inflate and assign fields only once;
     * super.onFinishInflate still runs each time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelListItemView_(Context context) {
        super(context);
        init_();
    }

    public static LevelListItemView build(Context context) {
        LevelListItemView_ instance = new LevelListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_level_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this view's notifier so the registration lands on it, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id, or a
        // ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is set from the inflated layout; an id absent from view_level_list_item
        // leaves its field null.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        levelTitle = ((TextView) hasViews.internalFindViewById(R.id.levelTitle));
        levelName = ((TextView) hasViews.internalFindViewById(R.id.levelName));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        afterLine = hasViews.internalFindViewById(R.id.afterLine);
        beforeLine = hasViews.internalFindViewById(R.id.beforeLine);
        star1 = ((ImageView) hasViews.internalFindViewById(R.id.star1));
        levelPoint = ((TextView) hasViews.internalFindViewById(R.id.levelPoint));
        starsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.starsContainer));
        levelNameContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.levelNameContainer));
    }

}
