/*
 * A subclass of NewStartFragment that fills in its resources, service singletons and fragment
 * arguments in onCreate. It inflates the layout and, once the view exists, looks up every widget,
 * attaches click listeners and then calls initBase and initPartials. Some superclass methods are
 * overridden so the superclass body runs through UiThreadExecutor, and others so it runs on a
 * BackgroundExecutor task. A static OnViewChangedNotifier swap during onCreate ties this fragment
 * to its own notifier, which onViewCreated later fires to bind the views. FragmentBuilder_ writes
 * the skipTutorial and stateParam arguments that injectFragmentArguments_ reads back in onCreate.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.views.AutoResizeTextView;
import com.application.xeropan.views.BaseLoginButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewStartFragment_
    extends NewStartFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_, which writes them into the arguments Bundle, and
     * injectFragmentArguments_, which reads them back, so the two must stay identical.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    public final static String STATE_PARAM_ARG = "stateParam";
    /**
     * Root view returned from onCreateView; null before inflation and after onDestroyView, which
     * makes internalFindViewById return null at those times.
     */
    private View contentView_;
    /**
     * Per-instance notifier; init_ registers this fragment on it, and onViewCreated fires it to
     * run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ so that registerOnViewChangedListener in
        // init_ lands on this fragment's own notifier, and it is restored after super.onCreate so
        // later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected strings, services and argument fields
        // are already set when the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups are made only inside the fragment's own root view; with no view yet, every
        // lookup yields null, and onViewChanged then skips the listener for that widget.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; fragment_new_start is inflated only
        // when super returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_new_start, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After super.onDestroyView, every bound widget field is cleared so the fragment does not
        // keep the destroyed hierarchy alive; a later onCreateView and onViewChanged rebind them
        // all.
        super.onDestroyView();
        contentView_ = null;
        docContainer = null;
        textContainer = null;
        animatedRelativeLayout = null;
        startHeader = null;
        languageChooserHeader = null;
        levelChooserHeader = null;
        socialLoginHeader = null;
        textSwitcher = null;
        startContent = null;
        languageChooserContent = null;
        levelChooserContent = null;
        socialLoginContent = null;
        chosenLanguageIcon = null;
        doctor = null;
        imageContainer = null;
        continueButtonText = null;
        next = null;
        topLanguageSelector = null;
        bottomLanguageSelector = null;
        beginnerText = null;
        advancedText = null;
        professionalText = null;
        facebookLoginButton = null;
        googleLoginButton = null;
        loginWithoutRegistrationButton = null;
        whyLoginButton = null;
        socialDocImage = null;
        couponButton = null;
        startLogInButtonsContainer = null;
        startButtonContainer = null;
        startFacebookLoginButton = null;
        startGoogleLoginButton = null;
        creditsButton = null;
        newStartText = null;
        creditsText = null;
        mouthAnimImage = null;
        infoContainer = null;
        startRegistratedUserText = null;
        newStartBackButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds because init_ runs only from onCreate,
        // after the fragment is attached.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        registrationXcPack = resources_.getString(R.string.registrationXcPack);
        loginWithoutRegistrationXcPack = resources_.getString(R.string.loginWithoutRegistrationXcPack);
        // Arguments are injected before the service singletons are fetched; neither step depends
        // on the other.
        injectFragmentArguments_();
        app = CodeYardApplication_.getInstance();
        webServerService = WebServerService_.getInstance_(getActivity());
        tutorialManager = TutorialManager_.getInstance_(getActivity());
        googleApiManager = GoogleApiManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier calls onViewChanged on every listener registered during onCreate,
        // which here is this fragment, so widget fields and click listeners are bound only after
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments, e.g.
     * builder().skipTutorial(true).build().
     */
    public static NewStartFragment_.FragmentBuilder_ builder() {
        return new NewStartFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each widget is found by id in the current view and cast to the type its field expects;
        // an id missing from the layout leaves the field null.
        docContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.docContainer));
        textContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.textContainer));
        animatedRelativeLayout = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.animatedRelativeLayout));
        startHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.startHeader));
        languageChooserHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.languageChooserHeader));
        levelChooserHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.levelChooserHeader));
        socialLoginHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.socialLoginHeader));
        textSwitcher = ((TextSwitcher) hasViews.internalFindViewById(R.id.textSwitcher));
        startContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.startContent));
        languageChooserContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.languageChooserContent));
        levelChooserContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.levelChooserContent));
        socialLoginContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.socialLoginContent));
        chosenLanguageIcon = ((ImageSwitcher) hasViews.internalFindViewById(R.id.chosenLanguageIcon));
        doctor = ((ImageView) hasViews.internalFindViewById(R.id.doctor));
        imageContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.imageContainer));
        continueButtonText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.continueButtonText));
        next = ((LinearLayout) hasViews.internalFindViewById(R.id.next));
        topLanguageSelector = ((LinearLayout) hasViews.internalFindViewById(R.id.topLanguageSelector));
        bottomLanguageSelector = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomLanguageSelector));
        beginnerText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.beginnerText));
        advancedText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.advancedText));
        professionalText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.professionalText));
        facebookLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.facebookLoginButton));
        googleLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.googleLoginButton));
        loginWithoutRegistrationButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.loginWithoutRegistrationButton));
        whyLoginButton = ((TextView) hasViews.internalFindViewById(R.id.whyLoginButton));
        socialDocImage = ((ImageView) hasViews.internalFindViewById(R.id.socialDocImage));
        couponButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.couponButton));
        startLogInButtonsContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.startLogInButtonsContainer));
        startButtonContainer = ((PercentRelativeLayout) hasViews.internalFindViewById(R.id.startButtonContainer));
        startFacebookLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.startFacebookLoginButton));
        startGoogleLoginButton = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.startGoogleLoginButton));
        creditsButton = ((ImageView) hasViews.internalFindViewById(R.id.creditsButton));
        newStartText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.newStartText));
        creditsText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.creditsText));
        mouthAnimImage = ((ImageView) hasViews.internalFindViewById(R.id.mouthAnimImage));
        infoContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.infoContainer));
        startRegistratedUserText = ((AutoResizeTextView) hasViews.internalFindViewById(R.id.startRegistratedUserText));
        newStartBackButton = ((LinearLayout) hasViews.internalFindViewById(R.id.newStartBackButton));
        // These four views get click handlers only, so they are kept as locals instead of fields.
        View view_start = hasViews.internalFindViewById(R.id.start);
        View view_beginner_container = hasViews.internalFindViewById(R.id.beginnerContainer);
        View view_advanced_container = hasViews.internalFindViewById(R.id.advancedContainer);
        View view_professional_container = hasViews.internalFindViewById(R.id.professionalContainer);
        // Each listener is attached only when its view was found, so a layout without one of these
        // ids skips that handler instead of throwing.
        if (infoContainer!= null) {
            infoContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.infoClick();
                }

            }
            );
        }
        if (view_start!= null) {
            view_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.start();
                }

            }
            );
        }
        if (creditsButton!= null) {
            creditsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.creditsClick();
                }

            }
            );
        }
        if (next!= null) {
            next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.nextFromLanguageChooser();
                }

            }
            );
        }
        if (startRegistratedUserText!= null) {
            startRegistratedUserText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.registratedUserTextIsClicked();
                }

            }
            );
        }
        if (newStartBackButton!= null) {
            newStartBackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.newStartBackButtonIsClicked();
                }

            }
            );
        }
        if (view_beginner_container!= null) {
            view_beginner_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.beginnerButtonIsClicked();
                }

            }
            );
        }
        if (view_advanced_container!= null) {
            view_advanced_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.advanceButtonIsClicked();
                }

            }
            );
        }
        if (view_professional_container!= null) {
            view_professional_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.professionalButtonIsClicked();
                }

            }
            );
        }
        if (couponButton!= null) {
            couponButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewStartFragment_.this.couponButton();
                }

            }
            );
        }
        // initBase and initPartials run last, after every field and listener above is in place, so
        // they can use any bound widget.
        initBase();
        initPartials();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        // With no arguments Bundle, skipTutorial and stateParam keep whatever values the
        // superclass gives them.
        if (args_ != null) {
            // Each field is overwritten only when its key is present, so an argument the builder
            // never set does not reset the field to false or null.
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
            if (args_.containsKey(STATE_PARAM_ARG)) {
                // The Serializable value is cast to State; a value of another type stored under
                // this key would fail here with a ClassCastException.
                stateParam = ((State) args_.getSerializable(STATE_PARAM_ARG));
            }
        }
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // The superclass notifyLoggedIn is handed to UiThreadExecutor with zero delay, and that
        // task hands it to the executor again before the superclass body runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        NewStartFragment_.super.notifyLoggedIn(user);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // The overrides from here to goToIsland keep the superclass behaviour but route it through
        // UiThreadExecutor with zero delay; each parameter is final so the Runnable can capture
        // it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.setLoginSettings(user);
            }

        }
        , 0);
    }

    @Override
    void addTextPiece(final int finalI) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.addTextPiece(finalI);
            }

        }
        , 0);
    }

    @Override
    public void fadeViewToAlpha(final View view, final float alpha, final int ANIM_TIME) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.fadeViewToAlpha(view, alpha, ANIM_TIME);
            }

        }
        , 0);
    }

    @Override
    public void showNextButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.showNextButton();
            }

        }
        , 0);
    }

    @Override
    void notifyUiAfterCoupon(final RedeemCouponRestResponse redeemCouponRestResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.notifyUiAfterCoupon(redeemCouponRestResponse);
            }

        }
        , 0);
    }

    @Override
    public void notifyTutorialUpdate(final UserDTO user) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.notifyTutorialUpdate(user);
            }

        }
        , 0);
    }

    @Override
    public void goToIsland() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewStartFragment_.super.goToIsland();
            }

        }
        , 0);
    }

    @Override
    void logInWithFacebook() {
        // The overrides from here to redeemCoupon run the superclass method on a
        // BackgroundExecutor task, so the caller returns at once and the body must not touch views
        // directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.logInWithFacebook();
                } catch (Throwable e) {
                    // A Throwable from the background body is passed to the default uncaught
                    // exception handler with the worker thread, so failures are reported there
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void startConnect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.startConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void registerGCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.registerGCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginWithoutUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.loginWithoutUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginTutorialUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.loginTutorialUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void redeemCoupon(final String couponCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewStartFragment_.super.redeemCoupon(couponCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle; each setter returns the builder so calls
     * can be chained before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NewStartFragment_.FragmentBuilder_, NewStartFragment>
    {


        @Override
        public NewStartFragment build() {
            // The builder always creates this subclass, not the plain NewStartFragment, so the
            // field injection and view binding above take effect.
            NewStartFragment_ fragment_ = new NewStartFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewStartFragment_.FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            // Stored under SKIP_TUTORIAL_ARG; e.g. skipTutorial(true) makes
            // injectFragmentArguments_ set the skipTutorial field to true in onCreate.
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

        public NewStartFragment_.FragmentBuilder_ stateParam(State stateParam) {
            // Stored as a Serializable under STATE_PARAM_ARG and cast back to State by
            // injectFragmentArguments_.
            args.putSerializable(STATE_PARAM_ARG, stateParam);
            return this;
        }

    }

}
