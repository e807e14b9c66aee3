/*
 * Builds the page once its views are bound: all texts go into one web view, then each asset
 * becomes an image, an audio player or a video player, in order. Videos are kept in a list so the
 * lesson can pause all of them and play the first. The tutorial can ask for the first expression
 * link's screen position, which a script finds after the text loads. A bus event swaps the page
 * for the method help and turns the bottom button into a back button, which hideHelp undoes; clear
 * releases the players, the web view client and the callback.
 */
package com.application.xeropan.uielements;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowBottomBarEvent;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.content.ContentsVM;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.viewmodel.TutorialExpressionVM;
import com.application.xeropan.presentation.TutorialFirstExpressionLoadedCallback;
import com.application.xeropan.tests.presenter.YoutubeController;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.ExpressionDetailsView;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.Content.ContentAudio_;
import com.application.xeropan.views.WebYoutubePlayer;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * A content page of a lesson: its texts (HTML, in which a link "expression:ID" opens that lesson
 * expression), then its pictures, audio players and videos. The bar under it moves on, or, while
 * the method help is open, goes back to the page.
 */
@EFragment(R.layout.fragment_content_container)
public class ContentContainer extends Fragment implements YoutubeController {

    private static final String EXPRESSION_LINK = "expression:";
    /**
     * Run in the page, this returns the centre of the first expression link in page pixels and its
     * id as 'x,y,id', or an empty string when the page has no such link.
     */
    private static final String FIRST_EXPRESSION_SCRIPT = "(function(){var a=document.querySelector('a[href^=\"" + EXPRESSION_LINK + "\"]');"
            + "if(!a){return '';}var r=a.getBoundingClientRect();"
            + "return (r.left+r.width/2)+','+(r.top+r.height/2)+','+a.getAttribute('href').substring(" + EXPRESSION_LINK.length() + ");})()";

    /**
     * What the bottom button does on the next tap: go on in the lesson, or close the help and
     * return to the page.
     */
    public enum ButtonState {
        NEXT,
        BACK_TO_LESSON
    }

    @ViewById
    LinearLayout contentList;
    @ViewById
    FrameLayout baseTestContainer;
    @ViewById
    TestHelpContainerView helpTextContainer;
    @ViewById
    Checker checker;
    @ViewById
    TextView videoHint;

    private ContentsVM contentsVM;
    private LessonDTO lesson;
    private ButtonState buttonState = ButtonState.NEXT;
    private XWebView contentWebView;
    /**
     * Set once the web view finishes loading, so a callback handed in later can be answered at
     * once.
     */
    private boolean contentLoaded = false;
    private TutorialFirstExpressionLoadedCallback webViewLoadedCallback;
    private final List<WebYoutubePlayer> youtubePlayers = new ArrayList<>();

