/*
 * Subclass of NewLanguageChooserFragment that supplies its dependencies, inflates its layout and
 * binds its views and click handlers. During onCreate, init_ registers this object for view-change
 * callbacks and fills app and analyticsManager before the superclass onCreate runs. After the view
 * exists, onViewCreated fires the notifier, and onViewChanged looks up each view, wires the flag
 * and next clicks, stores the flag list and then calls init(). onDestroyView drops every view
 * reference so the next view creation binds them again, and FragmentBuilder_ makes instances of
 * this subclass with builder arguments.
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

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.views.AutoResizeTextView;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLanguageChooserFragment_ extends NewLanguageChooserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener that init_ registers during onCreate; onViewCreated notifies it, which
     * leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView, searched by internalFindViewById; it is null before the view is
     * created and after onDestroyView.
     */
    private View contentView_;

    public NewLanguageChooserFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Makes this instance's notifier the current one so that registration inside init_ lands
        // here, and keeps the previous notifier so it can be restored afterwards; without the
        // restore, later registrations by other objects would attach to this fragment.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    /**
     * Entry point for creating the fragment, so the binding in this subclass is always present.
     */
    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    /**
     * Returns null when no view exists, so lookups before onCreateView or after onDestroyView
     * yield null; the unchecked cast fails only where the caller uses a mismatched type.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        if(contentView_ == null)
            return null;
        else
            return (T)contentView_.findViewById(id);
    }

    /**
     * A view from the superclass takes precedence; otherwise the chooser layout is inflated
     * without attaching, since the fragment manager adds the returned view to the container
     * itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_new_language_chooser, container, false);
        return contentView_;
    }

    /**
     * Clearing the references lets a fragment kept on the back stack release its old view
     * hierarchy; onViewChanged binds them again when a new view is created.
     */
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        chosenLanguageIcon = null;
        doctor = null;
        bg = null;
        textSwitcher = null;
        next = null;
        imageContainer = null;
        root = null;
        continueButtonText = null;
    }

    /**
     * Runs before super.onCreate, so app, analyticsManager and the service bus setup are ready
     * when the superclass onCreate executes.
     */
    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        initServiceBus();
    }

    /**
     * Notification follows super.onViewCreated, so view binding and init() happen after the
     * superclass has handled the new view.
     */
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasviews)
    {
        chosenLanguageIcon = (ImageSwitcher)hasviews.internalFindViewById(R.id.chosenLanguageIcon);
        doctor = (ImageView)hasviews.internalFindViewById(R.id.doctor);
        bg = (ImageView)hasviews.internalFindViewById(R.id.bg);
        textSwitcher = (TextSwitcher)hasviews.internalFindViewById(R.id.textSwitcher);
        next = (LinearLayout)hasviews.internalFindViewById(R.id.next);
        imageContainer = (PercentRelativeLayout)hasviews.internalFindViewById(R.id.imageContainer);
        root = (PercentRelativeLayout)hasviews.internalFindViewById(R.id.root);
        continueButtonText = (AutoResizeTextView)hasviews.internalFindViewById(R.id.continueButtonText);
        // Collects only the flags present in the layout, in the fixed order de, en, fr, hi, hu,
        // ja, ko, pt; if flag_hi were absent the list would hold seven views and hu would sit at
        // index 3.
        ArrayList<ImageView> arraylist = new ArrayList<>();
        ImageView imageview = (ImageView)hasviews.internalFindViewById(R.id.flag_de);
        ImageView imageview1 = (ImageView)hasviews.internalFindViewById(R.id.flag_en);
        ImageView imageview2 = (ImageView)hasviews.internalFindViewById(R.id.flag_fr);
        ImageView imageview3 = (ImageView)hasviews.internalFindViewById(R.id.flag_hi);
        ImageView imageview4 = (ImageView)hasviews.internalFindViewById(R.id.flag_hu);
        ImageView imageview5 = (ImageView)hasviews.internalFindViewById(R.id.flag_ja);
        ImageView imageview6 = (ImageView)hasviews.internalFindViewById(R.id.flag_ko);
        ImageView imageview7 = (ImageView)hasviews.internalFindViewById(R.id.flag_pt);
        // Each flag forwards its own view to onFlagClicked, so one handler serves every flag and
        // tells them apart by the view passed in.
        if(imageview != null)
        {
            arraylist.add(imageview);
            imageview.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview1 != null)
        {
            arraylist.add(imageview1);
            imageview1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview2 != null)
        {
            arraylist.add(imageview2);
            imageview2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview3 != null)
        {
            arraylist.add(imageview3);
            imageview3.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview4 != null)
        {
            arraylist.add(imageview4);
            imageview4.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview5 != null)
        {
            arraylist.add(imageview5);
            imageview5.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview6 != null)
        {
            arraylist.add(imageview6);
            imageview6.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        if(imageview7 != null)
        {
            arraylist.add(imageview7);
            imageview7.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onFlagClicked(view);
                }

            }
);
        }
        // The continue control is wired only when the layout contains it.
        if(next != null)
            next.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    next();
                }

            }
);
        // The list is assigned before init() so that init sees the flags together with all the
        // other bound views.
        flags = arraylist;
        init();
    }

    /**
     * build creates this subclass rather than the base class and attaches the arguments collected
     * by the builder.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewLanguageChooserFragment>
    {

        public NewLanguageChooserFragment build()
        {
            NewLanguageChooserFragment_ newlanguagechooserfragment_ = new NewLanguageChooserFragment_();
            newlanguagechooserfragment_.setArguments(args);
            return newlanguagechooserfragment_;
        }
    }

}
