/*
 * Extends the language chooser screen and connects it to its layout. During onCreate it sets the
 * app and analytics fields, runs initServiceBus and registers itself with a notifier of its own.
 * When onViewCreated fires that notifier, onViewChanged looks up every view by id in the inflated
 * layout, gives each flag and the next button a click handler, and then calls init().
 * onDestroyView drops all view references, so the whole cycle repeats for each new view.
 * FragmentBuilder_ creates instances of this class, because only this class performs that setup.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.net.AnalyticsManager_;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguageChooserFragment_
    extends LanguageChooserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The root view from onCreateView. internalFindViewById searches it, and it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance. The listener registered during onCreate is attached to it
     * and is called on each onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own, so that
        // registerOnViewChangedListener inside init_ attaches to it. The old notifier is put back
        // afterwards so later registrations elsewhere are not tied to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists yet, which is why onViewChanged
        // checks every lookup for null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins. The layout is inflated only when the superclass returns
        // null, with attachToRoot false so that the fragment manager does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_language_chooser, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so every view field is cleared to stop the old
        // hierarchy from staying reachable.
        super.onDestroyView();
        contentView_ = null;
        chosenLanguageIcon = null;
        doctor = null;
        bg = null;
        textSwitcher = null;
        next = null;
        imageContainer = null;
        root = null;
        nextTextView = null;
    }

    /**
     * Sets the non-view fields from their singleton accessors, one per fragment instance.
     * getActivity() must already be available here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        initServiceBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first. Firing the notifier afterwards binds the views, and
        // contentView_ is already set by onCreateView.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with an arguments bundle.
     */
    public static LanguageChooserFragment_.FragmentBuilder_ builder() {
        return new LanguageChooserFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is found by id in the current layout. An id that is missing leaves its field
        // null.
        chosenLanguageIcon = ((ImageSwitcher) hasViews.internalFindViewById(R.id.chosenLanguageIcon));
        doctor = ((ImageView) hasViews.internalFindViewById(R.id.doctor));
        bg = ((ImageView) hasViews.internalFindViewById(R.id.bg));
        textSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.textSwitcher));
        next = ((LinearLayout) hasViews.internalFindViewById(R.id.next));
        imageContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.imageContainer));
        root = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.root));
        nextTextView = ((TextView) hasViews.internalFindViewById(R.id.nextTextView));
        // Flags are collected in the fixed order de, en, fr, hi, hu, ja, ko, pt, and any flag not
        // found is skipped. For example, without flag_hi the list holds seven views and flag_hu
        // moves to index 3.
        ArrayList<ImageView> tempFlags = new ArrayList<>();
        ImageView tempImageView0 = ((ImageView) hasViews.internalFindViewById(R.id.flag_de));
        ImageView tempImageView1 = ((ImageView) hasViews.internalFindViewById(R.id.flag_en));
        ImageView tempImageView2 = ((ImageView) hasViews.internalFindViewById(R.id.flag_fr));
        ImageView tempImageView3 = ((ImageView) hasViews.internalFindViewById(R.id.flag_hi));
        ImageView tempImageView4 = ((ImageView) hasViews.internalFindViewById(R.id.flag_hu));
        ImageView tempImageView5 = ((ImageView) hasViews.internalFindViewById(R.id.flag_ja));
        ImageView tempImageView6 = ((ImageView) hasViews.internalFindViewById(R.id.flag_ko));
        ImageView tempImageView7 = ((ImageView) hasViews.internalFindViewById(R.id.flag_pt));
        if (tempImageView0!= null) {
            tempFlags.add(tempImageView0);
            // Every flag calls the same onFlagClicked, which receives the clicked view to tell the
            // flags apart.
            tempImageView0 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView1!= null) {
            tempFlags.add(tempImageView1);
            tempImageView1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView2!= null) {
            tempFlags.add(tempImageView2);
            tempImageView2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView3!= null) {
            tempFlags.add(tempImageView3);
            tempImageView3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView4!= null) {
            tempFlags.add(tempImageView4);
            tempImageView4 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView5!= null) {
            tempFlags.add(tempImageView5);
            tempImageView5 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView6!= null) {
            tempFlags.add(tempImageView6);
            tempImageView6 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        if (tempImageView7!= null) {
            tempFlags.add(tempImageView7);
            tempImageView7 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.onFlagClicked(view);
                }

            });
        }
        // The next button gets its click handler only when it exists in the layout.
        if (next!= null) {
            next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LanguageChooserFragment_.this.next();
                }

            });
        }
        // The list is assigned only after every listener is set, and init() runs last, so it sees
        // all bound views and the complete flag list.
        this.flags = tempFlags;
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LanguageChooserFragment_.FragmentBuilder_, LanguageChooserFragment>
    {


        @Override
        public LanguageChooserFragment build() {
            // Creates the subclass so the setup above runs, and attaches the builder's argument
            // bundle.
            LanguageChooserFragment_ fragment_ = new LanguageChooserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
