/*
 * A loading panel that themes its text, background, progress dots and continue button by an island
 * level. setup reads two string arrays once the views are bound. init(level) then takes a style
 * from islandColors, picks a random title and description, tints everything and shows the loading
 * container. setupContinue swaps that container for the continue button. While the view is
 * attached it is registered on ServiceBus, and a LocaleChangeEvent reloads the arrays and reruns
 * init with the stored level.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LocaleChangeEvent;
import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_loading)
public class LoadingView extends RelativeLayout {
    @ViewById
    RelativeLayout root;
    @ViewById
    LinearLayout loadingContainer;
    @ViewById
    LinearLayout continueButton;
    @ViewById
    ImageView bg;
    @ViewById
    TextView loadingText;
    @ViewById
    TextView loadingDescription;
    @ViewById
    TextView loadingTitle;
    @ViewById
    TextView continueText;
    @ViewById(R.id.dot_progress_bar)
    DotProgressBar dotProgressBar;

    /**
     * These arrays are filled by setup, and init indexes into them. Calling init before setup
     * fails on a null array.
     */
    private String[] texts;
    private String[] motivationTexts;

    /**
     * This is the last level passed to init. A locale change reuses it to redraw the panel.
     */
    int level;

    /**
     * Maps levels 0 to 12 to a colour and background pair, and neighbouring levels share a pair: 3
     * and 4 both use the 3_4 resources. init accepts only -1 to 12, because any other key returns
     * null and the first style access then throws.
     */
    private static HashMap<Integer, IslandStyle> islandColors = new LinkedHashMap<>();

    static {
        islandColors.put(0, new IslandStyle(R.color.loadingColor0, R.drawable.loading_bg0));
        islandColors.put(1, new IslandStyle(R.color.loadingColor1_2, R.drawable.loading_bg1_2));
        islandColors.put(2, new IslandStyle(R.color.loadingColor1_2, R.drawable.loading_bg1_2));

        islandColors.put(3, new IslandStyle(R.color.loadingColor3_4, R.drawable.loading_bg3_4));
        islandColors.put(4, new IslandStyle(R.color.loadingColor3_4, R.drawable.loading_bg3_4));

        islandColors.put(5, new IslandStyle(R.color.loadingColor5_6, R.drawable.loading_bg5_6));
        islandColors.put(6, new IslandStyle(R.color.loadingColor5_6, R.drawable.loading_bg5_6));

        islandColors.put(7, new IslandStyle(R.color.loadingColor7_8, R.drawable.loading_bg7_8));
        islandColors.put(8, new IslandStyle(R.color.loadingColor7_8, R.drawable.loading_bg7_8));

        islandColors.put(9, new IslandStyle(R.color.loadingColor9_10, R.drawable.loading_bg9_10));
        islandColors.put(10, new IslandStyle(R.color.loadingColor9_10, R.drawable.loading_bg9_10));

        islandColors.put(11, new IslandStyle(R.color.loadingColor11_12, R.drawable.loading_bg11_12));
        islandColors.put(12, new IslandStyle(R.color.loadingColor11_12, R.drawable.loading_bg11_12));
    }

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with the unregister in onDetachedFromWindow, so locale events reach this
        // view only while it is attached.
        ServiceBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceBus.unregister(this);
    }

    @AfterViews
    void setup() {
        // These are re-read on each locale change, so the arrays come from the resources in effect
        // at that moment.
        texts = getResources().getStringArray(R.array.loadingTexts);
        motivationTexts = getResources().getStringArray(R.array.motivationTexts);
    }

    public void init(int level) {
        Random random = new Random();

        this.level = level;

        // -1 falls back to the level 0 style. For example, level 7 resolves to the loadingColor7_8
        // and loading_bg7_8 pair.
        IslandStyle style = islandColors.get(level == -1 ? 0 : level);

        // nextInt(2) yields 0 or 1, so levels 0 and 1 only ever show the first two loadingTexts
        // entries, and that array must hold at least two strings. Level -1 takes the else branch
        // even though it uses the level 0 style.
        if (level == 0 || level == 1) {
            loadingDescription.setText(texts[random.nextInt(2)]);
            loadingTitle.setText(getResources().getString(R.string.loading_title));
        } else {
            // Every other level picks a motivation text or an ordinary text with even odds.
            if( random.nextBoolean() ){
                // motivation
                loadingDescription.setText(motivationTexts[random.nextInt((motivationTexts.length - 1) - 0 + 1) + 0]);
                loadingTitle.setText(getResources().getString(R.string.loading_title_motivation));
            }else{
                loadingDescription.setText(texts[random.nextInt((texts.length - 1) - 0 + 1) + 0]);
                loadingTitle.setText(getResources().getString(R.string.loading_title));
            }
        }

        // A single resolved level colour tints all four texts, both ends of the dot gradient and
        // the button background.
        loadingDescription.setTextColor(getResources().getColor(style.getColor()));
        loadingText.setTextColor(getResources().getColor(style.getColor()));
        loadingTitle.setTextColor(getResources().getColor(style.getColor()));
        continueText.setTextColor(getResources().getColor(style.getColor()));

        bg.setBackgroundResource(style.getBackground());
        continueText.setText(R.string.loadingContinue);
        loadingText.setText(R.string.loading_text);

        dotProgressBar.setStartColor(getResources().getColor(style.getColor()));
        dotProgressBar.setEndColor(getResources().getColor(style.getColor()));

        Drawable buttonBg = getResources().getDrawable(R.drawable.loading_continue_button_bg);
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the level
        // colour.
        buttonBg.setColorFilter(new PorterDuffColorFilter(getResources().getColor(style.getColor()), PorterDuff.Mode.SRC_IN));
        // setBackground exists only from Jelly Bean onward, so older devices take the
        // setBackgroundDrawable branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            continueButton.setBackgroundDrawable(buttonBg);
        } else {
            continueButton.setBackground(buttonBg);
        }

        // init always ends in the loading state, so it hides a continue button that setupContinue
        // showed earlier.
        loadingContainer.setVisibility(VISIBLE);
        continueButton.setVisibility(GONE);
    }

    /**
     * This switches the panel to its continue state. Any later init, including one triggered by a
     * locale change, switches it back.
     */
    public void setupContinue(View.OnClickListener onClickListener) {
        loadingContainer.setVisibility(GONE);
        continueButton.setVisibility(VISIBLE);
        continueButton.setOnClickListener(onClickListener);
    }

    @Subscribe
    public void localeChangeEvent(LocaleChangeEvent event) {
        // setup must run first so that init draws strings in the new language. The rerun also
        // picks a fresh random text and returns the panel to the loading state.
        setup();
        init(this.level);
    }

    /**
     * Holds the colour and drawable resource ids for one level, or for a pair of levels that share
     * them.
     */
    private static class IslandStyle {
        private int color;
        private int background;

        private IslandStyle(int color, int background) {
            this.color = color;
            this.background = background;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getBackground() {
            return background;
        }

        public void setBackground(int background) {
            this.background = background;
        }
    }
}
