/*
 * A titled list of lessons bound to a recycler adapter. Each call to bind, hide or
 * dismissTopSeparator first records its state. It changes the views only after init has built the
 * adapter and set isSetupComplete. init then replays what was recorded, so callers may bind before
 * the views exist. A bind shows the list again even after an earlier hide.
 */
package com.application.xeropan.fragments.evaluation.viewFragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.LessonCrossReferenceRecyclerAdapter;
import com.application.xeropan.billing.PaymentManager;
import com.application.xeropan.models.viewmodel.CrossReferenceItemVM;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * A titled list of lessons that refer to the current one: practice, word learner or grammar. A
 * bind may come before the views exist; it is kept and replayed from init.
 */
@EFragment(R.layout.fragment_lesson_cross_references)
public class LessonCrossReferencesFragment extends EvaluationViewFragment {

    @ViewById
    LinearLayout root;

    @ViewById
    TextView title;

    @ViewById
    View topSeparator;

    @ViewById
    RecyclerView crossReferenceRecyclerView;

    /**
     * Made in init; it stays null until the views exist.
     */
    private LessonCrossReferenceRecyclerAdapter grammarAdapter;

    /**
     * The last bind's arguments, kept for init to replay.
     */
    private String titleText;
    private List<? extends CrossReferenceItemVM> crossReferences;
    private PaymentManager paymentManager;
    private View.OnClickListener clickListener;
    private boolean isBound = false;
    private boolean isHidden = false;
    private boolean isTopSeparatorDismissed = false;

    @AfterViews
    void init() {
        // The adapter is made here, so a bind that comes earlier can only record its arguments.
        grammarAdapter = new LessonCrossReferenceRecyclerAdapter(getActivity());
        crossReferenceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, the list moves with the page's scroll view instead of
        // scrolling on its own.
        crossReferenceRecyclerView.setNestedScrollingEnabled(false);
        crossReferenceRecyclerView.setAdapter(grammarAdapter);
        isSetupComplete = true;

        // Replays the recorded bind through the same method, so it takes the same path as a bind
        // made after setup.
        if (isBound) {
            bind(titleText, crossReferences, paymentManager, clickListener);
        }
        if (isHidden) {
            hide();
        }
        if (isTopSeparatorDismissed) {
            dismissTopSeparator();
        }
    }

    /**
     * Shows the list without a title.
     */
    public void bind(List<? extends CrossReferenceItemVM> crossReferences, PaymentManager paymentManager, View.OnClickListener clickListener) {
        // A null title makes the four-argument bind hide the title view.
        bind(null, crossReferences, paymentManager, clickListener);
    }

    public void bind(String titleText, List<? extends CrossReferenceItemVM> crossReferences, PaymentManager paymentManager, View.OnClickListener clickListener) {
        this.titleText = titleText;
        this.crossReferences = crossReferences;
        this.paymentManager = paymentManager;
        this.clickListener = clickListener;
        isBound = true;
        // A new bind undoes an earlier hide, and root is made visible again.
        isHidden = false;

        if (isSetupComplete) {
            if (titleText != null) {
                title.setText(titleText);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            // The adapter takes the list, the payment manager and the click listener together on
            // every bind.
            grammarAdapter.bind(crossReferences, paymentManager, clickListener);
            root.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Recorded so that a hide made before setup still takes effect in init.
        isHidden = true;
        if (isSetupComplete) {
            root.setVisibility(View.GONE);
        }
    }

    public void dismissTopSeparator() {
        // The separator stays dismissed; no method shows it again.
        isTopSeparatorDismissed = true;
        if (isSetupComplete) {
            topSeparator.setVisibility(View.GONE);
        }
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Returns null before init has run.
     */
    public LessonCrossReferenceRecyclerAdapter getGrammarAdapter() {
        return grammarAdapter;
    }
}
