/*
 * Wraps a WebView that holds the YouTube iframe player for a single video. bind loads the page
 * with the asset's url as the video id. play and pause then call the player's JavaScript through
 * evaluateJavascript, and clear blanks the page.
 */
package com.application.xeropan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.application.xeropan.models.content.ContentAssetModel;

/**
 * Plays one YouTube video, whose code is the asset's url, through the YouTube iframe player.
 */
public class WebYoutubePlayer extends WebView {

    /**
     * This is a format template: %s takes the video id, and each %% becomes a literal % after
     * String.format, giving 100% width and height.
     */
    private static final String PLAYER_HTML = "<html><body style=\"margin:0\"><div id=\"player\"></div>"
            + "<script src=\"https://www.youtube.com/iframe_api\"></script>"
            + "<script>var player;function onYouTubeIframeAPIReady(){player=new YT.Player('player',"
            + "{width:'100%%',height:'100%%',videoId:'%s',playerVars:{playsinline:1,rel:0}});}</script>"
            + "</body></html>";

    public WebYoutubePlayer(Context context) {
        super(context);
    }

    public WebYoutubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void bind(ContentAssetModel contentAssetModel) {
        getSettings().setJavaScriptEnabled(true);
        // Lets the player start playback without a tap inside the page.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
        setBackgroundColor(Color.TRANSPARENT);
        // The YouTube address is given as the base URL, so the HTML loads with that origin.
        loadDataWithBaseURL("https://www.youtube.com", String.format(PLAYER_HTML, contentAssetModel.getAsset().getUrl()), "text/html", "utf-8", null);
    }

    public void play() {
        callPlayer("playVideo");
    }

    public void pause() {
        callPlayer("pauseVideo");
    }

    public void clear() {
        stopLoading();
        // Loading about:blank after stopping unloads the player page.
        loadUrl("about:blank");
    }

    private void callPlayer(String function) {
        // The guard makes the call do nothing until the iframe API has created the player, so a
        // play or pause sent before that is ignored.
        evaluateJavascript("if(window.player&&player." + function + "){player." + function + "();}", null);
    }
}
