package com.application.xeropan.fragments.comicbook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.application.xeropan.R;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.game.IslandFallbackActivity;
import com.application.xeropan.models.enums.ComicBook;
import com.application.xeropan.utils.UiUtils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The comic book shown after a won level-up monster lesson. Each layout (HHVV, HVVH, ...) is a
 * subclass whose animate() brings the four slides in and then the next button. The slides show the
 * comic's panels, the drawables "<comic>_slide1" to "_slide4" (e.g. comic_2_slide1). The comic
 * stays hidden until start(); a start asked for before the views exist runs once they do. The next
 * button hands over to the host's finishComicBook().
 */
@EFragment
public abstract class ComicBookFragment extends Fragment {

    @FragmentArg
    ComicBook comicBook;

    @FragmentArg
    int islandId;

    @App
    CodeYardApplication app;

    @Bean
    XAudioManager audioManager;

    @ViewById
    View root, slide1, slide2, slide3, slide4, nextButton;

    private boolean isViewReady = false;
    private boolean isStartPending = false;

    @AfterViews
    void initComicBook() {
        root.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        String panel = comicBook.name().toLowerCase(Locale.US) + "_slide";
        slide1.setBackgroundResource(UiUtils.getDrawableResName(getActivity(), panel + 1));
        slide2.setBackgroundResource(UiUtils.getDrawableResName(getActivity(), panel + 2));
        slide3.setBackgroundResource(UiUtils.getDrawableResName(getActivity(), panel + 3));
        slide4.setBackgroundResource(UiUtils.getDrawableResName(getActivity(), panel + 4));
        isViewReady = true;
        if (isStartPending) {
            isStartPending = false;
            animate();
        }
    }

    public void start() {
        if (isViewReady) {
            animate();
        } else {
            isStartPending = true;
        }
    }

    public abstract void animate();

    @Click
    void nextButton() {
        nextButton.setEnabled(false);
        stopSounds();
        if (getActivity() instanceof GameActivity) {
            ((GameActivity) getActivity()).finishComicBook();
        } else if (getActivity() instanceof IslandFallbackActivity) {
            ((IslandFallbackActivity) getActivity()).finishComicBook();
        }
    }

    public int getIslandId() {
        return islandId;
    }

    /**
     * The comic's music, once, when the comic appears. A slide's sound plays instead of it.
     */
    protected void playBackgroundMusic() {
        if (isSoundPlayable()) {
            getAudioManager().playResource(R.raw.comic_book_music, false);
        }
    }

    protected boolean isSoundPlayable() {
        return app.getSettings().getIslandSoundsEnabled();
    }

    public XAudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * A slide's (or the next button's) entrance: after startDelay ms it moves along property from
     * "from" to 0 while fading in from fromAlpha, over 400 ms; when it has arrived, sound plays
     * (0 = none). The view is put at its start position right away.
     */
    protected AnimatorSet slideIn(View view, String property, float from, float fromAlpha, final int sound, long startDelay) {
        view.setAlpha(fromAlpha);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator move = ObjectAnimator.ofFloat(view, property, from, 0f);
        move.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, 1f);
        alpha.setInterpolator(new DecelerateInterpolator());
        if ("translationX".equals(property)) {
            view.setTranslationX(from);
        } else {
            view.setTranslationY(from);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(move, alpha);
        set.setDuration(400);
        set.setStartDelay(startDelay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isSoundPlayable() && sound != 0) {
                    getAudioManager().playResource(sound, false);
                }
            }
        });
        return set;
    }

    /**
     * Runs the entrances one after the other; the comic (and its music) appears when the first
     * one starts.
     */
    protected void playInTurn(AnimatorSet... entrances) {
        entrances[0].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                playBackgroundMusic();
                root.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(entrances);
        set.start();
    }

    @Override
    public void onDestroy() {
        stopSounds();
        super.onDestroy();
    }

    private void stopSounds() {
        audioManager.stopCurrent();
    }
}