    /**
     * Called before the page is shown; pageNumber is the page's place in the lesson.
     */
    public void bind(ContentsVM contentsVM, LessonDTO lesson, int pageNumber) {
        // Must run before the views are bound, since init reads contentsVM and showExpression
        // reads lesson.
        this.contentsVM = contentsVM;
        this.lesson = lesson;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed to receive ShowLessonMethodicEvent, and paired with the unregister in onDestroy.
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    @AfterViews
    void init() {
        checker.showNext();
        // An empty text list adds no web view, so contentWebView stays null, and clear checks for
        // that.
        if (!contentsVM.getContents().isEmpty()) {
            addTexts(contentsVM.getContents());
        }
        // Counts audio assets only, so each audio player gets its own running index among the
        // audio players.
        int audioPosition = 0;
        for (ContentAssetModel asset : contentsVM.getAssets()) {
            if (asset.getAsset().getType() == AssetType.IMAGE) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                contentList.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                UiUtils.displayImage(asset.getAsset().getUrl(), image, UiUtils.ImageOption.RECTANGLE);
            } else if (asset.getAsset().getType() == AssetType.AUDIO) {
                ContentAudio contentAudio = ContentAudio_.build(getContext());
                contentList.addView(contentAudio);
                contentAudio.bind(asset, getActivity(), audioPosition++, ContentAudio.MediaControlType.STOP);
            } else if (asset.getAsset().getType() == AssetType.VIDEO) {
                WebYoutubePlayer player = new WebYoutubePlayer(getContext());
                // The height is the screen width times 9/16, so a 1080-pixel width gives a
                // 607-pixel player.
                contentList.addView(player, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (UiUtils.getWidth(getContext()) * 9f / 16f)));
                player.bind(asset);
                youtubePlayers.add(player);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void addTexts(List<ContentTextModel> contents) {
        // Each content adds an optional h3 title, its raw HTML text and an italic short
        // description, all joined into one document.
        StringBuilder html = new StringBuilder();
        for (ContentTextModel content : contents) {
            if (content.getTitle() != null) {
                html.append("<h3>").append(content.getTitle()).append("</h3>");
            }
            if (content.getText() != null) {
                html.append(content.getText());
            }
            if (content.getShortDescription() != null) {
                html.append("<p><i>").append(content.getShortDescription()).append("</i></p>");
            }
        }
        contentWebView = new XWebView(getContext());
        // JavaScript is needed for FIRST_EXPRESSION_SCRIPT to run.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setExpressionListener(new XWebView.ExpressionListener() {
            @Override
            public void showExpression(int expressionId, DialogInterface.OnCancelListener onCancel) {
                ContentContainer.this.showExpression(expressionId, onCancel);
            }
        });
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Expression links are handled in the app: the id after the prefix goes to the web
                // view, and returning true stops it navigating. A non-numeric id throws
                // NumberFormatException, and other links load normally.
                if (url.startsWith(EXPRESSION_LINK)) {
                    contentWebView.getContentExpression(Integer.parseInt(url.substring(EXPRESSION_LINK.length())), null);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is set first, so a callback set later still triggers the search.
                contentLoaded = true;
                findFirstExpression();
            }
        });
        contentList.addView(contentWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A null base URL loads the built HTML as it is, in UTF-8.
        contentWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }

    private void showExpression(int expressionId, DialogInterface.OnCancelListener onCancel) {
        // A linear search by id; an id not in the lesson shows no dialog, so onCancel then never
        // fires.
        for (ExpressionDTO expression : lesson.getExpressions()) {
            if (expression.getId() == expressionId) {
                new AlertDialog.Builder(getContext())
                        .setView(ExpressionDetailsView.buildForPopup(getContext(), expression))
                        .setOnCancelListener(onCancel)
                        .show();
                return;
            }
        }
    }

    /**
     * Tells the tutorial where the page's first expression link is on screen, once the text has
     * loaded.
     */
    public void setWebViewLoadedCallback(TutorialFirstExpressionLoadedCallback webViewLoadedCallback) {
        this.webViewLoadedCallback = webViewLoadedCallback;
        // Covers the case where the text loaded before the callback was set; otherwise
        // onPageFinished does the search.
        if (contentLoaded) {
            findFirstExpression();
        }
    }

    private void findFirstExpression() {
        if (webViewLoadedCallback == null) {
            return;
        }
        contentWebView.evaluateJavascript(FIRST_EXPRESSION_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The result comes back as a JSON string, so the quotes are stripped. A page with
                // no link yields an empty string, which splits into one part, and the callback is
                // left waiting.
                String[] parts = value.replace("\"", "").split(",");
                if (parts.length == 3 && webViewLoadedCallback != null) {
                    // Page coordinates are scaled by display density and offset by the web view's
                    // screen position: centre x 50 at density 2, in a view at screen x 0, gives
                    // 100.
                    float density = getResources().getDisplayMetrics().density;
                    int[] location = new int[2];
                    contentWebView.getLocationOnScreen(location);
                    webViewLoadedCallback.success(new TutorialExpressionVM(
                            location[0] + (int) (Float.parseFloat(parts[0]) * density),
                            location[1] + (int) (Float.parseFloat(parts[1]) * density),
                            Integer.parseInt(parts[2]), contentWebView));
                    // Cleared after one answer, so the tutorial is told only once.
                    webViewLoadedCallback = null;
                }
            }
        });
    }

    public WebYoutubePlayer getFirstWebYoutubePlayer() {
        return youtubePlayers.isEmpty() ? null : youtubePlayers.get(0);
    }

    /**
     * Points the user to the page's video; a tap on the hint dismisses it.
     */
    public void showTutorial() {
        videoHint.setVisibility(View.VISIBLE);
    }

    @Click(R.id.videoHint)
    void videoHintClicked() {
        videoHint.setVisibility(View.GONE);
        play();
    }

    @Override
    public void play() {
        // Only the first video is played, while pause stops all of them.
        if (getFirstWebYoutubePlayer() != null) {
            getFirstWebYoutubePlayer().play();
        }
    }

    @Override
    public void pause() {
        for (WebYoutubePlayer player : youtubePlayers) {
            player.pause();
        }
    }

    @Subscribe
    public void onShowLessonMethodicEvent(ShowLessonMethodicEvent event) {
        // The event goes to every registered page, so only the page the user is looking at
        // switches to help.
        if (getUserVisibleHint()) {
            helpTextContainer.bind(TestHelpContainerView.TestHelpContainerType.METHODIC, getString(R.string.ContentContainer_methodic));
            // Hides the page and shows the help panel in its place; hideHelp reverses exactly
            // these steps.
            baseTestContainer.setVisibility(View.GONE);
            helpTextContainer.setVisibility(View.VISIBLE);
            buttonState = ButtonState.BACK_TO_LESSON;
            checker.changeCheckerText(TestFragment.CheckerState.BACK_FROM_HELP);
        }
    }

    public void hideHelp() {
        helpTextContainer.setVisibility(View.GONE);
        baseTestContainer.setVisibility(View.VISIBLE);
        buttonState = ButtonState.NEXT;
        checker.changeCheckerText(TestFragment.CheckerState.NEXT);
    }

    public ButtonState getButtonState() {
        return buttonState;
    }

    @Click(R.id.helpButton)
    void helpClicked() {
        // Only posts an event for the bottom bar; the help panel opens when
        // ShowLessonMethodicEvent arrives.
        ServiceBus.triggerEvent(new ShowBottomBarEvent());
    }

    @Click(R.id.next)
    void nextClicked() {
        // In help mode the button closes the help; otherwise it tells the host ContentActivity to
        // move on, so this fragment must live in one.
        if (buttonState == ButtonState.BACK_TO_LESSON) {
            hideHelp();
        } else {
            ((ContentActivity) getActivity()).next();
        }
    }

    public void clear() {
        // Players are cleared and forgotten, so later play and pause calls do nothing.
        for (WebYoutubePlayer player : youtubePlayers) {
            player.clear();
        }
        youtubePlayers.clear();
        if (contentWebView != null) {
            // Detaching the client stops a late onPageFinished from running the script after
            // clear.
            contentWebView.stopLoading();
            contentWebView.setWebViewClient(null);
        }
        webViewLoadedCallback = null;
        // Guarded because clear can run before the views are bound.
        if (checker != null) {
            checker.clear();
        }
    }
}
