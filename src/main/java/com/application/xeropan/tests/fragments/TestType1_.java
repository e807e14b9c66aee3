/*
 * Wires a TestType1 fragment to its layout. The fragment is built with a serialized TestDTO
 * argument, and that test is carried across state saves. Once the view exists, the layout's views
 * are bound into the inherited fields, and the next and check views are routed to next() and
 * checkCurrentTest(). Setup runs in a fixed order: init_ runs before the parent's onCreate, views
 * are bound in onViewChanged, which ends with initMain, and onDestroyView drops every bound view.
 */
package com.application.xeropan.tests.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType1DropSpot;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType1_
    extends TestType1
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder, argument injection and saved state, so all three read and
     * write the same entry.
     */
    public final static String TEST_ARG = "test";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that the registration in init_ attaches this
        // fragment to its own notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate, so test, app and audioManager are already set when
        // that code executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since the root view is only
        // held in between.
        return ((contentView_ == null)?null:((T)contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may supply a view; only when it returns null is test_type_1_layout inflated,
        // without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.test_type_1_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and each bound view lets the destroyed view tree be released while the
        // fragment instance lives on.
        contentView_ = null;
        upperLinearLayout = null;
        lowerLinearLayout = null;
        checker = null;
        check = null;
        rootLayout = null;
        testDescription = null;
        helpTextContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CodeYardApplication_.getInstance();
        audioManager = XAudioManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, so binding and initMain run after the parent's
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestType1_.FragmentBuilder_ builder() {
        return new TestType1_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        upperLinearLayout = ((TestType1DropSpot) hasViews.internalFindViewById(R.id.upperLinearLayout));
        lowerLinearLayout = ((TestType1DropSpot) hasViews.internalFindViewById(R.id.lowerLinearLayout));
        checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
        check = ((LinearLayout) hasViews.internalFindViewById(R.id.check));
        rootLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
        helpTextContainer = ((TestHelpContainerView) hasViews.internalFindViewById(R.id.helpTextContainer));
        View view_next = hasViews.internalFindViewById(R.id.next);
        // A listener is attached only when the layout contains that view.
        if (view_next!= null) {
            view_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    next();
                }

            }
            );
        }
        if (check!= null) {
            check.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    checkCurrentTest();
                }

            }
            );
        }
        // Called last, so initMain sees every view field already bound.
        initMain();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // With no arguments or no test entry, test keeps its current value.
            if (args_.containsKey(TEST_ARG)) {
                test = ((TestDTO) args_.getSerializable(TEST_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TEST_ARG, test);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after argument injection, so a saved value replaces the argument, even when the
            // saved value is null.
            test = ((TestDTO) savedInstanceState.getSerializable(TEST_ARG));
        }
    }

    @Override
    public void showCorrectAnswer() {
        // Runs the parent's version through UiThreadExecutor with an empty id and zero delay, so
        // it executes on the main thread whatever the calling thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestType1_ .super.showCorrectAnswer();

            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TestType1_.FragmentBuilder_, TestType1>
    {


        @Override
        public TestType1 build() {
            TestType1_ fragment_ = new TestType1_();
            // The accumulated arguments become the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestType1_.FragmentBuilder_ test(TestDTO test) {
            args.putSerializable(TEST_ARG, test);
            return this;
        }

    }

}
