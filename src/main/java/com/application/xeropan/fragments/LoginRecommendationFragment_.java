/*
 * Extends the login prompt, fills its fields and views, and decides the thread each login step
 * runs on. onCreate reads the skipTutorial argument and the default pack string, and sets the
 * shared manager singletons. onViewChanged then binds the views and calls initBase() followed by
 * init(). notifyLoggedIn and setLoginSettings are handed to UiThreadExecutor to run on the main
 * thread. The Facebook, Google, registerGCM and loginWithoutUser steps run through
 * BackgroundExecutor, and any throwable from them is forwarded to the default uncaught-exception
 * handler.
 */
package com.application.xeropan.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.GoogleApiManager_;
import com.application.xeropan.views.BaseLoginButtonView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginRecommendationFragment_
    extends LoginRecommendationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's skipTutorial setter and by injectFragmentArguments_.
     */
    public final static String SKIP_TUTORIAL_ARG = "skipTutorial";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier around init_, so the registration inside init_
        // attaches to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login_recommendation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        facebookLogin = null;
        googleLogin = null;
        close = null;
        loginHeaderText = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses the activity's resources, so the fragment must be attached by onCreate.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The default pack text is set here. The base init later overwrites it for test users.
        loginRecommendationXcPack = resources_.getString(R.string.loginRecommendationXcPack);
        // Arguments are read before the singletons are set. A missing bundle or missing key leaves
        // skipTutorial at its current value.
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
        // Fires the notifier after the superclass handles the view, which binds fields and runs
        // both init methods.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginRecommendationFragment_.FragmentBuilder_ builder() {
        return new LoginRecommendationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        facebookLogin = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.facebookLogin));
        googleLogin = ((BaseLoginButtonView) hasViews.internalFindViewById(R.id.googleLogin));
        close = ((LinearLayout) hasViews.internalFindViewById(R.id.close));
        loginHeaderText = ((AutofitTextView) hasViews.internalFindViewById(R.id.loginHeaderText));
        if (close!= null) {
            close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LoginRecommendationFragment_.this.closeLoginRecommendation();
                }

            });
        }
        // initBase runs before init, so the base class's setup is done before the buttons are
        // bound.
        initBase();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_!= null) {
            if (args_.containsKey(SKIP_TUTORIAL_ARG)) {
                skipTutorial = args_.getBoolean(SKIP_TUTORIAL_ARG);
            }
        }
    }

    @Override
    public void notifyLoggedIn(final UserDTO user) {
        // The superclass version runs on the main thread no matter which thread the login result
        // arrives on, because it changes views and the host activity.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginRecommendationFragment_.super.notifyLoggedIn(user);
            }

        }
        , 0);
    }

    @Override
    public void setLoginSettings(final UserDTO user) {
        // Wrapped the same way as notifyLoggedIn, so the base login settings are also applied on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginRecommendationFragment_.super.setLoginSettings(user);
            }

        }
        , 0);
    }

    @Override
    void logInWithFacebook() {
        // The Facebook login runs off the main thread, so facebookLogin returns right after
        // showing the loader.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginRecommendationFragment_.super.logInWithFacebook();
                } catch (final Throwable e) {
                    // The executor catches the throwable, and it is passed to the default
                    // uncaught-exception handler instead of ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startConnect() {
        // The Google connection starts on a background thread, in the same way as the Facebook
        // login.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginRecommendationFragment_.super.startConnect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void registerGCM() {
        // Registration and anonymous login also run in the background, with the same throwable
        // forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginRecommendationFragment_.super.registerGCM();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loginWithoutUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginRecommendationFragment_.super.loginWithoutUser();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoginRecommendationFragment_.FragmentBuilder_, LoginRecommendationFragment>
    {


        @Override
        public LoginRecommendationFragment build() {
            // Builds this subclass so that injection and thread routing apply, and sets the
            // collected arguments.
            LoginRecommendationFragment_ fragment_ = new LoginRecommendationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the flag under SKIP_TUTORIAL_ARG and returns the builder, so calls can be chained
         * before build().
         */
        public LoginRecommendationFragment_.FragmentBuilder_ skipTutorial(boolean skipTutorial) {
            args.putBoolean(SKIP_TUTORIAL_ARG, skipTutorial);
            return this;
        }

    }

}
