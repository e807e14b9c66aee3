/*
 * Extends TitleBar with AndroidAnnotations plumbing for the title bar fragment. onCreate registers
 * the fragment on its own notifier. onCreateView keeps the parent's view, or inflates
 * layout_titlebar when the parent returns none. onViewCreated then fires onViewChanged, which
 * looks up the child views and routes clicks to back() or showShop(). onDestroyView clears those
 * references. setup, setBackLayerWidth and backButton hand the parent's versions to
 * UiThreadExecutor, and instances are made through builder(), which attaches the arguments.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.balysv.materialripple.MaterialRippleLayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleBar_
    extends TitleBar
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of this fragment's views, searched by internalFindViewById. It is null before
     * onCreateView and again after onDestroyView.
     */
    private View contentView_;

    /**
     * Notifier owned by this fragment. It holds the listener that init_ registers, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null instead of throwing when no view exists yet. The cast is unchecked, so
        // asking for the wrong T fails later as a ClassCastException at the caller.
        return contentView_ == null?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins. layout_titlebar is inflated only when the parent returns null,
        // with attachToRoot false because the fragment framework adds the view to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.layout_titlebar, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference after the parent's teardown so the destroyed hierarchy is not
        // reached through these fields. A later onViewCreated binds them again.
        super.onDestroyView();
        contentView_ = null;
        coinTextView = null;
        versionNumber = null;
        title = null;
        iconWrapper = null;
        icon = null;
        back = null;
        diamond = null;
        root = null;
        backLayer = null;
        backLayerContainer = null;
        toShopButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated, when contentView_ is already set, so the
        // lookups in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can give null when the id is absent from the inflated view, so each listener
        // below is attached only to a non-null view. back, title and backLayer all lead to back();
        // toShopButton, diamond and coinTextView all lead to showShop().
        coinTextView = ((TextView) hasViews.internalFindViewById(R.id.coinTextView));
        versionNumber = ((TextView) hasViews.internalFindViewById(R.id.versionNumber));
        title = ((AutofitTextView) hasViews.internalFindViewById(R.id.title));
        iconWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.iconWrapper));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        back = ((ImageView) hasViews.internalFindViewById(R.id.back));
        // Kept as a plain View through the generic return type, with no cast.
        diamond = hasViews.internalFindViewById(R.id.diamond);
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        backLayer = ((LinearLayout) hasViews.internalFindViewById(R.id.backLayer));
        backLayerContainer = ((MaterialRippleLayout) hasViews.internalFindViewById(R.id.backLayerContainer));
        toShopButton = ((LinearLayout) hasViews.internalFindViewById(R.id.toShopButton));
        if (back!= null) {
            back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.back();
                }
            });
        }
        if (title!= null) {
            title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.back();
                }
            });
        }
        if (backLayer!= null) {
            backLayer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.back();
                }
            });
        }
        if (toShopButton!= null) {
            toShopButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.showShop();
                }
            });
        }
        if (diamond!= null) {
            diamond.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.showShop();
                }
            });
        }
        if (coinTextView!= null) {
            coinTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TitleBar_.this.showShop();
                }
            });
        }
    }

    @Override
    public void setup() {
        // Hands the parent's setup to UiThreadExecutor with zero delay so that it runs on the main
        // thread. It may not have run yet when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TitleBar_.super.setup();
            }
        }
        , 0);
    }

    @Override
    public void setBackLayerWidth() {
        // Same main-thread handoff as setup, for the parent's setBackLayerWidth.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TitleBar_.super.setBackLayerWidth();
            }
        }
        , 0);
    }

    @Override
    public void backButton() {
        // Same main-thread handoff, for the parent's backButton.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TitleBar_.super.backButton();
            }
        }
        , 0);
    }

    /**
     * Builder that collects the fragment arguments in args. build() creates a TitleBar_ so that
     * all the wiring above applies, and returns it typed as TitleBar.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TitleBar>
    {


        @Override
        public TitleBar build() {
            TitleBar_ fragment_ = new TitleBar_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
