/*
 * Plays one audio asset of a lesson page through the shared XAudioManager bean. bind() stores the
 * asset and the hosting activity and starts preloading the audio. A tap toggles playback.
 * XAudioManager reports play, pause and loading through viewBinder, and the icon changes are
 * posted to the UI thread via the stored activity. For this reason, bind() must run before the
 * first tap.
 */
package com.application.xeropan.views.Content;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.dto.AssetDTO;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A player for one audio asset of a lesson page: one button that plays it and, while it plays,
 * stops or pauses it.
 */
@EViewGroup(R.layout.view_content_audio)
public class ContentAudio extends LinearLayout {

    /**
     * Decides what a tap does while this asset is playing: stop it or pause it.
     */
    public enum MediaControlType {
        STOP,
        PAUSE
    }

    @ViewById
    ImageView playButton;

    @Bean
    XAudioManager audioManager;

    private AssetDTO asset;
    private MediaControlType mediaControlType = MediaControlType.STOP;
    private Activity activity;

    /**
     * Callbacks XAudioManager uses to report this asset's playback state; each one only changes
     * the button's icon and opacity.
     */
    private final XAudioManager.ViewBinder viewBinder = new XAudioManager.ViewBinder() {
        @Override
        public void play() {
            setIcon(R.drawable.pause, 1f);
        }

        @Override
        public void pause() {
            setIcon(R.drawable.play, 1f);
        }

        @Override
        public void loading() {
            // While loading, the play icon is shown at half opacity.
            setIcon(R.drawable.play, 0.5f);
        }
    };

    public ContentAudio(Context context) {
        super(context);
    }

    public ContentAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentAudio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * position is the asset's place among the page's players; the asset is preloaded.
     */
    public void bind(ContentAssetModel contentAssetModel, Activity activity, int position, MediaControlType mediaControlType) {
        this.asset = contentAssetModel.getAsset();
        this.activity = activity;
        this.mediaControlType = mediaControlType;
        // The position is kept as the view's tag, so code holding the view can tell which of the
        // page's players it is.
        setTag(position);
        setVisibility(VISIBLE);
        // Resets the icon, so a view bound again starts at "play" whatever it showed before.
        playButton.setImageResource(R.drawable.play);
        audioManager.loadAudio(asset);
    }

    @Click(R.id.playButton)
    void playClicked() {
        // The manager is asked about this particular asset, so a tap while a different asset is
        // playing starts this one instead of stopping the other.
        if (audioManager.isPlaying(asset)) {
            if (mediaControlType == MediaControlType.STOP) {
                audioManager.stopCurrent();
            } else {
                audioManager.pauseCurrent();
            }
        } else {
            audioManager.play(asset, viewBinder);
        }
    }

    private void setIcon(final int drawable, final float alpha) {
        // The manager may call the binder off the main thread, so icon changes are posted to the
        // UI thread; this needs the activity given to bind().
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(drawable);
                playButton.setAlpha(alpha);
            }
        });
    }
}
