/*
 * Subclass of ExpressionLearnerStatItemView that inflates its layout, looks up its child views by
 * id and runs setup on the UI thread. Each constructor registers the instance as a view-changed
 * listener. Inflating the layout then notifies it, which fills the annotated fields and calls
 * init. The build methods construct an instance and call onFinishInflate themselves, because a
 * view created in code would not otherwise inflate its layout.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExpressionLearnerStatItemView_ extends ExpressionLearnerStatItemView implements HasViews, OnViewChangedListener {

  /**
   * Makes onFinishInflate inflate the layout and notify listeners only once, even if it is called
   * more than once.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ExpressionLearnerStatItemView_(Context context) {
    super(context);
    init_();
  }

  public ExpressionLearnerStatItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public ExpressionLearnerStatItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static ExpressionLearnerStatItemView build(Context context) {
    ExpressionLearnerStatItemView_ instance_ = new ExpressionLearnerStatItemView_(context);
    instance_.onFinishInflate();
    return instance_;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_expression_learner_stat_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  /**
   * Makes this instance's notifier current just long enough to register the listener on it. It
   * then restores the previous notifier so other views being built are unaffected.
   */
  private void init_() {
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  public static ExpressionLearnerStatItemView build(Context context, AttributeSet attrs) {
    ExpressionLearnerStatItemView_ instance_ = new ExpressionLearnerStatItemView_(context, attrs);
    instance_.onFinishInflate();
    return instance_;
  }

  public static ExpressionLearnerStatItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
    ExpressionLearnerStatItemView_ instance_ = new ExpressionLearnerStatItemView_(context, attrs, defStyleAttr);
    instance_.onFinishInflate();
    return instance_;
  }

  /**
   * Fills each field from the inflated layout by id, then runs init, so init sees bound views.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    title = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.title));
    lineIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.lineIndicator));
    counter = ((TextView) hasViews.internalFindViewById(R.id.counter));
    lineSeperator = ((LinearLayout) hasViews.internalFindViewById(R.id.lineSeperator));
    init();
  }

  /**
   * Hands the parent setup to the UI thread executor with zero delay, so callers on any thread may
   * use it.
   */
  @Override
  public void setup(final ExpressionLearnerStatItemView.Mode mode, final String customTitle, final int number) {
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        ExpressionLearnerStatItemView_.super.setup(mode, customTitle, number);
      }

    }
    , 0);
  }

}
