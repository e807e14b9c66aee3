/*
 * Plays the entrance of a four-panel comic page. Each slide moves in from off-screen while fading
 * from 0.4 to full alpha, one slide after another, and then the next button rises from below. An
 * AnimatorSet chains the steps with after(), and each slide's movement animator plays that slide's
 * sound from comicBook when it ends. The set's start listener first puts every view at its
 * starting offset and alpha. Background music starts and root becomes visible when the first slide
 * begins to move.
 */
package com.application.xeropan.fragments.comicbook;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_comic_book_hhvv)
public class ComicBookHHVVFragment extends ComicBookFragment{

    /**
     * Bound by AndroidAnnotations to the views with these ids in fragment_comic_book_hhvv once the
     * view exists.
     */
    @ViewById
    LinearLayout gap, slideSlot3, slideSlot4, innerGap;

    @Override
    public void animate() {
        AnimatorSet set = new AnimatorSet();
        // comicBook must be non-null here because name() is called on it before any animator is
        // built.
        Log.i("COMIC::::", comicBook.name());

        // Moves slide1 from 500 px above its layout position down to that position, over 400 ms.
        ObjectAnimator slide1YAnim = ObjectAnimator.ofFloat(slide1, "translationY", -500f, 0f).setDuration(400);
        slide1YAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Music and root visibility wait until slide1YAnim really starts, which is after
                // its 1000 ms delay, not when set.start() is called.
                playBackgroundMusic();
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A sound id of 0 means the slide has no sound, and isSoundPlayable gates all four
                // sounds.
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
        // Traced timeline: slide1 moves at 1000–1400 ms. Each later slide starts when the one
        // before it ends and then waits its own 2000 ms, so slide2 runs 3400–3800, slide3
        // 5800–6200 and slide4 8200–8600. nextButton has no delay and runs 8600–9000.
        slide1YAnim.setStartDelay(1000);
        slide1YAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator slide1AlphaAnim = ObjectAnimator.ofFloat(slide1, "alpha", 0.4f, 1f).setDuration(400);
        slide1AlphaAnim.setInterpolator(new DecelerateInterpolator());

        // Despite its name, slide2YAnim animates translationX, sliding slide2 in from 1200 px to
        // the left.
        ObjectAnimator slide2YAnim = ObjectAnimator.ofFloat(slide2, "translationX", -1200f, 0f).setDuration(400);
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

        // slide3 comes in horizontally from 1000 px to the right.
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

        // slide4 rises from 1000 px below its place.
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

        // nextButton has no sound listener and no start delay, and its fade starts from 0.1 rather
        // than 0.4.
        ObjectAnimator nextButtonYAnim = ObjectAnimator.ofFloat(nextButton, "translationY", 1000f, 0f).setDuration(400);
        nextButtonYAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator nextButtonAlphaAnim = ObjectAnimator.ofFloat(nextButton, "alpha", 0.1f, 1f).setDuration(400);
        nextButtonAlphaAnim.setInterpolator(new DecelerateInterpolator());

        // with() starts each fade together with its slide's movement. after() makes each pair wait
        // only for the previous movement animator, so changing one slide's delay or duration
        // shifts every later step.
        set.play(slide1YAnim).with(slide1AlphaAnim);
        set.play(slide2YAnim).with(slide2AlphaAnim).after(slide1YAnim);
        set.play(slide3YAnim).with(slide3AlphaAnim).after(slide2YAnim);
        set.play(slide4YAnim).with(slide4AlphaAnim).after(slide3YAnim);
        set.play(nextButtonYAnim).with(nextButtonAlphaAnim).after(slide4YAnim);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Sets the same values the animators start from as soon as the set begins, instead
                // of waiting for each delayed animator to apply them. It also puts back views that
                // an earlier run of animate() left in place.
                slide1.setTranslationY(-500f);
                slide1.setAlpha(0.4f);
                slide2.setTranslationX(-1200f);
                slide2.setAlpha(0.4f);
                slide3.setTranslationX(1000f);
                slide3.setAlpha(0.4f);
                slide4.setTranslationY(1000f);
                slide4.setAlpha(0.4f);
                nextButton.setTranslationY(1000f);
                nextButton.setAlpha(0.1f);
                // Visible from now on, but kept 1000 px down and at 0.1 alpha until its animators
                // run at the end of the chain.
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
        // Returns at once; the whole sequence of about 9 seconds then runs on the animation
        // timeline.
        set.start();
    }
}
