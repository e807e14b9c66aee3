/*
 * Inflates view_base_login_button into a BaseLoginButtonView and fills its child view fields. Each
 * constructor registers the view with its own OnViewChangedNotifier. onFinishInflate inflates the
 * layout once and notifies; this runs onViewChanged, which looks up each child by id and then
 * calls the parent's init, so the parent's bind logic sees ready children. The static build
 * methods construct the view and call onFinishInflate themselves for views made in code; for views
 * inflated from XML, the framework calls onFinishInflate.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseLoginButtonView_
    extends BaseLoginButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the layout inflation and child lookup happen at most once per instance, however often
     * onFinishInflate is called.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this view on it, so notifyViewChanged reaches
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BaseLoginButtonView_(Context context) {
        super(context);
        init_();
    }

    public BaseLoginButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseLoginButtonView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BaseLoginButtonView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view built in code is never inflated from XML, so onFinishInflate must be called here or
     * the children and init would never be set up.
     */
    public static BaseLoginButtonView build(Context context) {
        BaseLoginButtonView_ view = new BaseLoginButtonView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are added to this view itself, then the field lookup runs through the
            // notifier.
            inflate(getContext(), R.layout.view_base_login_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the shared current notifier and returns the old one. This one is
        // installed just long enough to register the listener, and the earlier one is then put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller picks T; a wrong type shows up as
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    public static BaseLoginButtonView build(Context context, AttributeSet attrs) {
        BaseLoginButtonView_ view = new BaseLoginButtonView_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    public static BaseLoginButtonView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BaseLoginButtonView_ view = new BaseLoginButtonView_(context, attrs, defStyleAttr);
        view.onFinishInflate();
        return view;
    }

    public static BaseLoginButtonView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        BaseLoginButtonView_ view = new BaseLoginButtonView_(context, attrs, defStyleAttr, defStyleRes);
        view.onFinishInflate();
        return view;
    }

    /**
     * Looks up every annotated child by id, then calls init, which is the first point at which
     * bind can style the button.
     */
    public void onViewChanged(HasViews hasViews) {
        root = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.root));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        iconContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.iconContainer));
        buttonText = ((AutofitTextView) hasViews.internalFindViewById(R.id.buttonText));
        plusXcContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.plusXcContainer));
        plusXcValueBold = ((AutofitTextView) hasViews.internalFindViewById(R.id.plusXcValueBold));
        plusXcValueRegular = ((AutofitTextView) hasViews.internalFindViewById(R.id.plusXcValueRegular));
        plusXcImageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.plusXcImageContainer));
        plusXcImage = ((ImageView) hasViews.internalFindViewById(R.id.plusXcImage));
        loadingContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.loadingContainer));
        progressView = ((CircularProgressView) hasViews.internalFindViewById(R.id.progressView));
        init();
    }

}
