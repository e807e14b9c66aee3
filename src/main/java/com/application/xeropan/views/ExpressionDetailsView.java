/*
 * Shows one expression either as a popup or as a quiz card, together with a play button driven by
 * a shared audio manager. The popup shows the word, its translation and an example sentence with
 * tappable references. The card shows only the centered word, optionally with a border for a right
 * or wrong answer. The static builders create the view and call bind, which fills the child views
 * and creates the audio callback object and the click handler. The audio manager later moves the
 * view between loading, playing and stopped states through that callback. For cards, cardType must
 * be set before bind, because bind reads it once to choose the layout and border.
 */
package com.application.xeropan.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.ExpressionReferencesDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_word_info_bar)
public class ExpressionDetailsView extends LinearLayout {
    @ViewById
    AutoResizeTextView description;
    @ViewById
    TextView translatedWord, referenceText, translatedWordWithoutDescription;
    @ViewById
    RoundedCornerImageView headerImage;
    @ViewById
    ImageView playAudio;
    @ViewById
    RelativeLayout loadingView;
    @ViewById
    LinearLayout informationContainer;
    @ViewById
    RelativeLayout card, referenceContainer;
    @ViewById
    TextSwitcher word;
    @ViewById
    LinearLayout separator;
    @ViewById
    LinearLayout informationContainerWithoutDescription;
    @ViewById
    TextView wordWithoutDescription;

    /**
     * Set by bind and read later by the playback and translation methods, so those methods need
     * bind to have run first.
     */
    ViewType viewType;
    ExpressionDTO expressionDTO;
    /**
     * Read only inside bind. NONE gives the plain card layout, while TRUE and FALSE give the
     * full-height card with a success or failure border.
     */
    CardType cardType = CardType.NONE;
    /**
     * Duration in milliseconds of the reference panel's slide in and slide out.
     */
    private static int ANIM_TIME = 300;


    /**
     * Stored by playExpression and cleared right after it fires from the binder's pause callback,
     * so each stored callback runs at most once.
     */
    private SimpleSuccessCallback finishCallback;

    /**
     * Callback handed to the audio manager so it can switch this view between loading, playing and
     * stopped states.
     */
    XAudioManager.ViewBinder viewBinder;
    @Bean
    XAudioManager audioManager;

    /**
     * Kept in a field so onAttachedToWindow can reattach the same listener after
     * onDetachedFromWindow removed it.
     */
    private View.OnClickListener playClickHandler;

    /**
     * True when the user paused through the play button. This stops the pause callback from firing
     * finishCallback.
     */
    private boolean manuallyPaused = false;
    /**
     * True while the reference panel is on screen. Further taps on a reference then only change
     * its text, without restarting the animation or the timer.
     */
    private boolean isExpressionShowing = false;

    public enum ViewType {
        POPUP,
        CARD;
    }

    public enum CardType {
        TRUE,
        FALSE,
        NONE;
    }

    public ExpressionDetailsView(Context context) {
        super(context);
    }

    public ExpressionDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static View buildForPopup(Context context, ExpressionDTO expressionDTO) {
        ExpressionDetailsView expressionView = ExpressionDetailsView_.build(context);
        expressionView.bind(ViewType.POPUP, expressionDTO);
        return expressionView;
    }

    public static View buildForCard(Context context, ExpressionDTO expressionDTO) {
        ExpressionDetailsView expressionView = ExpressionDetailsView_.build(context);
        expressionView.bind(ViewType.CARD, expressionDTO);
        return expressionView;
    }

    /**
     * Sets the card type before binding, because bind reads it only once to pick the layout.
     */
    public static View buildForCard(Context context, ExpressionDTO expressionDTO, CardType cardType) {
        ExpressionDetailsView expressionView = ExpressionDetailsView_.build(context);
        expressionView.setCardType(cardType);
        expressionView.bind(ViewType.CARD, expressionDTO);
        return expressionView;
    }

