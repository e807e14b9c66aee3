/*
 * Wires a TestType2 fragment to test_type_2_layout. A builder stores the TestDTO as a serialized
 * argument, which is read in onCreate and carried through saved state. After the view exists,
 * onViewChanged binds the cards, texts, ripples and containers into the parent's fields, routes
 * the next and check views to next() and check(), and calls initMain. onDestroyView drops those
 * references, and showCorrectAnswer is moved onto the main thread.
 */
package com.application.xeropan.tests.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;
import com.balysv.materialripple.MaterialRippleLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestType2_
    extends TestType2
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by the builder, argument injection and saved state alike.
     */
    public final static String TEST_ARG = "test";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach to it.
        // The previous notifier is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede the parent's onCreate so that test, app and audioManager are set first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null whenever no root view is held, before onCreateView or after onDestroyView.
        return ((contentView_ == null)?null:((T)contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating test_type_2_layout, unattached, only when the parent returned no
        // view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.test_type_2_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and each bound view lets the old view tree be released while the
        // fragment survives. After this, the null checks in clear() skip the view work.
        contentView_ = null;
        rippleView1 = null;
        rippleView2 = null;
        rippleView3 = null;
        textView1 = null;
        textView2 = null;
        textView3 = null;
        linearLayout1 = null;
        linearLayout2 = null;
        linearLayout3 = null;
        item1Main = null;
        item2Main = null;
        item3Main = null;
        check = null;
        container = null;
        checker = null;
        testDescription = null;
        rootLayout = null;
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
        // Calls onViewChanged on this fragment after the parent's onViewCreated, so view fields
        // are bound before initMain runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestType2_.FragmentBuilder_ builder() {
        return new TestType2_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rippleView1 = ((MaterialRippleLayout) hasViews.internalFindViewById(R.id.rippleView1));
        rippleView2 = ((MaterialRippleLayout) hasViews.internalFindViewById(R.id.rippleView2));
        rippleView3 = ((MaterialRippleLayout) hasViews.internalFindViewById(R.id.rippleView3));
        textView1 = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textView1));
        textView2 = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textView2));
        textView3 = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textView3));
        linearLayout1 = ((CardView) hasViews.internalFindViewById(R.id.linearLayout1));
        linearLayout2 = ((CardView) hasViews.internalFindViewById(R.id.linearLayout2));
        linearLayout3 = ((CardView) hasViews.internalFindViewById(R.id.linearLayout3));
        item1Main = ((RelativeLayout) hasViews.internalFindViewById(R.id.item1Main));
        item2Main = ((RelativeLayout) hasViews.internalFindViewById(R.id.item2Main));
        item3Main = ((RelativeLayout) hasViews.internalFindViewById(R.id.item3Main));
        check = ((LinearLayout) hasViews.internalFindViewById(R.id.check));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
        testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
        rootLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        View view_next = hasViews.internalFindViewById(R.id.next);
        // A listener is set only when the layout holds that view.
        if (view_next!= null) {
            view_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    next();
                }

            }
            );
        }
        // The check view calls TestType2.check(), which grades the picked card.
        if (check!= null) {
            check.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    check();
                }

            }
            );
        }
        // Called last, so initMain can use every field bound above.
        initMain();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without arguments or a test entry, test is left unchanged.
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
            // Applied after argument injection, so the saved value wins, even when it is null.
            test = ((TestDTO) savedInstanceState.getSerializable(TEST_ARG));
        }
    }

    @Override
    public void showCorrectAnswer() {
        // Hands the parent's showCorrectAnswer to UiThreadExecutor with an empty id and zero
        // delay, so its view changes run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TestType2_ .super.showCorrectAnswer();

            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TestType2_ .FragmentBuilder_, TestType2>
    {


        @Override
        public TestType2 build() {
            TestType2_ fragment_ = new TestType2_();
            // The arguments filled by test() become the fragment's arguments, read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestType2_ .FragmentBuilder_ test(TestDTO test) {
            // Stored under TEST_ARG, the key injectFragmentArguments_ looks up.
            args.putSerializable(TEST_ARG, test);
            return this;
        }

    }

}
