/*
 * Shows a circular picture loaded from an image URI string, plus a small flag image whose
 * visibility the caller controls. Callers pass data to bind, which only stores it until init has
 * run after the child views are injected. init then replays the stored values, so a bind made
 * early is not lost. Once ready, bind starts an asynchronous load through the shared Universal
 * Image Loader instance and sets the flag and its visibility directly. setSmallCircleIconVisible
 * can toggle the flag later without rebinding.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pkmmte.view.CircularImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_league_circle_icon)
public class LeagueCircleIcon extends LinearLayout {

    @ViewById
    CircularImageView circlePicture;

    @ViewById
    ImageView smallCircle;

    /**
     * Last values passed to bind, kept so init can replay them once the views exist.
     */
    private String imageRes;
    private String smallImageRes;
    private boolean isSmallCircleVisible;
    /**
     * Set only by init; while false, bind records its arguments but touches no view.
     */
    private boolean isInitFinished = false;

    boolean widthMeasure = false;

    public LeagueCircleIcon(Context context) {
        super(context);
    }

    public LeagueCircleIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeagueCircleIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LeagueCircleIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Shows the flag for the given language code; unknown codes fall back to the Hungarian flag.
    public void setSmallImage(String smallImageRes) {
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // code, including through bind after init. Each flag is scaled by UiUtils to the
        // icon_large dimension before it is set.
        switch (smallImageRes) {
            case "hu":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_hu, R.dimen.icon_large));
                break;
            case "en":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_en, R.dimen.icon_large));
                break;
            case "ja":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_ja, R.dimen.icon_large));
                break;
            case "de":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_de, R.dimen.icon_large));
                break;
            case "fr":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_fr, R.dimen.icon_large));
                break;
            case "hi":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_hi, R.dimen.icon_large));
                break;
            case "pt":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_pt, R.dimen.icon_large));
                break;
            case "ko":
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_ko, R.dimen.icon_large));
                break;
            default:
                smallCircle.setImageBitmap(UiUtils.getScaledDrawable(getResources(), R.drawable.login_flag_hu, R.dimen.icon_large));
                break;
        }
    }

    /**
     * Stores all three arguments first, so a call before init is not lost. Example: bind(url,
     * "de", true) before init only records them; init later calls bind again, which loads url,
     * shows the "de" flag and makes it visible.
     */
    public void bind(final String imageRes, String smallImageRes, final boolean isSmallCircleVisible) {
        this.imageRes = imageRes;
        this.smallImageRes = smallImageRes;
        this.isSmallCircleVisible = isSmallCircleVisible;
        if (isInitFinished) {
            if (imageRes != null && circlePicture != null) {
                // NonViewAware with a fixed 250 by 250 crop size decodes the bitmap without tying
                // the load to circlePicture, so the bitmap is applied only in onLoadingComplete.
                // Failure and cancellation do nothing, leaving whatever picture circlePicture
                // already showed.
                ImageLoader.getInstance().displayImage(imageRes, new NonViewAware(new ImageSize(250, 250), ViewScaleType.CROP), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        circlePicture.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

            setSmallImage(smallImageRes);

            if (isSmallCircleVisible) {
                smallCircle.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE frees the flag's space in the layout.
                smallCircle.setVisibility(View.GONE);
            }
        }
    }

    @AfterViews
    public void init() {
        isInitFinished = true;
        // A null image skips the replay entirely, so the stored flag code and visibility are not
        // applied either until bind is called again.
        if (imageRes != null) {
            bind(imageRes, smallImageRes, isSmallCircleVisible);
        }
    }

    void loadProfilePicture(String imageUrl, final CircularImageView imageView) {
    }

    /**
     * Changes only the flag's visibility and leaves the picture and flag image as they are;
     * smallCircle must already be injected, so this belongs after init. requestLayout triggers a
     * new measure pass because GONE changes the space the flag takes.
     */
    public void setSmallCircleIconVisible(boolean isSmallCircleVisible) {
        if (isSmallCircleVisible) {
            smallCircle.setVisibility(View.VISIBLE);
            smallCircle.requestLayout();
        } else {
            smallCircle.setVisibility(View.GONE);
            smallCircle.requestLayout();
        }
    }

}
