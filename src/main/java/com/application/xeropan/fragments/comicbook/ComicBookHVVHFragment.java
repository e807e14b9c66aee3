/*
 * Animates a four-panel comic page in order. slide1 drops from above, slide2 comes in from the
 * left, slide3 from the right and slide4 from below, each fading up from 0.4 alpha. The next
 * button then rises into view. AnimatorSet.after() links the steps, each slide's movement ends by
 * playing its own sound when one is set, and the first slide's start also starts the background
 * music and shows root. A start listener on the whole set places every view at its starting offset
 * before anything moves.
 */
package com.application.xeropan.fragments.comicbook;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_comic_book_hvvh)
public class ComicBookHVVHFragment extends ComicBookFragment {

    /**
     * Filled by AndroidAnnotations from the views with these ids in fragment_comic_book_hvvh after
     * the view is created.
     */
    @ViewById
    LinearLayout gap, slideSlot2, slideSlot3, innerGap;

    @Override
    public void animate() {
        AnimatorSet set = new AnimatorSet();

        // slide1 falls 500 px into place over 400 ms with a decelerating curve.
        ObjectAnimator slide1YAnim = ObjectAnimator.ofFloat(slide1, "translationY", -500f, 0f).setDuration(400);
        slide1YAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Runs only once the 1000 ms start delay of slide1YAnim has passed, so the music
                // and root stay as they were during that first second.
                playBackgroundMusic();
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Plays sound 1 when slide1 lands, unless sounds are not playable or the id is 0,
                // which marks a slide with no sound.
                if (isSoundPlayable() && comicBook.getComicSounds().getSound1() != 0){
                    getAudioManager().playResource(comicBook.getComicSounds().getSound1(), false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Worked timeline: slide1 runs 1000–1400 ms. Every later slide begins after the previous
        // movement ends plus its own 2000 ms delay, giving slide2 3400–3800, slide3 5800–6200 and
        // slide4 8200–8600. The undelayed nextButton follows at 8600–9000.
        slide1YAnim.setStartDelay(1000);
        slide1YAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator slide1AlphaAnim = ObjectAnimator.ofFloat(slide1, "alpha", 0.4f, 1f).setDuration(400);
        slide1AlphaAnim.setInterpolator(new DecelerateInterpolator());

        // Uses translationX even though the name says Y, so slide2 enters from 1000 px to the
        // left.
        ObjectAnimator slide2YAnim = ObjectAnimator.ofFloat(slide2, "translationX", -1000f, 0f).setDuration(400);
        slide2YAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isSoundPlayable() && comicBook.getComicSounds().getSound2() != 0){
                    getAudioManager().playResource(comicBook.getComicSounds().getSound2(), false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slide2YAnim.setStartDelay(2000);
        slide2YAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator slide2AlphaAnim = ObjectAnimator.ofFloat(slide2, "alpha", 0.4f, 1f).setDuration(400);
        slide2AlphaAnim.setInterpolator(new DecelerateInterpolator());

        // slide3 enters from 1000 px to the right.
        ObjectAnimator slide3YAnim = ObjectAnimator.ofFloat(slide3, "translationX", 1000f, 0f).setDuration(400);
        slide3YAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isSoundPlayable() && comicBook.getComicSounds().getSound3() != 0){
                    getAudioManager().playResource(comicBook.getComicSounds().getSound3(), false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slide3YAnim.setStartDelay(2000);
        slide3YAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator slide3AlphaAnim = ObjectAnimator.ofFloat(slide3, "alpha", 0.4f, 1f).setDuration(400);
        slide3AlphaAnim.setInterpolator(new DecelerateInterpolator());

        // slide4 comes up from 1000 px below.
        ObjectAnimator slide4YAnim = ObjectAnimator.ofFloat(slide4, "translationY", 1000f, 0f).setDuration(400);
        slide4YAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isSoundPlayable() && comicBook.getComicSounds().getSound4() != 0){
                    getAudioManager().playResource(comicBook.getComicSounds().getSound4(), false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slide4YAnim.setStartDelay(2000);
        slide4YAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator slide4AlphaAnim = ObjectAnimator.ofFloat(slide4, "alpha", 0.4f, 1f).setDuration(400);
        slide4AlphaAnim.setInterpolator(new DecelerateInterpolator());

        // The next button gets no sound and no delay, and it fades from 0.1 instead of 0.4.
        ObjectAnimator nextButtonYAnim = ObjectAnimator.ofFloat(nextButton, "translationY", 1000f, 0f).setDuration(400);
        nextButtonYAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator nextButtonAlphaAnim = ObjectAnimator.ofFloat(nextButton, "alpha", 0.1f, 1f).setDuration(400);
        nextButtonAlphaAnim.setInterpolator(new DecelerateInterpolator());

        // Each fade is tied by with() to its slide's movement. Each pair is chained by after() to
        // the previous movement animator, so a change to one step's timing moves every step after
        // it.
        set.play(slide1YAnim).with(slide1AlphaAnim);
        set.play(slide2YAnim).with(slide2AlphaAnim).after(slide1YAnim);
        set.play(slide3YAnim).with(slide3AlphaAnim).after(slide2YAnim);
        set.play(slide4YAnim).with(slide4AlphaAnim).after(slide3YAnim);
        set.play(nextButtonYAnim).with(nextButtonAlphaAnim).after(slide4YAnim);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // These values match the animators' start values. Setting them when the set starts
                // keeps the slides out of place while the delayed animators wait, and resets any
                // views left in place by an earlier call.
                slide1.setTranslationY(-500f);
                slide1.setAlpha(0.4f);
                slide2.setTranslationX(-1000f);
                slide2.setAlpha(0.4f);
                slide3.setTranslationX(1000f);
                slide3.setAlpha(0.4f);
                slide4.setTranslationY(1000f);
                slide4.setAlpha(0.4f);
                nextButton.setTranslationY(1000f);
                nextButton.setAlpha(0.1f);
                // The button is shown here but stays far down and nearly transparent until its own
                // animators run last.
                nextButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // start() does not block; the roughly 9-second sequence plays out afterwards.
        set.start();

    }
}
