/*
 * Subclass of TestType13 that wires the fragment to its layout and arguments through the
 * AndroidAnnotations API. onCreate reads the test from the arguments and then from saved state;
 * onCreateView inflates the layout; onViewCreated fires the notifier, whose onViewChanged looks up
 * every view, hooks the next button and finally calls initMain. onDestroyView drops the view
 * references again. FragmentBuilder_ creates instances with the test stored under TEST_ARG.
 */
package com.application.xeropan.tests.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.tests.view.TestType13DrawerView;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType13_
    extends TestType13
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned from onCreateView; null before that and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String TEST_ARG = "test";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that init_ registers this fragment on it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, so lookups made before onCreateView or after
        // onDestroyView yield null views.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it provides one; otherwise the layout is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.test_type_13_image_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference, so code running after this point sees null views; clear()
        // checks for that.
        contentView_ = null;
        text = null;
        img = null;
        relativeLayoutImageContainer = null;
        cardBackground = null;
        rootLayout = null;
        checker = null;
        testDescription = null;
        testType13Drawer = null;
        textCardView = null;
    }

    /**
     * Arguments are read first and saved state second, so a test saved in the bundle replaces the
     * one from the arguments.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.injectFragmentArguments_();
        app = CodeYardApplication_.getInstance();
        audioManager = XAudioManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs initMain.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestType13_.FragmentBuilder_ builder() {
        return new TestType13_.FragmentBuilder_();
    }

    /**
     * Binds each view by id; a missing id leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        text = ((AutofitTextView) hasViews.internalFindViewById(R.id.text));
        img = ((ImageView) hasViews.internalFindViewById(R.id.img));
        relativeLayoutImageContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutImageContainer));
        cardBackground = ((CardView) hasViews.internalFindViewById(R.id.cardBackground));
        rootLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
        testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
        testType13Drawer = ((TestType13DrawerView) hasViews.internalFindViewById(R.id.testType13Drawer));
        textCardView = ((LinearLayout) hasViews.internalFindViewById(R.id.textCardView));
        {
            View view = hasViews.internalFindViewById(R.id.next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TestType13_.this.next();
                    }

                }
                );
            }

        }
        // Runs last, after every view field and the next-button click handler are set.
        initMain();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TEST_ARG)) {
                test = ((TestDTO) args_.getSerializable(TEST_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the test under the same key used for arguments, so restoreSavedInstanceState_ can
        // read it back.
        outState.putSerializable(TEST_ARG, test);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            test = ((TestDTO) savedInstanceState.getSerializable(TEST_ARG));
        }
    }

    /**
     * Builds the fragment with the arguments collected so far; test(...) stores the DTO under
     * TEST_ARG for injectFragmentArguments_ to read.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TestType13_.FragmentBuilder_, TestType13 >
    {


        @Override
        public TestType13 build() {
            TestType13_ fragment_ = new TestType13_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestType13_.FragmentBuilder_ test(TestDTO test) {
            args.putSerializable(TEST_ARG, test);
            return this;
        }

    }

}
