/*
 * Language selection screen: tapping a flag logs an analytics event and, unless a fade is under
 * way, highlights that flag, switches the app locale, swaps the chosen-language icon and the
 * doctor image, and slides the next button into place. The chosen flag fades to fully transparent
 * and the others to 0.6 alpha, with no animation when animations are disabled. The fragment
 * subscribes on ServiceBus so a LocaleChangeEvent reloads its texts in the new locale, and the
 * next button hands control to a listener set from outside.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LocaleChangeEvent;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.LanguageChooserResizeText;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_language_chooser)
public class LanguageChooserFragment extends Fragment {

    /**
     * Duration in milliseconds of every fade and of the next-button slide; static and non-final,
     * so a change affects all instances.
     */
    public static int ANIM_TIME = 300;

    /**
     * Id of the last flag passed to setSelected; -1 while none has been chosen.
     */
    int selectedId = -1;

    @App
    CodeYardApplication app;

    @Bean
    AnalyticsManager analyticsManager;

    /**
     * The eight flag views; setSelected walks this list to fade the chosen one out and dim the
     * rest.
     */
    @ViewsById({R.id.flag_de,
                R.id.flag_en,
                R.id.flag_fr,
                R.id.flag_hi,
                R.id.flag_hu,
                R.id.flag_ja,
                R.id.flag_ko,
                R.id.flag_pt})
    ArrayList<ImageView> flags;

    @ViewById
    LinearLayout next;

    @ViewById
    ImageView doctor;

    @ViewById
    ImageSwitcher chosenLanguageIcon;

    @ViewById
    TextSwitcher textSwitcher;

    @ViewById TextView nextTextView;

    @ViewById
    PercentRelativeLayout root;

    @ViewById
    ImageView bg;

    @ViewById
    PercentRelativeLayout imageContainer;

    NewLoginFragment.OnNextClickListener onNextClickListener;

    /**
     * Set when a fade starts and cleared when a fade ends or is cancelled; since setSelected
     * starts one fade per flag, the value follows whichever fade last started or stopped.
     */
    private boolean isPlayingAnimation = false;

    @Click({  R.id.flag_fr,
            R.id.flag_de,
            R.id.flag_en,
            R.id.flag_hi,
            R.id.flag_hu,
            R.id.flag_ja,
            R.id.flag_ko,
            R.id.flag_pt})
    public void onFlagClicked(View view) {

        // Tracking precedes the animation check, so every tap is counted even when it does not
        // change the selection.
        trackCta(view.getId());

        if (!isPlayingAnimation) {
            setSelected(view.getId());
            showNextButton();
        }
    }

    private void trackCta(int id) {

        // The Japanese flag maps to LANGUAGE_JP; an id outside these eight cases logs nothing.
        switch (id) {
            case R.id.flag_fr:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_FR);
                break;
            case R.id.flag_de:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_DE);
                break;
            case R.id.flag_ja:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_JP);
                break;
            case R.id.flag_ko:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_KO);
                break;
            case R.id.flag_hu:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_HU);
                break;
            case R.id.flag_pt:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_PT);
                break;
            case R.id.flag_hi:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_HI);
                break;
            case R.id.flag_en:

                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_EN);
                break;
        }
    }

    @AfterInject
    void initServiceBus() {
        // Registration also happens in onCreate and onResume; onPause and onDetach unregister.
        ServiceBus.register(this);
    }

    @Subscribe
    public void localeChange(LocaleChangeEvent localeChangeEvent) {
        // Texts are re-read from resources so they show in the newly applied locale; the switcher
        // gets the social login text here, not the description set in init, and plays its switch
        // animations.
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.socialLogin_defaultLoginText)));
        nextTextView.setText(getResources().getString(R.string.next));
    }

    @AfterViews
    public void init() {

        AnalyticsManager_.getInstance_(getContext()).trackScreen(AnalyticsManager.Screen.TUTORIAL_24_1_LANGUAGE_CHOOSER);

        // The factory has to be set before setImageResource below, because the switcher builds its
        // child views from it.
        chosenLanguageIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on first layout, so centering and margin are
                        // applied once per created view.
                        XActivity.removeOnGlobalLayoutListener(imageView, this);
                        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = (int)(doctor.getMeasuredHeight() * 0.03f);
                        // Example: a doctor image measured at 400 px gives a top margin of 12 px;
                        // the container is then redrawn and relaid so the changed params take
                        // effect.
                        imageContainer.invalidate();
                        imageContainer.requestLayout();
                    }
                });
                return imageView;
            }
        });

        chosenLanguageIcon.setInAnimation(getContext(), R.anim.image_switcher_in);
        chosenLanguageIcon.setOutAnimation(getContext(), R.anim.image_switcher_out);
        chosenLanguageIcon.setImageResource(R.drawable.login_flag);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Inflated without a parent, so the XML root's layout params are dropped and
                // replaced by the centered MATCH_PARENT params below.
                LanguageChooserResizeText textView = (LanguageChooserResizeText) inflater.inflate(R.layout.view_login_text_switcher, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });

        textSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        textSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.language_chooser_description)));

        imageContainer.requestLayout();
    }

    public void setSelected(int flagId) {
        selectedId = flagId;
        // The matching flag fades to 0 and triggers setupLanguage, the others fade to 0.6; an id
        // matching no flag dims all eight and leaves the locale as it is.
        for (ImageView flag : flags) {

            if (flagId == flag.getId()) {

                fadeViewToAlpha(flag, 0);
                setupLanguage(flagId);
            } else {

                fadeViewToAlpha(flag, 0.6f);
            }
        }
    }

    public void fadeViewToAlpha(final View view, final float alpha) {
        // Without animations the target is applied at once; alpha 0 maps to INVISIBLE, which keeps
        // the view's layout space.
        if (!UiUtils.isAnimationEnabled(getContext())) {

            view.setAlpha(alpha);

            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            return;
        }

        // Already at the target: no animator starts, so isPlayingAnimation is left as it is and
        // only visibility is brought in line.
        if (view.getAlpha() == alpha) {

            view.setAlpha(alpha);

            if (alpha > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            return;
        }

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), alpha);
        fadeAnim.setDuration(ANIM_TIME);
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                isPlayingAnimation = true;
                // A fade-in from 0 needs the view visible first, or nothing would be seen.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Ending at 0 means a fade-out, so the view is hidden; alpha is then pinned to the
                // exact target.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(alpha);

                isPlayingAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // A cancelled fade ends in the same state as a finished one: target alpha applied
                // and the click lock released.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(alpha);

                isPlayingAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fadeAnim.start();
    }

    public void showNextButton() {
        // Slides only while the button is offset, so repeat taps start no animator once it sits at
        // 0.
        if (next.getTranslationY() != 0) {
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(next, "translationY", next.getTranslationY(), 0);
            fadeAnim.setDuration(ANIM_TIME);
            fadeAnim.start();
        }
    }

    public void setupLanguage(int resId) {

        // The flag's view id selects the language entry that supplies the locale identifier and
        // both images.
        LanguageSelection selection = LanguageSelection.findByResId(resId);
        app.changeLocale(selection.getIdentifier());
        chosenLanguageIcon.setImageResource(selection.getDrawableId());
        doctor.setImageResource(selection.getImageDrawableId());
    }

    @Click
    public void next() {
        if (onNextClickListener != null) {
            onNextClickListener.onNext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    public void onResume() {
        ServiceBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        // From here until onResume registers again, locale events are not handled.
        ServiceBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onDetach() {
        ServiceBus.unregister(this);
        super.onDetach();
    }

    public void setOnNextClickListener(NewLoginFragment.OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }
}
