/*
 * Overlay activity that shows either a text hint or a video with a caption, fades in, and closes
 * itself when tapped. initUi runs after views are bound, chooses content from the extras based on
 * mode and messageCode, and then plays a two-step fade-in. exit fades the root out, finishes the
 * activity when the fade ends and releases the player right away.
 */
package com.application.xeropan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.tests.TestAssetDTO;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.WebYoutubePlayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_overlay)
public class OverlayActivity extends XActivity {

    @ViewById
    TextView hint;

    @Extra
    String message;

    @Extra
    String extraMessage;

    @Extra
    int messageCode;

    @Extra
    int level;

    @ViewById
    PercentRelativeLayout root;

    /**
     * Stays DEFAULT when the intent carries no mode extra.
     */
    @Extra
    Mode mode = Mode.DEFAULT;

    @ViewById
    PercentRelativeLayout videoContainer;

    @ViewById
    PercentRelativeLayout simpleTextContainer;

    @ViewById
    TextView videoHint;

    @ViewById
    FrameLayout youtube;

    /**
     * Created only in TEST_INFO mode when both string resources exist. exit clears it and sets it
     * to null.
     */
    private WebYoutubePlayer webYoutubePlayer;

    @AfterViews
    public void initUi() {
        if (mode.equals(Mode.DEFAULT)) {
            simpleTextContainer.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            // Code 1 treats level as a level and code 2 treats it as a word count. Any other code
            // shows message as HTML.
            if (messageCode == 1) {
                setProfileMessage(level);
            } else if (messageCode == 2) {
                setWordsMessage(level);
            } else {
                hint.setText(Html.fromHtml(message));
            }
        } else {
            // message serves as a key suffix: for message "x", this looks up the strings
            // "TestInfo.x" and "TestInfo.x_video". A result of 0 is taken to mean that no such
            // resource exists.
            int titleResId = UiUtils.getStringResName(this, "TestInfo." + message);
            int videoCodeResId = UiUtils.getStringResName(this, "TestInfo." + message + "_video");
            // The video layout is used only when both the caption and the video code resources
            // exist.
            if (videoCodeResId != 0 && titleResId != 0) {
                webYoutubePlayer = new WebYoutubePlayer(this);
                youtube.addView(webYoutubePlayer);
                // Colour 0 is fully transparent in ARGB, so the container behind the player shows
                // through.
                webYoutubePlayer.setBackgroundColor(0);

                webYoutubePlayer.bind(new ContentAssetModel(new TestAssetDTO(
                        getResources().getString(videoCodeResId))));

                videoHint.setText(Html.fromHtml(getResources().getString(titleResId)));

                simpleTextContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
            } else if (titleResId != 0) {
                String text = getResources().getString(titleResId);

                if (extraMessage != null) {
                    // Converting extraMessage to plain text strips its markup before it is placed
                    // into the {{content}} slot, because the combined text is parsed as HTML once
                    // more below.
                    text = text.replace("{{content}}", Html.fromHtml(extraMessage).toString());
                }

                hint.setText(Html.fromHtml(text));

                simpleTextContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
            } else {
                // With neither resource found, message is shown as HTML, and container visibility
                // is left as the layout defines it.
                hint.setText(Html.fromHtml(message));
            }
        }

        // The root fades in over 300 ms, then the hint over 400 ms, for 700 ms in total.
        AnimatorSet as = new AnimatorSet();

        ObjectAnimator rootAnimation = ObjectAnimator.ofFloat(root, "alpha", 0, 1);
        rootAnimation.setInterpolator(new LinearInterpolator());
        rootAnimation.setDuration(300);

        ObjectAnimator hintAnimation = ObjectAnimator.ofFloat(hint, "alpha", 0, 1);
        hintAnimation.setInterpolator(new LinearInterpolator());
        hintAnimation.setDuration(400);

        as.play(rootAnimation);
        as.play(hintAnimation).after(rootAnimation);

        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Makes root visible and sets both alphas to 0 when the animation starts, so the
                // content does not flash at full opacity first.
                root.setVisibility(View.VISIBLE);

                root.setAlpha(0);
                hint.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Sets both views to full opacity at the end, so they stay fully visible after the
                // animation.
                root.setAlpha(1);

                hint.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        as.start();
    }

    @Click({R.id.root, R.id.hint})
    public void exit() {
        AnimatorSet as = new AnimatorSet();

        // Fades from the root's alpha at the moment of the tap down to 0 over 200 ms.
        ObjectAnimator rootAnimation = ObjectAnimator.ofFloat(root, "alpha", root.getAlpha(), 0);
        rootAnimation.setInterpolator(new LinearInterpolator());
        rootAnimation.setDuration(200);

        as.play(rootAnimation);

        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                root.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The activity finishes only after the fade-out completes, so the overlay does not
                // vanish abruptly.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        as.start();

        // The player is cleared at once rather than after the fade, so playback stops as soon as
        // the user taps.
        if (webYoutubePlayer != null) {
            webYoutubePlayer.clear();
            webYoutubePlayer = null;
        }
    }

    private void setProfileMessage(int level) {
        // Upper bounds are exclusive. For example, level 20 fails the checks for 8 and 15 and
        // passes the check for 25, so it gets message 3. Level 50 or above gets message 6.
        if (level < 8) {
            hint.setText(getString(R.string.profile_message_1));
        } else if (level < 15) {
            hint.setText(getString(R.string.profile_message_2));
        } else if (level < 25) {
            hint.setText(getString(R.string.profile_message_3));
        } else if (level < 35) {
            hint.setText(getString(R.string.profile_message_4));
        } else if (level < 50) {
            hint.setText(getString(R.string.profile_message_5));
        } else {
            hint.setText(getString(R.string.profile_message_6));
        }
    }

    private void setWordsMessage(int words) {
        // Same banding scheme for word counts: 1500 fails the checks for 300 and 1000 and passes
        // the check for 2000, so it gets message 3. 5000 or more gets message 6.
        if (words < 300) {
            hint.setText(getString(R.string.word_learner_message_1));
        } else if (words < 1000) {
            hint.setText(getString(R.string.word_learner_message_2));
        } else if (words < 2000) {
            hint.setText(getString(R.string.word_learner_message_3));
        } else if (words < 3500) {
            hint.setText(getString(R.string.word_learner_message_4));
        } else if (words < 5000) {
            hint.setText(getString(R.string.word_learner_message_5));
        } else {
            hint.setText(getString(R.string.word_learner_message_6));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the click listeners bound to exit before the parent's destroy runs.
        hint.setOnClickListener(null);
        root.setOnClickListener(null);

        super.onDestroy();
    }

    /**
     * Chosen through the mode extra. DEFAULT shows text only, and any other value takes the
     * TestInfo resource lookup path.
     */
    public enum Mode {
        DEFAULT,
        TEST_INFO
    }
}
