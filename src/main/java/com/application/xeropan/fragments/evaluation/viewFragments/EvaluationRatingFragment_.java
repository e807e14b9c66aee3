/*
 * Subclass that wires view lookup into EvaluationRatingFragment through the AndroidAnnotations
 * runtime. onCreate temporarily installs this fragment's notifier so init_ registers the fragment
 * as its listener; onCreateView inflates fragment_evaluate_lesson; onViewCreated fires the
 * notifier, which calls onViewChanged to look up each @ViewById view and then init. onDestroyView
 * clears those references, so a later bind sees null views and parks its model instead of touching
 * detached views. Instances come from builder(), which attaches the argument bundle.
 */
package com.application.xeropan.fragments.evaluation.viewFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EvaluationRatingFragment_ extends EvaluationRatingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the registration made in
        // init_ stays tied to this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no content view, before onCreateView or after onDestroyView, every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_evaluate_lesson, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        starContainer = null;
        points = null;
        progressContainer = null;
        star1 = null;
        star2 = null;
        star3 = null;
        correctAnswer = null;
        achievedCoinProgress = null;
        separator = null;
        root = null;
        answers = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EvaluationRatingFragment_ .FragmentBuilder_ builder() {
        return new EvaluationRatingFragment_ .FragmentBuilder_();
    }

    /**
     * Runs from onViewCreated; a lookup returns null for an id missing from the layout, and init
     * must come last because it reads these fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        starContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.starContainer));
        points = ((LinearLayout) hasViews.internalFindViewById(R.id.points));
        progressContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.progressContainer));
        star1 = ((ImageView) hasViews.internalFindViewById(R.id.star1));
        star2 = ((ImageView) hasViews.internalFindViewById(R.id.star2));
        star3 = ((ImageView) hasViews.internalFindViewById(R.id.star3));
        correctAnswer = ((TextView) hasViews.internalFindViewById(R.id.correctAnswer));
        achievedCoinProgress = hasViews.internalFindViewById(R.id.achievedCoinProgress);
        separator = hasViews.internalFindViewById(R.id.separator);
        root = ((LinearLayout) hasViews.internalFindViewById(R.id.root));
        answers = ((TextView) hasViews.internalFindViewById(R.id.answers));
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EvaluationRatingFragment>
    {


        /**
         * Each build makes a new instance carrying the builder's argument bundle.
         */
        @Override
        public EvaluationRatingFragment build() {
            EvaluationRatingFragment_ fragment_ = new EvaluationRatingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
