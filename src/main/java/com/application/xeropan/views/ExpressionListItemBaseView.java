/*
 * Base class for expression list rows. Subclasses set the protected model in their own bind(). A
 * tap on the play icon then hands that expression's audio to the shared XAudioManager.
 * XAudioManager reports back through viewBinder, which switches the icon between play and pause.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.dto.ExpressionDTO;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Common base of the rows of an expression list: the bound expression and its play icon, which
 * plays the expression's audio.
 */
@EViewGroup
public abstract class ExpressionListItemBaseView extends LinearLayout {

    @ViewById
    ImageView playIcon;

    @Bean
    XAudioManager audioManager;

    /**
     * Set by the subclass's bind(); it stays null until then, and the play click checks for that.
     */
    protected ExpressionDTO model;

    /**
     * Playback callbacks for this row's audio; the icon shows pause while playing and play
     * otherwise.
     */
    private final XAudioManager.ViewBinder viewBinder = new XAudioManager.ViewBinder() {
        @Override
        public void play() {
            playIcon.setImageResource(R.drawable.pause);
        }

        @Override
        public void pause() {
            playIcon.setImageResource(R.drawable.play);
        }

        // Nothing changes during loading, so the icon keeps its current image until playback
        // starts.
        @Override
        public void loading() {
        }
    };

    public ExpressionListItemBaseView(Context context) {
        super(context);
    }

    public ExpressionListItemBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionListItemBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpressionListItemBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Taps before bind() or on an expression without audio do nothing.
     */
    @Click(R.id.playIcon)
    void playIconClicked() {
        if (model != null && model.getAudio() != null) {
            audioManager.play(model.getAudio(), viewBinder);
        }
    }
}
