/*
 * Language picker screen: a row of flag images, a switcher showing the chosen flag over a
 * character image, and an animated text switcher holding a description. A flag click always
 * records an analytics event and stores the language's display name. Unless a fade is already
 * running, it also hides the chosen flag, dims the others, switches the app locale and images, and
 * slides the next button into place. While registered on the ServiceBus, localeChange rewrites the
 * texts on each LocaleChangeEvent using the stored language name. The next button forwards to a
 * listener supplied by the owner.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.widget.ViewSwitcher;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.LocaleChangeEvent;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.AutoResizeTextView;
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

@EFragment(R.layout.fragment_new_language_chooser)
public class NewLanguageChooserFragment extends Fragment {
    @ViewById
    PercentRelativeLayout root;

    @ViewById
    PercentRelativeLayout imageContainer;

    @ViewById
    ImageView bg;

    @ViewById
    ImageView doctor;

    @ViewById
    ImageSwitcher chosenLanguageIcon;

    @ViewById
    TextSwitcher textSwitcher;

    @ViewById
    AutoResizeTextView continueButtonText;

    @Bean
    AnalyticsManager analyticsManager;

    @App
    CodeYardApplication app;

    /**
     * -1 until a flag has been chosen; setSelected records the clicked flag's view id here.
     */
    int selectedId = -1;

    /**
     * The same eight flag ids are handled by the click handler, so a new flag needs adding to both
     * lists.
     */
    @ViewsById({R.id.flag_de, R.id.flag_en, R.id.flag_fr, R.id.flag_hi, R.id.flag_hu, R.id.flag_ja, R.id.flag_ko, R.id.flag_pt})
    ArrayList<ImageView> flags;

    @ViewById
    LinearLayout next;

    /**
     * Set while a flag fade is running; flag clicks that arrive meanwhile are tracked but not
     * applied.
     */
    private boolean isPlayingAnimation = false;
    /**
     * Shared duration in milliseconds for the flag fades and the next button slide.
     */
    public static int ANIM_TIME = 300;
    private String selectedLanguage;

    NewLoginFragment.OnNextClickListener onNextClickListener;

    @Click({R.id.flag_de, R.id.flag_en, R.id.flag_fr, R.id.flag_hi, R.id.flag_hu, R.id.flag_ja, R.id.flag_ko, R.id.flag_pt})
    public void onFlagClicked(View view) {
        // Tracking comes before the animation check, so a click during a fade still sends an event
        // and overwrites selectedLanguage even though the selection does not change.
        trackCta(view.getId());
        if (!isPlayingAnimation) {
            setSelected(view.getId());
            showNextButton();
        }
    }

    private void trackCta(int id) {
        // An id outside these cases leaves selectedLanguage unchanged and sends no event; Japanese
        // maps to the LANGUAGE_JP event.
        switch (id) {
            case R.id.flag_en:
                selectedLanguage = getString(R.string.gameHudItem_LANG_EN);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_EN);
                break;
            case R.id.flag_de:
                selectedLanguage = getString(R.string.gameHudItem_LANG_DE);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_DE);
                break;
            case R.id.flag_fr:
                selectedLanguage = getString(R.string.gameHudItem_LANG_FR);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_FR);
                break;
            case R.id.flag_ja:
                selectedLanguage = getString(R.string.gameHudItem_LANG_JA);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_JP);
                break;
            case R.id.flag_hi:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HI);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_HI);
                break;
            case R.id.flag_hu:
                selectedLanguage = getString(R.string.gameHudItem_LANG_HU);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_HU);
                break;
            case R.id.flag_ko:
                selectedLanguage = getString(R.string.gameHudItem_LANG_KO);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_KO);
                break;
            case R.id.flag_pt:
                selectedLanguage = getString(R.string.gameHudItem_LANG_PT);
                analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LANGUAGE_PT);
                break;
        }
    }

    /**
     * Registers as soon as injection completes, so locale events can arrive before the first
     * resume; onPause and onDetach unregister.
     */
    @AfterInject
    void initServiceBus() {
        ServiceBus.register(this);
    }

    @Subscribe
    public void localeChange(LocaleChangeEvent localeChangeEvent) {
        // Builds the description from HTML that combines the chosen language's name with the
        // default login text, resolved in the current locale.
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.new_language_chooser_description_choosedLanguageText, selectedLanguage) +
                getResources().getString(R.string.socialLogin_defaultLoginText)));
        continueButtonText.setText(getResources().getString(R.string.next));
    }


    @AfterViews
    public void init() {

        // Bounds for the auto-resizing text, applied to the continue button here and to each text
        // switcher view.
        float minTextSize = getResources().getDimension(R.dimen.text_tiny);
        float maxTextSize = getResources().getDimension(R.dimen.text_big_xx);

        resizeText(continueButtonText, minTextSize, maxTextSize);

        // Each ImageView the switcher creates centers itself after its first layout and sets a top
        // margin of 3% of the character image height, e.g. 15 px for a 500 px tall image.
        chosenLanguageIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {

                final ImageView imageView = new ImageView(getContext());

                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed first so changing the layout params does not trigger this
                        // listener again.
                        XActivity.removeOnGlobalLayoutListener(imageView, this);
                        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).topMargin = (int) ((0.03f) * doctor.getMeasuredHeight());
                        // Forces the container to re-lay out so the new gravity and margin take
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
        // Placeholder icon shown before any language is chosen.
        chosenLanguageIcon.setImageResource(R.drawable.login_flag);


        final LayoutInflater inflater = LayoutInflater.from(getContext());

        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                // Inflated without a parent, so layout params are set by hand: full size and
                // centered inside the switcher.
                LanguageChooserResizeText t = (LanguageChooserResizeText) inflater.inflate(R.layout.view_login_text_switcher, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                t.setMaxTextSize(getResources().getDimension(R.dimen.text_big_xx));
                t.setMinTextSize(getResources().getDimension(R.dimen.text_tiny));
                resizeText(t, t.getMinTextSize(), t.getMaxTextSize());
                t.setLayoutParams(params);
                return t;
            }
        });

        textSwitcher.setInAnimation(getContext(), R.anim.image_switcher_in);
        textSwitcher.setOutAnimation(getContext(), R.anim.image_switcher_out);
        // Initial description, which does not yet mention a language.
        textSwitcher.setText(Html.fromHtml(getResources().getString(R.string.new_language_chooser_description_text)));

        imageContainer.requestLayout();
    }

    /**
     * The chosen flag fades to 0 because its image is now shown in the switcher; every other flag
     * fades to 0.6. The locale changes only when the id matches a flag; if none matches, all flags
     * are dimmed and nothing else changes.
     */
    public void setSelected(int id) {
        selectedId = id;
        for (ImageView flag : flags) {

            if (id == flag.getId()) {
                fadeViewToAlpha(flag, 0.0f);
                setupLanguage(id);
            } else {
                fadeViewToAlpha(flag, 0.6f);
            }
        }
    }

    public void resizeText(AutoResizeTextView auto_resize_text, float minTextSize, float maxTextSize) {

        auto_resize_text.setMinTextSize(minTextSize);
        auto_resize_text.setMaxTextSize(maxTextSize);
        auto_resize_text.resizeText();
    }

    public void fadeViewToAlpha(final View view, final float alpha) {
        // With animations disabled the alpha is set at once; a zero target makes the view
        // INVISIBLE, otherwise VISIBLE.
        if (!UiUtils.isAnimationEnabled(getContext())) {
            view.setAlpha(alpha);
            if (alpha > 0.0f) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Already at the target: visibility is set without starting an animator, so
        // isPlayingAnimation is left as it was.
        if (view.getAlpha() == alpha) {
            view.setAlpha(alpha);

            if (alpha > 0.0f) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{view.getAlpha(), alpha});

        animator.setDuration(ANIM_TIME);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isPlayingAnimation = true;
                // A flag that was hidden at alpha 0 must be made visible before it can fade back
                // in.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the view holds its target alpha; a flag faded to 0 becomes INVISIBLE.
                if (view.getAlpha() == 0.0f) {
                    view.setVisibility(View.INVISIBLE);
                }
                view.setAlpha(alpha);
                isPlayingAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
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
        animator.start();
    }

    public void showNextButton() {
        // Slides the button back to its resting position only when it is offset; once it is at 0,
        // further clicks do nothing here.
        if (next.getTranslationY() != 0) {
            ObjectAnimator move = ObjectAnimator.ofFloat(next, "translationY", next.getTranslationY(), 0);
            move.setDuration(ANIM_TIME);
            move.start();
        }
    }

    public void setupLanguage(int id) {
        // Maps the flag's view id to a LanguageSelection, which supplies the locale identifier,
        // the switcher icon and the character image.
        LanguageSelection languageSelection = LanguageSelection.findByResId(id);
        app.changeLocale(languageSelection.getIdentifier());
        chosenLanguageIcon.setImageResource(languageSelection.getDrawableId());
        doctor.setImageResource(languageSelection.getImageDrawableId());
    }

    @Click
    public void next() {
        if (null != onNextClickListener) {
            onNextClickListener.onNext();
        }
    }

    /**
     * Together with onPause, this limits locale event handling to the resumed state, apart from
     * the period between injection and the first resume.
     */
    @Override
    public void onResume() {
        ServiceBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ServiceBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onDetach() {
        ServiceBus.unregister(this);
        super.onDetach();
    }

    /**
     * The listener type is borrowed from NewLoginFragment; next() does nothing while it is null.
     */
    public void setOnNextClickListener(NewLoginFragment.OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }
}
