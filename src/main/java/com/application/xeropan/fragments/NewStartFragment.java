/*
 * Runs a multi-step onboarding screen: an intro where recorded speech plays while a caption
 * reveals one word at a time, then language, level and social-login panels that slide in from the
 * right as `state` moves forward. initPartials parks every later panel one display width
 * off-screen, and each show method slides the outgoing header/content pair left and the incoming
 * pair to zero. nextPartial picks the next show method from `state`. A level choice logs in a
 * tutorial user on a background thread, the social buttons hand off to inherited Facebook, Google
 * or no-registration logins that finish through onActivityResult and notifyLoggedIn, and a coupon
 * dialog adds its XC value to the amount shown on the social buttons.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.CreditsActivity_;
import com.application.xeropan.NewLoginDescribeActivity_;
import com.application.xeropan.OverlayActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SplashActivity;
import com.application.xeropan.core.EffectManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.game.SceneManager;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.game.scenes.LoginScene;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.CouponType;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager.CTAEvent;
import com.application.xeropan.net.AnalyticsManager.Screen;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.AutoResizeTextView;
import com.application.xeropan.views.BaseLoginButtonView;
import com.application.xeropan.views.FlagImageView;
import com.application.xeropan.views.LanguageChooserResizeText;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_new_start)
public class NewStartFragment extends BaseLoginFragment {

    /**
     * Duration in milliseconds shared by every slide and flag fade here; because it is a non-final
     * static, changing it changes the timing for all instances.
     */
    public static int ANIM_TIME = 300;
    /**
     * Request code for the login description screen opened from the why-login button;
     * onActivityResult matches it to decide which social login to start.
     */
    public static final int WHY_LOGIN_REQUEST = 500;
    /**
     * Filled from the string resource with the same name; initSocialLogin parses it with
     * Integer.parseInt, so the resource must hold only digits or a NumberFormatException is
     * thrown.
     */
    @StringRes
    String registrationXcPack;
    /**
     * Passed unparsed as the amount shown on the login-without-registration button.
     */
    @StringRes
    String loginWithoutRegistrationXcPack;
    /**
     * One header and one content panel for each step; every pair except the start pair begins
     * shifted right by the display width.
     */
    @ViewById
    RelativeLayout startHeader, startContent, levelChooserHeader, levelChooserContent, languageChooserHeader, languageChooserContent, socialLoginHeader, socialLoginContent;
    @ViewById
    PercentRelativeLayout startLogInButtonsContainer;
    @ViewById
    PercentRelativeLayout startButtonContainer;
    @ViewById
    PercentRelativeLayout docContainer, textContainer, animatedRelativeLayout, imageContainer;
    @ViewById
    AutoResizeTextView continueButtonText, beginnerText, advancedText, professionalText, creditsText, newStartText, startRegistratedUserText;
    @ViewById
    BaseLoginButtonView facebookLoginButton, googleLoginButton, loginWithoutRegistrationButton, couponButton, startFacebookLoginButton, startGoogleLoginButton;
    @ViewById
    ImageView doctor, creditsButton, mouthAnimImage, socialDocImage;
    @ViewById
    TextSwitcher textSwitcher;
    @ViewById
    ImageSwitcher chosenLanguageIcon;
    @ViewById
    LinearLayout next, newStartBackButton;
    @ViewById
    LinearLayout topLanguageSelector, bottomLanguageSelector;
    @ViewById
    TextView whyLoginButton;
    @ViewById
    LinearLayout infoContainer;
    /**
     * Built by initLanguageChooser with the current app locale's flag at index 0; setSelected
     * walks it to highlight one flag and dim the rest. Each call to initLanguageChooser appends
     * new views, and nothing shown here clears the list.
     */
    ArrayList<FlagImageView> flags = new ArrayList<>();
    int wordCounter = 0;
    String almostSameText = "";
    /**
     * Current step; nextPartial reads it to choose the next panel, and each show method sets it
     * before its animations start.
     */
    protected State state = State.START;
    Dialog couponDialog;
    private NewLoginFragment.OnNextClickListener onNextClickListener;
    /**
     * Localized display name of the last tapped flag, set by trackCta. localeChange inserts it
     * into the chooser text, and loginTutorialUser treats non-null as a sign that the server's
     * language should be updated.
     */
    private String selectedLanguage;
    private Display display;
    /**
     * Once set, onPause no longer stops the intro speech, so the audio keeps playing under the
     * info overlay. Nothing shown here sets it back to false.
     */
    private boolean infoContainerIsClicked = false;
    /**
     * Set by one of the three level buttons just before loginTutorialUser; both the login path and
     * startGame call name() on it, so it must be non-null by then.
     */
    private Level chosenLevel;
    /**
     * XC amount shown on the social login buttons. It stays 0 until initSocialLogin parses
     * registrationXcPack, and non-discount coupons raise it in notifyUiAfterCoupon.
     */
    private int userXc;
    private GameController controller;
    private boolean isEnglish = false;
    /**
     * Intro caption split into words in spoken order, each keeping its trailing space so that
     * joining them rebuilds the sentence. Index i is revealed at textTiming[i], so both arrays
     * must have the same length, which is 21 here. The first six pieces form the bold greeting in
     * concatDocText.
     */
    String[] textPieces = new String[]{
            "Hi, ", "my ", "name ", "is ", "Professor ", "Max! ", "I'm ", "your ", "personal ",
            "English ", "teacher. ", "And ", "I'll ", "help ", "you ", "speak ", "English ", "like ", "a ", "native ",
            "speaker."
    };
    /**
     * Reveal time in seconds for each piece, counted from the 100 ms start delay in
     * startTalkingDoc. For example, index 5 shows 1700 ms after that delay, about 1.8 s after
     * playback begins. An array shorter than textPieces would throw an index exception inside the
     * loop.
     */
    Float[] textTiming = new Float[]{0.2f, 0.9f, 1f, 1.1f, 1.3f, 1.7f, 2.7f, 2.9f, 3.1f, 3.8f, 4.1f, 5f, 5.1f, 5.3f, 5.5f, 5.6f, 6f, 6.5f, 6.9f, 6.95f, 7.2f};
    /**
     * Real pixel size from Display.getSize; recalculateBaseContainerHeights sizes the social image
     * from the width.
     */
    private int displayWidth;
    private int displayHeight;
    @Bean
    AnalyticsManager analyticsManager;
    /**
     * Created on each startTalkingDoc call and released by its own completion listener, so it must
     * not be used after docTalked turns false.
     */
    private MediaPlayer mediaPlayer;
    private boolean isVisible = false;
    /**
     * True from the start of playback until completion; stopDocTalking checks it so it never
     * pauses a player that the completion listener has already released.
     */
    private boolean docTalked = false;
    /**
     * The language last passed to setSelected.
     */
    LanguageSelection selectedId = null;
    /**
     * True while any fadeViewToAlpha animator runs; onFlagClicked ignores selection while it is
     * set. It is one flag shared by all fades, so the first fade to finish clears it even if
     * another fade is still running.
     */
    private boolean isPlayingAnimation = false;
    /**
     * Optional starting step passed as a fragment argument; null or START plays the intro, and any
     * other value skips straight to that panel.
     */
    @FragmentArg
    State stateParam;
    /**
     * Once true, every pending caption timer becomes a no-op. Nothing shown here clears it, so the
     * intro cannot resume after being stopped.
     */
    private boolean docTalkingStopped = false;

    /**
     * Frees the mouth animation: every bitmap frame is recycled and every frame's callback
     * detached, so the animation must never be started or drawn again after this. It does nothing
     * if the background is not an AnimationDrawable, for example when startMouthAnim never ran.
     */
    public void clear() {
        if (mouthAnimImage.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable mouthAnimation = (AnimationDrawable) mouthAnimImage.getBackground();
            for (int i = 0; i < mouthAnimation.getNumberOfFrames(); i++) {
                Drawable frame = mouthAnimation.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    // The isRecycled check lets clear run more than once, or meet frames that
                    // share a bitmap, without recycling a bitmap twice.
                    if (!((BitmapDrawable) frame).getBitmap().isRecycled()) {
                        ((BitmapDrawable) frame).getBitmap().recycle();
                    }
                }
                // Detaching the callback drops the drawable's reference back to its owner, even
                // for frames that are not bitmaps.
                frame.setCallback(null);
            }
        }
    }

    /**
     * Start-screen Google button; it follows the same path as socialGoogleLoginClicked but reports
     * a different analytics event.
     */
    void googleLoginClicked() {
        analyticsManager.trackEvent(CTAEvent.START_SCREEN_GOOGLE);
        Log.d("GOOGLE LOGIN", "clicked");
        // The loading overlay stays up until onActivityResult or the failure branch of
        // notifyLoggedIn hides it.
        getXActivity().showXLoading();
        startConnect();
    }

    /**
     * Start-screen Facebook button; it differs from socialFacebookLoginClicked only in its
     * analytics event and in not asking the login scene to keep loading.
     */
    void facebookLoginClicked() {
        analyticsManager.trackEvent(CTAEvent.START_SCREEN_FACEBOOK);
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        showKeyHash();
        logInWithFacebook();

    }

    /**
     * Steps in the order nextPartial visits them; after SOCIAL_LOGIN the next call leaves for the
     * island instead of showing another panel.
     */
    public enum State {
        START, LANGUAGE, LEVEL, SOCIAL_LOGIN
    }

    /**
     * Its name() is what gets stored in settings and sent as the chosen_level option, so renaming
     * a constant changes the stored value.
     */
    public enum Level {
        BEGINNER, ADVANCED, PROFESSIONAL
    }

    /**
     * Prepares all panels once the views exist: it parks the later panels off-screen, builds the
     * caption switcher, chooses the starting step from stateParam, and binds the start-screen
     * login buttons.
     */
    @AfterViews
    void initPartials() {
        // An exact string comparison with "en"; the result decides whether the info container is
        // faded in and shown.
        isEnglish = app.getCurrentLocale().equals("en");
        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        // Each incoming panel is placed exactly one display width to the right, so the later
        // animate().translationX(0) slides it in from just off-screen.
        levelChooserHeader.setTranslationX(display.getWidth());
        languageChooserHeader.setTranslationX(display.getWidth());
        socialLoginHeader.setTranslationX(display.getWidth());
        startLogInButtonsContainer.setTranslationX(display.getWidth());
        levelChooserContent.setTranslationX(display.getWidth());
        languageChooserContent.setTranslationX(display.getWidth());
        socialLoginContent.setTranslationX(display.getWidth());
        // The next button is pushed down by the full display height and stays hidden until
        // showNextButton animates it back to 0.
        next.setTranslationY(display.getHeight());
        // The display size read here is used only for the social image; the offsets above use
        // Display.getWidth and getHeight.
        Point displaySize = new Point();
        display.getSize(displaySize);

        displayWidth = displaySize.x;
        displayHeight = displaySize.y;

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The TextSwitcher calls this factory for each of its two child views, so both get the
        // same size limits and layout.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The view is inflated with no parent, which is why full-size, centred FrameLayout
                // params are set by hand below.
                LanguageChooserResizeText text = (LanguageChooserResizeText) inflater.inflate(R.layout.view_login_text_switcher, null);
                FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textViewLayoutParams.gravity = Gravity.CENTER;
                text.setMaxTextSize(getResources().getDimension(R.dimen.new_start_fragment_text_large));
                text.setMinTextSize(getResources().getDimension(R.dimen.new_start_fragment_text_tiny));
                text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                text.setSingleLine(false);
                text.setLayoutParams(textViewLayoutParams);
                resizeText(text, text.getMinTextSize(), text.getMaxTextSize());
                text.resizeText();
                return text;
            }
        });


        // Non-English users see the info container faded in; the visibility set further down in
        // this method agrees with this choice.
        if (!isEnglish) {
            fadeViewToAlpha(infoContainer, 1.0F, 300);
        }
        textSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        textSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);

        // State is reset to START even when stateParam asks for another step; the show method run
        // after the loading overlay hides sets the real step.
        state = NewStartFragment.State.START;
        float smallTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_tiny);
        float bigTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_xx_big);
        float minTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_tiny);
        float maxTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_medium);
        // For a later step, the start panels are hidden at once and the matching show method runs
        // only after the loading overlay finishes hiding, so its slide-in is visible.
        if (stateParam != null && stateParam != State.START) {
            switch (stateParam) {
                case LANGUAGE:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(new PulseLoadingView.DoneCallback() {
                        @Override
                        public void onDone() {
                            showLanguageChooser();
                        }
                    });
                    break;
                case LEVEL:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(new PulseLoadingView.DoneCallback() {
                        @Override
                        public void onDone() {
                            showLevelChooser();
                        }
                    });
                    break;
                case SOCIAL_LOGIN:
                    startHeader.setVisibility(View.GONE);
                    startContent.setVisibility(View.GONE);
                    ((XActivity) getActivity()).hideXLoading(new PulseLoadingView.DoneCallback() {
                        @Override
                        public void onDone() {
                            showSocialLogin();
                        }
                    });
                    break;
            }
        } else {
            ((XActivity) getActivity()).hideXLoading(new PulseLoadingView.DoneCallback() {
                @Override
                public void onDone() {
                    startTalkingDoc();
                }
            });

        }


        // The start-screen buttons get null for their amount, while the tutorial social buttons
        // show userXc.
        startFacebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, null, getResources().getString(R.string.startScreen_facebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginClicked();
            }
        });
        startGoogleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, null, getResources().getString(R.string.startScreen_google), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLoginClicked();
            }
        });


        // The welcome text may grow up to xx_big, but the returning-user text is capped at medium.
        resizeText(newStartText, smallTextSize, bigTextSize);
        resizeText(startRegistratedUserText, minTextSize, maxTextSize);
        registerGCM();


        if (isEnglish) {
            infoContainer.setVisibility(View.GONE);
        } else {
            infoContainer.setVisibility(View.VISIBLE);
        }
        app.getSettings().clearLastVisitedIsland();
    }

    /**
     * Sets infoContainerIsClicked first, so the onPause caused by the overlay activity does not
     * stop the intro speech.
     */
    @Click({R.id.info_container})
    void infoClick() {
        infoContainerIsClicked = true;
        OverlayActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).message(getResourcesForString().getString(R.string.StartFragment_info)).start();
        analyticsManager.trackEvent(CTAEvent.START_INFO);
    }

    /**
     * Starts the intro: it plays the speech and, after a 100 ms delay, schedules one timer for
     * each caption piece. All timers are created together and fire on their own, so the caption
     * timing depends only on textTiming and not on the audio's progress.
     */
    protected void startTalkingDoc() {
        docTalked = true;
        mediaPlayer = EffectManager.playResource(getContext(), R.raw.max);
        // On completion the player is released and docTalked cleared, which stops stopDocTalking
        // from pausing a released player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                docTalked = false;
            }
        });

        // Reveal each text piece in sync with the recorded speech
        RunTask.statTask(100, new RunTask.TimerCallback() {
            @Override
            public void complete() {
                // Example: i = 0 fires 200 ms after the outer delay and starts the mouth, and i =
                // 20 fires at 7200 ms, shows the full text and stops the mouth.
                for (int i = 0; i < textPieces.length; i++) {
                    // The loop index is copied into a final local so the anonymous callback can
                    // capture it.
                    final int finalI = i;
                    RunTask.statTask((int) (textTiming[i] * 1000), new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            addTextPiece(finalI);
                        }
                    });
                }

            }
        });
    }

    /**
     * The stop flag is set first so that caption timers still queued do nothing; the audio is
     * paused only while docTalked says the player is alive.
     */
    protected void stopDocTalking() {
        docTalkingStopped = true;
        if (docTalked) {
            mediaPlayer.pause();
        }

        stopMouthAnim();
    }

    /**
     * The annotation runs the body on the main thread, as the timer callbacks that call it
     * require. The text is set on the current child directly, so words appear without the
     * switcher's in and out animation.
     */
    @UiThread
    void addTextPiece(int i) {
        if (!docTalkingStopped) {
            ((TextView) textSwitcher.getCurrentView()).setText(Html.fromHtml(concatDocText(i)));
            // The mouth animation starts with the first piece and stops with the last one; a stop
            // in between comes only from stopDocTalking.
            if (i == 0) {
                startMouthAnim();
            }
            if (i == textPieces.length - 1) {
                stopMouthAnim();
            }
        }
    }

    // Already spoken greeting in bold, the rest spoken so far plain, the upcoming words in white
    private String concatDocText(int endOfOrdinary) {
        StringBuilder ordinary = new StringBuilder(), light1 = new StringBuilder(),
                light2 = new StringBuilder();


        for (int i = 0; i < textPieces.length; i++) {
            if (i <= endOfOrdinary) {
                if (i < 6) {
                    ordinary.append(textPieces[i]);
                } else {
                    light1.append(textPieces[i]);
                }
            } else {
                light2.append(textPieces[i]);
            }
        }
        return "<b>" + ordinary.toString() + "</b><br/>" + light1.toString() + "<font color='#ffffff'>" + light2.toString() + "</font>";
    }

    /**
     * The background is set again on every call, which gives a fresh AnimationDrawable; the cast
     * relies on R.drawable.doc_mouth being an animation-list.
     */
    protected void startMouthAnim() {
        mouthAnimImage.setBackgroundResource(R.drawable.doc_mouth);
        AnimationDrawable mouthAnimation = (AnimationDrawable) mouthAnimImage.getBackground();
        mouthAnimation.start();
    }

    /**
     * The instanceof check lets this run safely before startMouthAnim ever set the background,
     * which can happen when the intro is stopped in its first 300 ms.
     */
    protected void stopMouthAnim() {
        if (mouthAnimImage.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable mouthAnimation = (AnimationDrawable) mouthAnimImage.getBackground();
            mouthAnimation.stop();
            mouthAnimation.setCallback(null);
        }
    }

    /**
     * Start button: stops the intro and, while state is START, opens the language chooser.
     */
    @Click
    void start() {
        analyticsManager.trackEvent(CTAEvent.START_SCREEN_START);
        stopDocTalking();
        nextPartial();

    }

    /**
     * Advances one step based on state. From SOCIAL_LOGIN it shows the island only when the host
     * is a GameActivity or an IslandFallbackActivity; with any other host it does nothing.
     */
    private void nextPartial() {

        getXActivity().hideXLoading();
        if (state.equals(State.START)) {
            showLanguageChooser();
        } else if (state.equals(State.LANGUAGE)) {
            showLevelChooser();
        } else if (state.equals(State.LEVEL)) {
            showSocialLogin();
        } else if (state.equals(State.SOCIAL_LOGIN)) {
            if (getXActivity() instanceof GameActivity) {
                ((GameActivity) getXActivity()).showIsland();
            } else if (getXActivity() instanceof IslandFallbackActivity) {
                ((IslandFallbackActivity) getXActivity()).showIslandFragment();
            }
        }
    }

    @Click
    void creditsClick() {
        analyticsManager.trackEvent(CTAEvent.START_SCREEN_CREDITS);
        CreditsActivity_.intent(this).start();
    }


    /**
     * Routes results from the login description screen, the Google client, Google sign-in and the
     * Facebook manager. Loading is shown on entry and hidden by the last line whatever branch ran;
     * the two branches with timers hide it once more 200 ms later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

            getXActivity().showXLoading();
            // The result code chosen on the description screen decides which social login starts;
            // any other code starts nothing.
            if (requestCode == WHY_LOGIN_REQUEST) {
                // Result codes sent back by the login description screen
                if (resultCode == 441122) {
                    socialFacebookLoginClicked();
                } else if (resultCode == 441123) {
                    socialGoogleLoginClicked();
                }
                if(getXActivity()!=null) {
                    // The checked activity is kept: a login that ends within 200 ms removes this fragment from it.
                    final XActivity activity = getXActivity();
                    RunTask.statTask(200, new RunTask.TimerCallback() {
                        @Override
                        public void complete() {
                            activity.hideXLoading();
                        }
                    });
                }
            } else if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
                try {
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RC_SIGN_IN) {
                handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            } else {
                // Any other request code is treated as Facebook: a cancel shows the auth error,
                // and every other result is passed to fbManager.
                if (resultCode == Activity.RESULT_CANCELED) {
                    getXActivity().getErrorHandler().failure(getXActivity(), getString(R.string.loginAuthError), null);
                    if(getXActivity()!=null) {
                        RunTask.statTask(200, new RunTask.TimerCallback() {
                            @Override
                            public void complete() {
                                getXActivity().hideXLoading();
                            }
                        });
                    }
                } else {
                    fbManager.onActivityResult(requestCode, resultCode, data);
                }

            }
        getXActivity().hideXLoading();
    }

    /**
     * The bounds must be set before resizeText(), which fits the text inside the limits it
     * currently holds.
     */
    public void resizeText(AutoResizeTextView autoResizeTextView, float minTextSize, float maxTextSize) {
        autoResizeTextView.setMinTextSize(minTextSize);
        autoResizeTextView.setMaxTextSize(maxTextSize);
        autoResizeTextView.resizeText();
    }

    /**
     * Hides any loading overlay left up when returning from another activity, such as credits or
     * the description screen.
     */
    public void onResume() {
        super.onResume();
        isVisible = true;
        ((XActivity) getActivity()).hideXLoading();
    }

    /**
     * Leaving the screen stops the intro for good, because docTalkingStopped is never cleared;
     * only an info overlay click lets playback continue.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if (!infoContainerIsClicked) {
            stopDocTalking();
        }
    }

    /**
     * Gives the matching flag full alpha and a single pulse and applies its language; every other
     * flag fades to 0.6. With duplicate flags for one language, setupLanguage runs once for each
     * duplicate.
     */
    public void setSelected(LanguageSelection id) {
        selectedId = id;
        for (FlagImageView v : flags) {
            if (id == v.getLang()) {
                fadeViewToAlpha(v, 1f, ANIM_TIME);
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse_once));
                setupLanguage(id);
            } else {
                fadeViewToAlpha(v, 0.6f, ANIM_TIME);
            }
        }
    }

    /**
     * Fades a view to a target alpha in three cases. With animations disabled, or when the view is
     * already at the target, it sets the alpha directly: VISIBLE above 0, INVISIBLE at 0.
     * Otherwise it animates; for example, from 0.6 to 1 over 300 ms.
     */
    @UiThread
    public void fadeViewToAlpha(final View view, final float alpha, final int duration) {
        if (!UiUtils.isAnimationEnabled(getContext())) {
            view.setAlpha(alpha);
            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else if (view.getAlpha() == alpha) {
            view.setAlpha(alpha);
            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), alpha);
            anim.setDuration(duration);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isPlayingAnimation = true;
                    // A fully transparent view is made visible as the animation starts so the
                    // fade-in can be seen.
                    if (view.getAlpha() == 0) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A view that ends at alpha 0 becomes INVISIBLE, so it no longer receives
                    // clicks.
                    if (view.getAlpha() == 0) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    // Setting the target again makes the view end exactly on it, including after a
                    // cancel.
                    view.setAlpha(alpha);
                    isPlayingAnimation = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (view.getAlpha() == 0) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    view.setAlpha(alpha);
                    isPlayingAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
        }
    }

    /**
     * Moves to the language step: it builds the flags, slides the start pair out to the left while
     * fading it, and slides the language pair in. The chosen-language icon fades in only after the
     * content panel arrives.
     */
    public void showLanguageChooser() {
        state = State.LANGUAGE;
        initLanguageChooser();
        // Panels that slide out become GONE when their animation ends, so they no longer take
        // space or clicks.
        startHeader.animate().translationX(-display.getWidth()).alpha(0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startHeader.setVisibility(View.GONE);
            }
        });
        languageChooserHeader.animate().translationX(0).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);


                languageChooserHeader.setVisibility(View.VISIBLE);

            }
        });
        startContent.animate().translationX(-display.getWidth()).alpha(0.0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startContent.setVisibility(View.GONE);
            }
        });
        languageChooserContent.animate().translationX(0).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                languageChooserContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Layout is requested again after the content is in place, and the icon, set to
                // alpha 0 in initLanguageChooser, fades in over 300 ms.
                imageContainer.requestLayout();
                chosenLanguageIcon.requestLayout();
                fadeViewToAlpha(chosenLanguageIcon, 1f, 300);
            }
        });
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.new_language_chooser_description_text)));
    }

    /**
     * Sets the social step's height split: 0.34 + 0.2 + 0.46 fills the whole parent height. The
     * social image is a square 53% of the display width; for example, 1080 px gives 572 px.
     */
    public void recalculateBaseContainerHeights() {
        ((PercentLayoutHelper.PercentLayoutParams) docContainer.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.34f;
        docContainer.requestLayout();
        ((PercentLayoutHelper.PercentLayoutParams) textContainer.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.2f;
        textContainer.requestLayout();
        ((PercentLayoutHelper.PercentLayoutParams) animatedRelativeLayout.getLayoutParams()).getPercentLayoutInfo().heightPercent = 0.46f;
        animatedRelativeLayout.requestLayout();
        socialDocImage.getLayoutParams().width = (int) (displayWidth * 0.53);
        socialDocImage.getLayoutParams().height = (int) (displayWidth * 0.53);
        socialDocImage.requestLayout();
    }

    /**
     * Moves to the social step: it resizes the containers, slides the level pair out and the
     * social pair in. The social buttons are bound by initSocialLogin when the header's animation
     * starts.
     */
    public void showSocialLogin() {
        state = State.SOCIAL_LOGIN;
        recalculateBaseContainerHeights();
        levelChooserHeader.animate().translationX(-display.getWidth()).alpha(0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                levelChooserHeader.setVisibility(View.GONE);
            }
        });
        socialLoginHeader.animate().translationX(0).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);


                initSocialLogin();
                socialLoginHeader.setVisibility(View.VISIBLE);
            }
        });
        levelChooserContent.animate().translationX(-display.getWidth()).alpha(0.0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                levelChooserContent.setVisibility(View.GONE);
            }
        });
        socialLoginContent.animate().translationX(0.0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                socialLoginContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Moves to the level step: it slides the language pair out and the level pair in, then sets
     * the level texts and the caption.
     */
    public void showLevelChooser() {
        analyticsManager.trackScreen(Screen.LEVEL_LIST);
        state = State.LEVEL;
        languageChooserHeader.animate().translationX(-display.getWidth()).alpha(0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                languageChooserHeader.setVisibility(View.GONE);
            }
        });
        levelChooserHeader.animate().translationX(0).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                levelChooserHeader.setVisibility(View.VISIBLE);
            }
        });
        languageChooserContent.animate().translationX(-display.getWidth()).alpha(0.0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                languageChooserContent.setVisibility(View.GONE);
            }
        });
        levelChooserContent.animate().translationX(0.0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                levelChooserContent.setVisibility(View.VISIBLE);
            }
        });
        initLevelChooser();
    }

    /**
     * Creates one FlagImageView for every LanguageSelection value and puts the current app
     * locale's flag first, then deals the flags alternately into the two rows. For example,
     * indices 0, 2 and 4 go to the top row and 1, 3 and 5 to the bottom, so the current language
     * sits top-left.
     */
    protected void initLanguageChooser() {
        analyticsManager.trackScreen(Screen.LANGUAGE_LIST);
        chosenLanguageIcon.setAlpha(0f);

        float minTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_tiny);
        float maxTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_xx_big);
        List<LanguageSelection> languages = Arrays.asList(LanguageSelection.values());

        for (LanguageSelection l : languages) {
            FlagImageView v = new FlagImageView(getContext());
            v.setImageResource(l.getDrawableId());
            v.setLang(l);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFlagClicked((FlagImageView) v);
                }
            });
            // The flag of the current app language comes first
            if (app.getAppLocale().equals(l.getIdentifier())) {
                flags.add(0, v);
            } else {
                flags.add(v);
            }
        }

        for (int i = 0; i < flags.size(); i++) {
            if (i % 2 == 0) {
                topLanguageSelector.addView(flags.get(i));
            } else {
                bottomLanguageSelector.addView(flags.get(i));
            }
            // The LayoutParams exist only after addView, and the cast to LinearLayout.LayoutParams
            // relies on both rows being LinearLayouts.
            flags.get(i).getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_large);
            flags.get(i).getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_large);
            int gapSize = (int) getResources().getDimension(R.dimen.gap_mini_half);
            ((LinearLayout.LayoutParams) flags.get(i).getLayoutParams()).setMargins(gapSize, 0, gapSize, 0);
        }

        resizeText(continueButtonText, minTextSize, maxTextSize);

        // Each ImageView made here places itself on its first layout pass, relative to the doctor
        // image's measured size, then removes its listener so this runs only once. For example,
        // with the doctor 1000 px high, the flag gets a 30 px top margin, a 155 px right margin
        // and a height of 285 px.
        chosenLanguageIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                final ImageView imageView = new ImageView(getContext());
                imageView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                XActivity.removeOnGlobalLayoutListener(imageView, this);
                                ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                                ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = (int) (doctor.getMeasuredHeight() * 0.03f);
                                ((FrameLayout.LayoutParams) imageView.getLayoutParams()).rightMargin = (int) (doctor.getMeasuredHeight() * 0.155f);
                                ((FrameLayout.LayoutParams) imageView.getLayoutParams()).width = (int) (doctor.getMeasuredWidth() * 0.285f);
                                ((FrameLayout.LayoutParams) imageView.getLayoutParams()).height = (int) (doctor.getMeasuredHeight() * 0.285f);
                                imageContainer.invalidate();
                                imageContainer.requestLayout();

                            }
                        });
                return imageView;
            }
        });
        chosenLanguageIcon.setInAnimation(getContext(), R.anim.image_switcher_in);
        chosenLanguageIcon.setOutAnimation(getContext(), R.anim.image_switcher_out);
        // A placeholder flag stays until setupLanguage swaps in the chosen language's icon.
        chosenLanguageIcon.setImageResource(R.drawable.login_flag);
    }

    /**
     * The three level labels share one size range so they fit their buttons; the caption comes
     * from getResourcesForString so it follows the chosen locale.
     */
    protected void initLevelChooser() {
        final float minTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_tiny);
        final float maxTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_xx_big);
        resizeText(beginnerText, minTextSize, maxTextSize);
        resizeText(advancedText, minTextSize, maxTextSize);
        resizeText(professionalText, minTextSize, maxTextSize);
        textSwitcher.setText(Html.fromHtml(getResourcesForString().getString(R.string.levelChooserFragmentText)));
    }

    /**
     * Binds the social step: it records the screen, parses the registration XC and binds the
     * why-login, Facebook, Google, no-registration and coupon buttons. It runs from the header
     * animation's start listener, so each visit to this step binds again.
     */
    protected void initSocialLogin() {
        AnalyticsManager_.getInstance_(getContext()).trackScreen(Screen.TUTORIAL_20_LOGIN);
        state = State.SOCIAL_LOGIN;

        float minTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_tiny);
        float maxTextSize = getResources().getDimension(R.dimen.new_start_fragment_text_medium);
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.newSocialLoginPageText)));
        userXc = Integer.parseInt(registrationXcPack);
        whyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SHOW WHY REGISTER", "clicked");
                // The Facebook button's height is passed to the description screen, and its choice
                // comes back to onActivityResult under WHY_LOGIN_REQUEST.
                NewLoginDescribeActivity_.intent(getActivity()).xcValue(userXc).containerHeight(facebookLoginButton.getHeight()).startForResult(WHY_LOGIN_REQUEST);
                getActivity().overridePendingTransition(R.anim.shop_in_enter, R.anim.shop_out_enter);
            }
        });
        facebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, String.valueOf(userXc), getResources().getString(R.string.loginWithFacebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialFacebookLoginClicked();
            }
        });
        googleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, String.valueOf(userXc), getResources().getString(R.string.loginWithGoogle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialGoogleLoginClicked();
            }
        });
        loginWithoutRegistrationButton.bind(BaseLoginButtonView.ButtonType.LoginWithoutRegistration, loginWithoutRegistrationXcPack, getResources().getString(R.string.loginWithoutRegText), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithoutRegistrationClicked();
            }
        });
        couponButton.bind(BaseLoginButtonView.ButtonType.Coupon, null, getResources().getString(R.string.couponCodeButton), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponButton();
            }
        });
    }


    /**
     * trackCta runs on every tap, even one ignored during a fade, so selectedLanguage can change
     * while the highlighted flag stays the same.
     */
    public void onFlagClicked(FlagImageView v) {
        trackCta(v.getLang());
        if (!isPlayingAnimation) {
            setSelected(v.getLang());
            showNextButton();
        }
    }

    /**
     * Animates only when the button is still off-screen, so repeated flag taps do not restart the
     * slide.
     */
    @UiThread
    public void showNextButton() {
        if (next.getTranslationY() != 0) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(next, "translationY", next.getTranslationY(), 0);
            anim.setDuration(ANIM_TIME);

            anim.start();
        }
    }

    /**
     * Continue button on the language step; with state LANGUAGE, nextPartial opens the level
     * chooser.
     */
    @Click
    void nextFromLanguageChooser() {
        nextPartial();
    }

    /**
     * The locale is changed before the relabelling so that getResourcesForString returns strings
     * in the new language; then the icon switcher and the doctor image change to match.
     */
    public void setupLanguage(LanguageSelection language) {
        app.changeLocale(language.getIdentifier());
        localeChange();
        chosenLanguageIcon.setImageResource(language.getDrawableId());
        doctor.setImageResource(language.getImageDrawableId());
    }


    /**
     * Relabels every step in the newly set locale and rebinds the social buttons with the current
     * userXc, which is still 0 before the social step. The chooser sentence fills in
     * selectedLanguage, which onFlagClicked sets through trackCta before setSelected reaches this
     * method.
     */
    public void localeChange() {
        if (getActivity() != null) {
            textSwitcher.setText(Html.fromHtml(getResourcesForString().getString(R.string.new_language_chooser_description_choosedLanguageText, selectedLanguage) + getResourcesForString().getString(R.string.socialLogin_defaultLoginText)));
            continueButtonText.setText(getResourcesForString().getString(R.string.next));
            beginnerText.setText(getResourcesForString().getString(R.string.LevelChooserFragment_beginnerText));
            advancedText.setText(getResourcesForString().getString(R.string.LevelChooserFragment_advancedText));
            professionalText.setText(getResourcesForString().getString(R.string.LevelChooserFragment_professionalText));

            facebookLoginButton.bind(BaseLoginButtonView.ButtonType.Facebook, String.valueOf(userXc), getResourcesForString().getString(R.string.loginWithFacebook), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socialFacebookLoginClicked();
                }
            });
            googleLoginButton.bind(BaseLoginButtonView.ButtonType.Google, String.valueOf(userXc), getResourcesForString().getString(R.string.loginWithGoogle), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    socialGoogleLoginClicked();
                }
            });
            loginWithoutRegistrationButton.bind(BaseLoginButtonView.ButtonType.LoginWithoutRegistration, loginWithoutRegistrationXcPack, getResourcesForString().getString(R.string.loginWithoutRegText), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithoutRegistrationClicked();
                }
            });
            couponButton.bind(BaseLoginButtonView.ButtonType.Coupon, null, getResourcesForString().getString(R.string.couponCodeButton), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    couponButton();
                }
            });

            whyLoginButton.setText(getResourcesForString().getString(R.string.loginWhyButton));

        }
    }

    /**
     * Records the language's localized name and sends its analytics event; a value with no case
     * here leaves selectedLanguage unchanged and sends nothing. The name comes from the fragment's
     * resources, not from getResourcesForString.
     */
    private void trackCta(LanguageSelection selection) {
        switch (selection) {
            case DE:
                selectedLanguage = getString(R.string.gameHudItem_LANG_DE);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_DE);
                break;
            case EN:
                selectedLanguage = getString(R.string.gameHudItem_LANG_EN);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_EN);
                break;
            case FR:
                selectedLanguage = getString(R.string.gameHudItem_LANG_FR);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_FR);
                break;
            case HI:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HI);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_HI);
                break;
            case PT:
                selectedLanguage = getString(R.string.gameHudItem_LANG_PT);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_PT);
                break;
            case HU:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HU);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_HU);
                break;
            case KO:
                selectedLanguage = getString(R.string.gameHudItem_LANG_KO);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_KO);
                break;
            case JA:
                selectedLanguage = getString(R.string.gameHudItem_LANG_JA);
                analyticsManager.trackEvent(CTAEvent.LANGUAGE_JP);
                break;
        }
    }

    /**
     * Returning-user path on the start panel: it stops the intro, hides the info container, slides
     * the start buttons out to the left and slides the login buttons in from the right, then fades
     * in the back button.
     */
    @Click
    void registratedUserTextIsClicked(){
        stopDocTalking();
        if(!isEnglish) {
            fadeViewToAlpha(infoContainer, 0.0F, 300);
        }



        SpannableString currentTextBoldPart = new SpannableString(getString(R.string.loginPageText_bold));
        currentTextBoldPart.setSpan(new StyleSpan(Typeface.BOLD),0,currentTextBoldPart.length(),0);
        startButtonContainer.animate().translationX(-display.getWidth()).alpha(0f).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        startButtonContainer.setVisibility(View.GONE);
                        // After sliding out, the container keeps its left offset, so the back
                        // button later slides it in from the left side.
                        startButtonContainer.setTranslationX(-display.getWidth());
                    }
                });
                textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.loginPageText)));
                // The container must be visible before its slide-in starts from the +width offset
                // set in initPartials.
                startLogInButtonsContainer.setVisibility(View.VISIBLE);
                startLogInButtonsContainer.animate().translationX(0).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
        fadeViewToAlpha(newStartBackButton,1.0F,300);
    }

    /**
     * Reverses the returning-user slide: the login buttons go back off to the right and the start
     * buttons come back from the left at full alpha. The greeting is restored from a literal
     * string rather than a resource.
     */
    @Click
    void newStartBackButtonIsClicked(){
        if(!isEnglish) {
            fadeViewToAlpha(infoContainer, 1.0F, 300);
        }
        startLogInButtonsContainer.setVisibility(View.VISIBLE);
        startLogInButtonsContainer.animate().translationX(display.getWidth()).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        startButtonContainer.setVisibility(View.VISIBLE);
        startButtonContainer.animate().translationX(0).alpha(1F).setDuration(ANIM_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        textSwitcher.setText(Html.fromHtml("<b> Hi, my name is Professor Max!</b><br/> I'm your personal English teacher and I'll help you speak English like a native speaker."));
        fadeViewToAlpha(newStartBackButton,0.0F,300);
    }

    /**
     * Each level button only records its level; loginTutorialUser then picks the login or update
     * path.
     */
    @Click
    void beginnerButtonIsClicked() {
        chosenLevel = Level.BEGINNER;
        loginTutorialUser();
    }

    @Click
    void advanceButtonIsClicked() {
        chosenLevel = Level.ADVANCED;
        loginTutorialUser();
    }

    @Click
    void professionalButtonIsClicked() {
        chosenLevel = Level.PROFESSIONAL;
        loginTutorialUser();
    }


    /**
     * Tutorial Google button; it reports TUTORIAL_GOOGLE and then takes the same connect path as
     * the start-screen button.
     */
    private void socialGoogleLoginClicked() {
        analyticsManager.trackEvent(CTAEvent.TUTORIAL_GOOGLE);
        Log.d("GOOGLE LOGIN", "clicked");
        getXActivity().showXLoading();
        startConnect();
    }

    private void socialFacebookLoginClicked() {
        analyticsManager.trackEvent(CTAEvent.TUTORIAL_FACEBOOK);
        Log.d("FACEBOOK LOGIN", "clicked");
        getXActivity().showXLoading();
        // Only when the host is a GameActivity showing the LoginScene does the scene get asked to
        // keep its loading state during the Facebook login.
        if(getActivity() instanceof GameActivity && SceneManager.getInstance().getCurrentScene() instanceof LoginScene){
            ((LoginScene)SceneManager.getInstance().getCurrentScene()).keepLoading();
        }
        showKeyHash();
        logInWithFacebook();

    }

    /**
     * Loading is shown before the inherited loginWithoutUser takes over.
     */
    private void loginWithoutRegistrationClicked() {
        getXActivity().showXLoading();
        analyticsManager.trackEvent(CTAEvent.LOGIN_WITHOUT_REGISTRATION);
        loginWithoutUser();

    }

    public void setController(GameController controller) {
        this.controller = controller;
    }

    /**
     * Runs on a background thread and takes one of three paths. With no user, it logs in a
     * tutorial user, stores the token, user and level, then sets the chosen_level option. With a
     * user and a chosen language, it updates the server language and then starts the game.
     * Otherwise it starts the game directly.
     */
    @Background
    void loginTutorialUser() {
        getXActivity().showXLoading();
        if(app.getUser()==null) {
            webServerService.loginTutorial(app.getAndroidId(), app.getSettings().getGcmToken(), getDeviceName(), app.getCurrentLocale(), new Callback<UserDTO>() {
                @Override
                public void success(final UserDTO userDTO, Response response) {
                    Log.d("A/B", "login success");
                    if (userDTO.isValid()) {
                        app.setAccessToken(userDTO.getAccessToken());
                        app.setUser(userDTO);
                        // chosenLevel was set by the level button that called this method.
                        app.getSettings().setChosenLevel(chosenLevel.name());
                        getXActivity().setOption("chosen_level", chosenLevel.name(), new Callback<OptionsDTO>() {
                            @Override
                            public void success(OptionsDTO optionsDTO, Response response) {
                                // Users flagged as test users skip the tutorial and go through the
                                // no-registration login; all others reset the tutorial and start
                                // the game, but only from a SplashActivity.
                                if (userDTO.getTutorialAbInfo() != null && userDTO.getTutorialAbInfo().isTestUser()) {
                                    Log.d("A/B", "B scene");
                                    skipTutorial = true;
                                    loginWithoutUser();
                                } else {
                                    Log.d("A/B", "A scene");
                                    tutorialManager.reset();
                                    if (getXActivity() instanceof SplashActivity) {
                                        ((SplashActivity) getXActivity()).startGame();
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                getXActivity().getErrorHandler().failure(getActivity(), new XErrorContainer(userDTO.getErrors()));
                            }
                        });
                    } else {
                        getXActivity().getErrorHandler().failure(getActivity(), new XErrorContainer(userDTO.getErrors()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    getXActivity().getErrorHandler().failure(getActivity(), error, null);
                }
            });
        }else if (selectedLanguage != null){
            // A failed update still starts the game, so a language sync error never blocks the
            // user.
            webServerService.updateLanguage(app.getAppLocale(), new Callback<ProfileDTO>() {
                @Override
                public void success(ProfileDTO profile, Response response) {
                    if (profile != null && profile.isValid()) {
                        app.setUser(profile.getUser());
                    }
                    startGame();
                }

                @Override
                public void failure(RetrofitError error) {
                    startGame();
                }
            });
        } else {
            startGame();
        }
    }

    /**
     * Resets the tutorial, then stores the level both locally and as a server option before
     * starting. The game starts only when the host is a SplashActivity.
     */
    void startGame(){
        tutorialManager.reset();
        app.getSettings().setChosenLevel(chosenLevel.name());
        getXActivity().setOption("chosen_level", chosenLevel.name());
        if (getXActivity() instanceof SplashActivity) {
            ((SplashActivity) getXActivity()).startGame();
        }
    }


    /**
     * Opens the coupon input. OK shows loading, starts the redeem and closes the dialog at once,
     * without waiting for the server; cancel only closes it.
     */
    @Click
    public void couponButton() {
        couponDialog = inputPopupHelper.showWordInfoDialog(getActivity(), getString(R.string.give_coupon_code), new InputPopupHelper.PopupCallback() {
            @Override
            public void ok(String couponCode) {
                getXActivity().showXLoading(200, 0.5f);
                redeemCoupon(couponCode);
                couponDialog.cancel();
            }

            @Override
            public void cancel() {
                couponDialog.cancel();
            }
        });
    }

    /**
     * Sends the code from a background thread. On failure the error handler gets a retry listener
     * that calls this method again with the same code.
     */
    @Background
    public void redeemCoupon(String couponCode) {
        webServerService.redeemCoupon(couponCode, new Callback<RedeemCouponRestResponse>() {
            @Override
            public void success(RedeemCouponRestResponse response, Response response2) {
                notifyUiAfterCoupon(response);
            }

            @Override
            public void failure(RetrofitError error) {
                getXActivity().getErrorHandler().failure(getXActivity(), error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redeemCoupon(couponCode);
                    }
                });
            }
        });
    }

    /**
     * On a valid response, a non-discount coupon adds its value to userXc; for example, 500 plus
     * 100 makes 600 on both social buttons. The no-registration button keeps its amount. The
     * stored user is replaced and the coupon button shows the activated text. Otherwise the first
     * server error, if any, is shown and the input dialogs close.
     */
    @UiThread
    void notifyUiAfterCoupon(RedeemCouponRestResponse response) {
        getXActivity().hideXLoading();
        if (response != null && response.isValid()) {
            if (!response.getCoupon().getCouponType().equals(CouponType.DISCOUNT)) {
                userXc += response.getCoupon().getValue();
                facebookLoginButton.updateXcOnButtons(userXc);
                googleLoginButton.updateXcOnButtons(userXc);
            }

            app.setUser(response.getUser());
            couponButton.setTextOnButton(getString(R.string.couponCodeButtonActivated));
        } else {
            if(response != null && response.getErrors().size()>0) {
                simplePopupHelper.showWordInfoDialog(getXActivity(), response.getErrors().get(0).getMessage());
            }
            inputPopupHelper.closeDialogs();
        }
    }

    public void setOnNextClickListener(NewLoginFragment.OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    /**
     * The end of every login started here: a valid user is stored with its token and settings,
     * then the splash starts the game and a home screen shows the island.
     */
    @Override
    @UiThread
    public void notifyLoggedIn(UserDTO user) {
        // setLoginSettings runs before navigation, so the next screen sees the stored settings. A
        // null or invalid user hides loading and shows the auth error instead.
        if (user != null && user.isValid()) {
            app.setAccessToken(user.getAccessToken());
            app.setUser(user);
            setLoginSettings(user);
            if (getXActivity() instanceof SplashActivity) {
                ((SplashActivity) getXActivity()).startGame();
            } else if (getXActivity() instanceof GameActivity) {
                ((GameActivity) getXActivity()).showIsland();
            } else if (getXActivity() instanceof IslandFallbackActivity) {
                ((IslandFallbackActivity) getXActivity()).showIslandFragment();
            }
        } else {
            getXActivity().hideXLoading();
            getXActivity().getErrorHandler().failure(getActivity(), getResources().getString(R.string.loginAuthError), null);
        }
    }

    /**
     * The tutorial state is refreshed from the new user before going to the island.
     */
    @UiThread
    public void notifyTutorialUpdate(UserDTO user) {
        app.setUser(user);
        tutorialManager.refreshState();
        goToIsland();
    }


    /**
     * The island fallback host fetches the current island, while the game host shows the island
     * with false.
     */
    @UiThread
    public void goToIsland() {
        if (getActivity() instanceof IslandFallbackActivity) {
            ((IslandFallbackActivity) getActivity()).fetchIsland(app.getCurrentIsland());
        } else if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).showIsland(false);
        }
    }

    /**
     * Registration spans onCreate to onDestroy, so the bus can deliver to this fragment even while
     * its views are not shown; the unregister in onDestroy must stay paired with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }


    /**
     * Reads strings from the application's base context, so they follow app.changeLocale; when app
     * is null it falls back to the fragment's own resources.
     */
    public Resources getResourcesForString() {
        if (app != null) {
            return app.getBaseContext().getResources();
        }
        return super.getResources();
    }
}