    public void bind(final ViewType viewType, final ExpressionDTO expressionDTO) {
        this.viewType = viewType;
        this.expressionDTO = expressionDTO;

        // Clears any previous picture so a rebound view does not show another expression's image.
        // A new one loads only if this expression has an image.
        headerImage.setImageBitmap(null);

        // Limits the example sentence to two lines, and resizeText shrinks its text between the
        // big and tiny dimensions until it fits.
        this.description.setLines(2);
        this.description.setMaxTextSize(this.getResources().getDimension(R.dimen.ExpressionDetailView_text_size_big));
        this.description.setMinTextSize(this.getResources().getDimension(R.dimen.text_tiny));

        this.description.resizeText();

        if (expressionDTO.getImage() != null) {
            loadImage();
        }

        viewBinder = new XAudioManager.ViewBinder() {
            @Override
            public void play() {
                setPlayState();
            }

            @Override
            public void pause() {
                Log.d("AUDIO!", "pause: " + expressionDTO.getAudio());
                setStopState();
                // A pause the user did not trigger runs the waiting callback once and then drops
                // it. A manual pause leaves the callback stored for the next play.
                if (finishCallback != null && !manuallyPaused) {
                    finishCallback.success();
                    finishCallback = null;
                }
            }

            @Override
            public void loading() {
                setLoadingState();
            }
        };

        // The factory must be set before setText, since the switcher shows its text in the views
        // this factory creates.
        this.word.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return createItemView();
            }
        });
        this.word.setInAnimation(getContext(), R.anim.image_switcher_in);
        this.word.setOutAnimation(getContext(), R.anim.image_switcher_out);

        this.word.setText(expressionDTO.getExpression());
        wordWithoutDescription.setText(expressionDTO.getExpression());

        // Cards show only the word, centered and filling the switcher, so the translation, example
        // sentence and separator are hidden.
        if (viewType == ViewType.CARD) {
            ((TextView) this.word.getCurrentView()).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) this.word.getCurrentView()).setGravity(Gravity.CENTER);
            translatedWord.setVisibility(View.GONE);
            this.description.setVisibility(View.GONE);
            this.separator.setVisibility(View.GONE);

            // TRUE and FALSE cards stretch to full height with no padding, use white text and
            // scale the play button to 70 percent.
            if (cardType != CardType.NONE) {
                card.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                card.requestLayout();
                informationContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                informationContainer.requestLayout();
                informationContainer.setPadding(0, 0, 0, 0);
                ((TextView) this.word.getCurrentView()).setGravity(Gravity.CENTER);
                ((TextView) this.word.getCurrentView()).setTextColor(getResources().getColor(R.color.white));
                ((ImageView) playAudio).setScaleX(0.7f);
                ((ImageView) playAudio).setScaleY(0.7f);
            } else {
                ((TextView) this.word.getCurrentView()).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.ExpressionDetailsView_text_size));
                // Copies the top padding to the bottom and zeroes both sides. For example, a top
                // padding of 12 gives 12 above and 12 below, with no horizontal padding.
                int paddingWidth = informationContainer.getPaddingTop();
                informationContainer.setPadding(0, paddingWidth, 0, paddingWidth);
            }

            if (cardType == CardType.FALSE) {
                informationContainer.setBackgroundResource(R.drawable.test10_card_border_fail);
            } else if (cardType == CardType.TRUE) {
                informationContainer.setBackgroundResource(R.drawable.test10_card_border_ok);
            }
        } else {
            translatedWord.setText(expressionDTO.getTranslatedExpression());
            translatedWordWithoutDescription.setText(expressionDTO.getTranslatedExpression());
            // With a null or empty example sentence, the description block becomes INVISIBLE, so
            // it still takes up space, and the simpler block without a description is shown
            // instead.
            if (expressionDTO.getExampleSentence() == null || "".equals(expressionDTO.getExampleSentence())) {
                informationContainer.setVisibility(View.INVISIBLE);
                informationContainerWithoutDescription.setVisibility(View.VISIBLE);
            } else {
                informationContainerWithoutDescription.setVisibility(View.GONE);
                // These are parallel lists: the reference at index x and its source share that
                // index, which setSourceReference relies on when a reference is tapped.
                List<String> words = new ArrayList<String>();
                List<String> sources = new ArrayList<String>();
                if (expressionDTO.getExpressionReferences() != null) {
                    for (int x = 0; x < expressionDTO.getExpressionReferences().size(); x++) {
                        words.add(((ExpressionReferencesDTO) expressionDTO.getExpressionReferences().get(x)).getReference());
                        sources.add(((ExpressionReferencesDTO) expressionDTO.getExpressionReferences().get(x)).getReferencedExpressionSource());
                    }
                    setSourceReference(expressionDTO.getExampleSentence(), words, sources, description);
                } else {
                    description.setText(expressionDTO.getExampleSentence());
                }
            }
        }
        // Without audio the play button is removed from the layout, although the click handler
        // below is still attached.
        if (expressionDTO.getAudio() == null) {
            (playAudio).setVisibility(GONE);
        }

        // A tap on the button reuses whatever finishCallback is currently stored.
        playClickHandler = new OnClickListener() {
            @Override
            public void onClick(View view) {
                playExpression();
            }
        };

        playAudio.setOnClickListener(playClickHandler);
    }

    /**
     * Builds each of the switcher's text views from an item layout, centered and filling its
     * FrameLayout parent.
     */
    private View createItemView() {
        AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(R.layout.view_test_type_10_text_item, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Swaps the switcher to the expression when isOriginal is true, or to its translation when it
     * is false, using the in and out animations. The new current view's text is then colored
     * white.
     */
    @UiThread
    public void showTranslation(boolean isOriginal) {
        if (isOriginal) {
            this.word.setText(expressionDTO.getExpression());
        } else {
            this.word.setText(expressionDTO.getTranslatedExpression());
        }
        ((TextView) this.word.getCurrentView()).setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Needs expressionDTO to have a non-null image; bind only calls this after checking that.
     */
    @UiThread
    public void loadImage() {
        UiUtils.displayImage(expressionDTO.getImage().getUrl(), headerImage, UiUtils.ImageOption.SQUARE);
    }

    /**
     * Asks the audio manager to load the clip ahead of playback. Its progress reaches this view
     * through viewBinder, which bind must already have created.
     */
    public void loadAudio() {
        if (expressionDTO.getAudio() != null) {
            getAudioManager().loadAudio(expressionDTO.getAudio(), viewBinder);
        }
    }

    public ImageView getPlayAudio() {
        return playAudio;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public ExpressionDTO getExpressionDTO() {
        return expressionDTO;
    }

    public void setExpressionDTO(ExpressionDTO expressionDTO) {
        this.expressionDTO = expressionDTO;
    }

    /**
     * Toggles playback. If this expression's clip is not playing, it starts it and marks the
     * coming pause as not manual. Otherwise it marks a manual pause, shows the play icon and
     * pauses the manager's current clip. The callback is stored even when there is no audio.
     */
    @UiThread
    public void playExpression(SimpleSuccessCallback finishCallback) {
        this.finishCallback = finishCallback;
        if (expressionDTO.getAudio() != null) {
            if (!getAudioManager().isPlaying(expressionDTO.getAudio())) {
                manuallyPaused = false;
                playAudio();
            } else {
                manuallyPaused = true;
                setStopState();
                getAudioManager().pauseCurrent();
            }
        }
    }

    /**
     * Toggles the same way without replacing the stored finishCallback.
     */
    @UiThread
    public void playExpression() {
        playExpression(finishCallback);
    }

    protected void playAudio() {
        Log.d("AUDIO!", "play: " + expressionDTO.getAudio());
        getAudioManager().play(expressionDTO.getAudio(), viewBinder);
    }

    /**
     * The stopped and playing states show the button with the play or pause icon and hide the
     * loading indicator. The loading state below does the reverse.
     */
    @UiThread
    public void setStopState() {
        playAudio.setImageResource(R.drawable.play);
        playAudio.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    @UiThread
    public void setPlayState() {
        playAudio.setImageResource(R.drawable.pause);
        playAudio.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    public void setLoadingState() {
        playAudio.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public boolean isPlaying() {
        return getAudioManager().isPlaying(expressionDTO.getAudio());
    }

    /**
     * Shows the play icon first, then stops whatever the manager is currently playing.
     */
    public void stopAudio() {
        Log.d("AUDIO!", "stop: " + expressionDTO.getAudio());
        setStopState();
        getAudioManager().stopCurrent();
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setPlayVisibility(boolean visible) {
        if (!visible) {
            playAudio.setVisibility(GONE);
        } else {
            playAudio.setVisibility(VISIBLE);
        }
    }


    /**
     * Removes the click listener while detached; onAttachedToWindow puts the stored handler back.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.playAudio != null) {
            playAudio.setOnClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.playAudio != null) {
            playAudio.setOnClickListener(playClickHandler);
        }
    }

    /**
     * Also drops the stored handler, so a later reattach sets a null listener and the button stays
     * inactive.
     */
    public void clear() {
        if (this.playAudio != null) {
            playAudio.setOnClickListener(null);
        }
        this.playClickHandler = null;
    }

    public XAudioManager getAudioManager() {
        return audioManager;
    }


    public void setSourceReference(String originalText, List<String> words, final List<String> expressionSource, TextView textView) {

        SpannableString spannableString = new SpannableString(originalText);
        for (int x = 0; x < words.size(); x++) {
            if (originalText.contains(words.get(x))) {
                final int counter = x;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        // A tap shows the source stored at the same index as the tapped word.
                        referenceText.setText(expressionSource.get(counter));

                        if (!isExpressionShowing) {
                            isExpressionShowing = true;
                            referenceContainer.setVisibility(View.VISIBLE);
                            // Slides the panel up from 1000 pixels below into place over
                            // ANIM_TIME. After 3 seconds it slides back down and the flag is
                            // cleared, so the next tap can show it again.
                            ObjectAnimator animation = ObjectAnimator.ofFloat(referenceContainer, "translationY", 1000, 0);
                            animation.setDuration(ANIM_TIME);
                            animation.start();
                            // Only onFinish matters here: with the interval equal to the duration,
                            // the timer simply waits 3000 ms.
                            new CountDownTimer(3000, 3000) {
                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    ObjectAnimator animation = ObjectAnimator.ofFloat(referenceContainer, "translationY", 0, 1000);
                                    animation.setDuration(ANIM_TIME);
                                    animation.start();
                                    isExpressionShowing = false;
                                }
                            }.start();
                        }

                    }

                    // Draws reference links in grey and underlined instead of the default link
                    // style.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.evaluationTextGrey1));
                        ds.setUnderlineText(true);
                    }
                };
                int startI = originalText.indexOf(words.get(x));
                spannableString.setSpan(clickableSpan, startI, startI + words.get(x).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
        // The spans only receive taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
