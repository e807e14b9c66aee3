/*
 * Subclass of TestType3 that inflates the true_false_swipe layout, looks each view field up by id
 * once the view exists, wires the next button, and then calls afterViews. The test model is read
 * from the fragment arguments under the test key at creation, replaced by the saved state when one
 * is given, and saved again in onSaveInstanceState. afterViews and changeAnimation are queued to
 * the UI thread through the AndroidAnnotations executor rather than run in place. onDestroyView
 * sets every view field to null. Instances come from builder(), which puts the test into the
 * arguments.
 */
package com.application.xeropan.tests.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.XTextView;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.TestDescription;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public  final class TestType3_
    extends TestType3
    implements HasViews, OnViewChangedListener
{

    /**
     * One key shared by the builder and argument injection; saving and restoring state use the
     * same string, written literally.
     */
    public final static String TEST_ARG = "test";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in only while init_ registers this listener, and
        // the previous notifier is restored after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when contentView_ is unset.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the layout is inflated only when
        // that view is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.true_false_swipe, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root view and every bound view so the fragment holds no views after they are
        // destroyed; onViewChanged binds them again when a new view is created.
        this.contentView_ = null;
        this.rootLayout = null;
        this.correctCards = null;
        this.frame = null;
        this.background = null;
        this.baseTestContainer = null;
        this.falseText = null;
        this.trueText = null;
        this.checker = null;
        this.checkedCards = null;
        this.testDescription = null;
        this.resultIcon = null;
        this.resultIconContainer = null;
        this.contentAudio = null;
        this.mediaPlayerContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The application and audio manager are fetched as shared singletons rather than created
        // per fragment.
        this.app = CodeYardApplication_.getInstance();
        this.audioManager = XAudioManager_.getInstance_(getActivity());
        // Runs after argument injection, so a saved test overrides the one in the arguments.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the view fields and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TestType3_.FragmentBuilder_ builder() {
        return new TestType3_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.rootLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        this.correctCards = ((LinearLayout) hasViews.internalFindViewById(R.id.correctCards));
        this.frame = ((SwipeFlingAdapterView) hasViews.internalFindViewById(R.id.frame));
        this.background = ((RelativeLayout) hasViews.internalFindViewById(R.id.background));
        this.baseTestContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.baseTestContainer));
        this.falseText = ((XTextView) hasViews.internalFindViewById(R.id.falseText));
        this.trueText = ((XTextView) hasViews.internalFindViewById(R.id.trueText));
        this.checker = ((Checker) hasViews.internalFindViewById(R.id.checker));
        this.checkedCards = ((LinearLayout) hasViews.internalFindViewById(R.id.checkedCards));
        this.testDescription = ((TestDescription) hasViews.internalFindViewById(R.id.testDescription));
        this.resultIcon = ((ImageView) hasViews.internalFindViewById(R.id.resultIcon));
        this.resultIconContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.resultIconContainer));
        this.contentAudio = ((ContentAudio) hasViews.internalFindViewById(R.id.contentAudio));
        this.mediaPlayerContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mediaPlayerContainer));
        // The next button is optional; a layout without it gets no click listener.
        View view_next = hasViews.internalFindViewById(R.id.next);
        if (view_next!= null) {
            view_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TestType3_.this.next();
                }
            });
        }
        // Called only after every field above is assigned, because the setup in afterViews uses
        // them.
        this.afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TEST_ARG)) {
                this.test = ((TestDTO) args.getSerializable(TEST_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("test", test);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            this.test = ((TestDTO) savedInstanceState.getSerializable("test"));
        }
    }

    @Override
    public void afterViews() {
        // Runs the superclass setup on the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TestType3_.super.afterViews();
            }
        }, 0L);
    }

    @Override
    public void changeAnimation(final boolean isCorrect) {
        // Queues the superclass animation on the UI thread, so fling callbacks can call it from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TestType3_.super.changeAnimation(isCorrect);
            }
        }, 0L);
    }

    /**
     * build() creates a TestType3_ holding the collected arguments. test() stores the model under
     * TEST_ARG, where injectFragmentArguments_ reads it back.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TestType3_.FragmentBuilder_, TestType3>
    {


        @Override
        public TestType3 build() {
            TestType3_ fragment_ = new TestType3_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TestType3_.FragmentBuilder_ test(TestDTO test) {
            args.putSerializable(TEST_ARG, test);
            return this;
        }

    }

}
