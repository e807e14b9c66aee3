/*
 * A concrete ProfessorOnTestView that inflates view_professor_on_test into itself and binds the
 * five fields the parent declares. Construction registers the instance on a private
 * OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that notifier,
 * which calls onViewChanged to bind the fields and then run the parent's init. XML inflation
 * reaches onFinishInflate through the framework, while the build factories call it directly.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfessorOnTestView_
    extends ProfessorOnTestView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate so that a second call skips inflation and does not add the
     * layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A notifier owned by this instance. Only this view is registered on it, so notifyViewChanged
     * calls back into this view alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfessorOnTestView_(Context context) {
        super(context);
        init_();
    }

    public ProfessorOnTestView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfessorOnTestView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ProfessorOnTestView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * Use this to create the view from code. It constructs the view and immediately inflates and
     * binds it, because no inflater will call onFinishInflate.
     */
    public static ProfessorOnTestView build(Context context) {
        ProfessorOnTestView_ instance = new ProfessorOnTestView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this view as its parent, so the lookups in onViewChanged
            // search this view's own subtree.
            inflate(getContext(), R.layout.view_professor_on_test, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the currently installed static notifier. Swapping in the instance
        // notifier and then restoring the old one keeps registration local to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast makes each call site pick its own type. The field types in
        // onViewChanged must match the layout's views or the assignment throws ClassCastException.
        return ((T) findViewById(id));
    }

    public static ProfessorOnTestView build(Context context, AttributeSet attrs) {
        ProfessorOnTestView_ instance = new ProfessorOnTestView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfessorOnTestView build(Context context, AttributeSet attrs, int defStyle) {
        ProfessorOnTestView_ instance = new ProfessorOnTestView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfessorOnTestView build(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        ProfessorOnTestView_ instance = new ProfessorOnTestView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be bound before init runs, because init uses indicatorText.
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        professorIcon = ((ImageView) hasViews.internalFindViewById(R.id.professorIcon));
        bottomCurve = ((ImageView) hasViews.internalFindViewById(R.id.bottomCurve));
        indicatorContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.indicatorContainer));
        indicatorText = ((TextSwitcher) hasViews.internalFindViewById(R.id.indicatorText));
        // init runs here exactly once, since this callback fires only from the guarded branch of
        // onFinishInflate.
        init();
    }

}
