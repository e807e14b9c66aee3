/*
 * Fits TestType16 into the fragment lifecycle using AndroidAnnotations runtime classes. It reads
 * the test and mode from the arguments bundle, binds the annotated views and click handlers once
 * the view exists, and then calls initMain. onCreate registers this fragment for view-change
 * callbacks, onViewCreated fires them, and onViewChanged looks up every view through
 * internalFindViewById. It also saves the test across recreation, runs showCorrectAnswer and
 * selectItem on the UI thread, and offers a builder that packs the arguments.
 */
package com.application.xeropan.tests.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.andexert.library.RippleView;
import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType16_
    extends TestType16
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder, argument injection and saved state.
     */
    public final static String MODE_ARG = "mode";
    public final static String TEST_ARG = "test";
    /**
     * Notifier owned by this fragment; onViewChanged runs when it fires in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView.
     */
    private View contentView_;

    /**
     * The static current notifier is swapped to this fragment's own for init_, so the listener
     * registration inside lands on it, and the previous notifier is put back afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when there is no root view, so lookups before onCreateView or after
     * onDestroyView give null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * Uses the parent's view when it makes one, and otherwise inflates test_type_16_layout without
     * attaching it to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.test_type_16_layout, container, false);
        }
        return contentView_;
    }

    /**
     * Drops view references so the destroyed view tree is not held by this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        image = null;
        checker = null;
        cardBackground = null;
        rootLayout = null;
        testDescription = null;
        question = null;
        frameLayoutImageContainer = null;
    }

    /**
     * Order matters: arguments are read first, and then a test saved by a previous instance
     * replaces the argument test; mode comes only from the arguments.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = CodeYardApplication_.getInstance();
        audioManager = XAudioManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Fires onViewChanged only after the view exists, so every lookup has a root to search.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestType16_.FragmentBuilder_ builder() {
        return new TestType16_.FragmentBuilder_();
    }

    /**
     * Binds the single views and collects the four buttons and four ripples into lists in layout
     * order, skipping any that are not found. It also sets click handlers for next, check and
     * correction. initMain runs last because it needs buttons and rippleViews filled.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
        cardBackground = ((CardView) hasViews.internalFindViewById(R.id.cardBackground));
        rootLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
        question = ((TextSwitcher) hasViews.internalFindViewById(R.id.question));
        frameLayoutImageContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayoutImageContainer));
        {
            ArrayList<TextSwitcher> _listResult = new ArrayList<TextSwitcher>();
            TextSwitcher text01 = ((TextSwitcher) hasViews.internalFindViewById(R.id.text01));
            TextSwitcher text02 = ((TextSwitcher) hasViews.internalFindViewById(R.id.text02));
            TextSwitcher text03 = ((TextSwitcher) hasViews.internalFindViewById(R.id.text03));
            TextSwitcher text04 = ((TextSwitcher) hasViews.internalFindViewById(R.id.text04));
            {
                ArrayList<RippleView> _listResult1 = new ArrayList<RippleView>();
                RippleView rippleView1 = ((RippleView) hasViews.internalFindViewById(R.id.rippleView1));
                RippleView rippleView2 = ((RippleView) hasViews.internalFindViewById(R.id.rippleView2));
                RippleView rippleView3 = ((RippleView) hasViews.internalFindViewById(R.id.rippleView3));
                RippleView rippleView4 = ((RippleView) hasViews.internalFindViewById(R.id.rippleView4));
                View view_next = hasViews.internalFindViewById(R.id.next);
                View view_check = hasViews.internalFindViewById(R.id.check);
                View view_correction = hasViews.internalFindViewById(R.id.correction);
                if (text01 != null) {
                    _listResult.add(text01);
                }
                if (text02 != null) {
                    _listResult.add(text02);
                }
                if (text03 != null) {
                    _listResult.add(text03);
                }
                if (text04 != null) {
                    _listResult.add(text04);
                }
                if (rippleView1 != null) {
                    _listResult1.add(rippleView1);
                }
                if (rippleView2 != null) {
                    _listResult1.add(rippleView2);
                }
                if (rippleView3 != null) {
                    _listResult1.add(rippleView3);
                }
                if (rippleView4 != null) {
                    _listResult1.add(rippleView4);
                }
                if (view_next!= null) {
                    view_next.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            next();
                        }

                    });
                }
                if (view_check!= null) {
                    view_check.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            onClickCheck();
                        }

                    });
                }
                if (view_correction!= null) {
                    view_correction.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            translate();
                        }

                    });
                }
                buttons = _listResult;
                rippleViews = _listResult1;
                initMain();
            }
        }
    }

    /**
     * Copies only keys that are present, so a missing mode keeps the field default.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TEST_ARG)) {
                test = ((TestDTO) args_.getSerializable(TEST_ARG));
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = ((TestType16 .Mode) args_.getSerializable(MODE_ARG));
            }
        }
    }

    /**
     * Only the test is saved; mode comes back from the arguments, which the fragment keeps across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TEST_ARG, test);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            test = ((TestDTO) savedInstanceState.getSerializable(TEST_ARG));
        }
    }

    /**
     * Posts the parent's logic to the UI thread with no delay, so it can be called from any
     * thread.
     */
    @Override
    public void showCorrectAnswer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestType16_.super.showCorrectAnswer();
            }

        }
        , 0);
    }

    /**
     * Same posting as showCorrectAnswer; index is final so the Runnable can capture it.
     */
    @Override
    public void selectItem(final int index) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestType16_.super.selectItem(index);
            }

        }
        , 0);
    }

    /**
     * Collects arguments in the builder's bundle; build creates the fragment and attaches that
     * bundle, as in builder().test(t).mode(Mode.TRANSLATION_ENGLISH).build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TestType16_.FragmentBuilder_, TestType16>
    {


        @Override
        public TestType16 build() {
            TestType16_ fragment_ = new TestType16_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestType16_.FragmentBuilder_ test(TestDTO test) {
            args.putSerializable(TEST_ARG, test);
            return this;
        }

        public TestType16_.FragmentBuilder_ mode(TestType16 .Mode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

    }

}
