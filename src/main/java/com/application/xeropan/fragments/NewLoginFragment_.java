/*
 * Subclass of NewLoginFragment that inflates fragment_login, binds fragmentContainer and then
 * starts the flow by calling init(). onCreate temporarily installs this instance's notifier so
 * that init_ registers it, and onViewCreated later fires that notifier, which leads into
 * onViewChanged. onDestroyView clears the stored view references, and FragmentBuilder_ creates
 * instances of this subclass with the builder's arguments.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLoginFragment_ extends NewLoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public NewLoginFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Swapping in this instance's notifier around init_ keeps the listener registration scoped
        // to this fragment, and the prior notifier is put back after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    /**
     * Yields null once the view is destroyed or before it is created.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        if(contentView_ == null)
            return null;
        else
            return (T)contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The login layout is inflated only when the superclass returns no view; attachToRoot is
        // false because the fragment manager attaches it.
        if(contentView_ == null)
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // Lets a retained fragment release its old container; it is bound again on the next view
        // creation.
        fragmentContainer = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasviews)
    {
        // The container must be bound before init(), since init places the chooser fragment into
        // R.id.fragmentContainer through the child fragment manager.
        fragmentContainer = (RelativeLayout)hasviews.internalFindViewById(R.id.fragmentContainer);
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewLoginFragment>
    {

        public NewLoginFragment build()
        {
            NewLoginFragment_ newloginfragment_ = new NewLoginFragment_();
            newloginfragment_.setArguments(args);
            return newloginfragment_;
        }
    }

}
