/*
 * Renders a login button whose look is chosen by ButtonType: an icon, a background, an optional
 * bonus value shown in a bold or a regular label, and a progress spinner shown after a tap.
 * Callers pass type, bonus, text and click listener to bind or bindButtonOnLoginRecommendation.
 * Both methods store the values first and touch child views only once init has marked the children
 * ready. init replays a stored bind, so binding may happen before or after the children exist.
 * initializeButton does the styling shared by both paths, and enable installs the touch handler
 * that dims the button, swaps the text for the spinner and forwards the tap.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.presentation.CounterAnimator;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_base_login_button)
public class BaseLoginButtonView extends LinearLayout {

    @ViewById
    PercentRelativeLayout root;

    @ViewById
    ImageView icon;

    @ViewById
    LinearLayout iconContainer;

    @ViewById
    AutofitTextView buttonText;

    @ViewById
    PercentRelativeLayout plusXcContainer;

    @ViewById
    AutofitTextView plusXcValueBold;

    @ViewById
    AutofitTextView plusXcValueRegular;

    @ViewById
    LinearLayout plusXcImageContainer;

    @ViewById
    ImageView plusXcImage;

    @ViewById
    RelativeLayout loadingContainer;

    @ViewById
    CircularProgressView progressView;


    /**
     * Set by init once the child view fields are filled; until then the bind methods only record
     * their arguments, because the children are still null.
     */
    private boolean isAfterViews = false;

    public BaseLoginButtonView(Context context) {
        super(context);
    }

    public BaseLoginButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoginButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseLoginButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public enum ButtonType {
        Facebook,
        Google,
        LoginWithoutRegistration,
        Coupon
    }

    /**
     * Last values passed to either bind method, kept so init can apply a bind that arrived before
     * the children existed (it replays them through bind); buttonType is also read by the spinner
     * colour and the touch handler.
     */
    private ButtonType buttonType;
    private String xc;
    private String text;
    private OnClickListener onClickListener;

    @AfterViews
    void init(){
        isAfterViews = true;
        // A null type means nothing was bound yet; initializeButton switches on the type, and a
        // switch on a null enum throws NullPointerException.
        if(buttonType != null){
            bind(buttonType, xc, text, onClickListener);
        }
    }

    /**
     * Plain layout: stores the arguments and, once the children exist, styles the button and
     * centres the label text.
     */
    public void bind(ButtonType buttonType, String xcCount, String text, OnClickListener onClickListener){
        this.buttonType = buttonType;
        this.xc = xcCount;
        this.text = text;
        this.onClickListener = onClickListener;
        if(isAfterViews) {
            initializeButton(buttonType, xcCount, text, onClickListener);
            buttonText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * After the shared styling, shows only the regular bonus label and keeps the text to one line.
     * Gives the bonus area 40% of the parent width and sets the icon and bonus image to the big
     * recommendation size. Places the text and loading area between the icon and the bonus with a
     * small left margin.
     */
    public void bindButtonOnLoginRecommendation(ButtonType buttonType, String xcCount, String text, OnClickListener onClickListener){
        this.buttonType = buttonType;
        this.xc = xcCount;
        this.text = text;
        this.onClickListener = onClickListener;
        if(isAfterViews) {
            initializeButton(buttonType, xcCount, text, onClickListener);

            plusXcValueBold.setVisibility(GONE);
            plusXcValueRegular.setVisibility(VISIBLE);

            buttonText.setMaxLines(1);
            ((PercentRelativeLayout.LayoutParams)plusXcContainer.getLayoutParams()).getPercentLayoutInfo().widthPercent = 0.4f; //Percent
            plusXcContainer.requestLayout();

            iconContainer.getLayoutParams().width = (int)getResources().getDimension(R.dimen.recommendation_login_icon_size_big);
            iconContainer.getLayoutParams().height = (int)getResources().getDimension(R.dimen.recommendation_login_icon_size_big);
            iconContainer.requestLayout();

            plusXcImage.getLayoutParams().width = (int)getResources().getDimension(R.dimen.recommendation_login_icon_size_big);
            plusXcImage.getLayoutParams().height = (int)getResources().getDimension(R.dimen.recommendation_login_icon_size_big);
            plusXcImage.requestLayout();

            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) buttonText.getLayoutParams();
            params.setMargins((int)getResources().getDimension(R.dimen.gap_mini), 0, 0, 0);
            // Anchoring the label between the icon column and the bonus column keeps long text
            // from running under either of them.
            params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
            params.addRule(RelativeLayout.LEFT_OF, plusXcContainer.getId());
            buttonText.setLayoutParams(params);
            buttonText.requestLayout();

            // The loading area gets the same params object, so it sits in the text's slot when the
            // spinner replaces the text on tap.
            loadingContainer.setLayoutParams(params);
            loadingContainer.requestLayout();

            // Runs after initializeButton, so gap_mini replaces the gap_small padding that method
            // gave the spinner.
            int margin = (int)getResources().getDimension(R.dimen.gap_mini);
            progressView.setPadding(margin, margin, margin, margin);
        }
    }

    /**
     * Google gets a blue spinner and every other type gets white; buttonType must already be set.
     */
    private void setupProgressionColor(){
        if(buttonType.equals(ButtonType.Google)){
            progressView.setColor(getResources().getColor(R.color.googleBlue));
        }else{
            progressView.setColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Styling shared by both bind paths, finished by re-enabling touch. A null xcCount hides the
     * whole bonus area. Otherwise both bonus labels get the same plus_point string formatted with
     * xcCount, and the layout or the type branch below decides which label stays visible.
     */
    public void initializeButton(ButtonType buttonType, String xcCount, String text, OnClickListener onClickListener){
        setupProgressionColor();
        if(xcCount != null){
            plusXcValueBold.setText(getResources().getString(R.string.plus_point, xcCount));
            plusXcValueRegular.setText(getResources().getString(R.string.plus_point, xcCount));
        }else{
            plusXcContainer.setVisibility(GONE);
        }
        if(text != null) {
            // The text is parsed as HTML, so callers may pass markup; a null text leaves the
            // current label text in place.
            buttonText.setText(Html.fromHtml(text));
        }

        // Each type sets the icon and background. Google also switches all text to its own colour.
        // LoginWithoutRegistration shows the regular bonus label with a small image in a widened
        // container. Coupon insets the label by 20% of the width on each side.
        switch (buttonType){
            case Facebook:{
                icon.setImageDrawable(getResources().getDrawable(R.drawable.fb_logo));
                root.setBackground(getResources().getDrawable(R.drawable.button_full_facebook));
                break;
            }
            case Google:{
                icon.setImageDrawable(getResources().getDrawable(R.drawable.google));
                root.setBackground(getResources().getDrawable(R.drawable.button_full_google));
                buttonText.setTextColor(getResources().getColor(R.color.google_login_text_color));
                plusXcValueBold.setTextColor(getResources().getColor(R.color.google_login_text_color));
                plusXcValueRegular.setTextColor(getResources().getColor(R.color.google_login_text_color));
                break;
            }
            case LoginWithoutRegistration:{
                plusXcValueBold.setVisibility(GONE);
                plusXcValueRegular.setVisibility(VISIBLE);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.log_nelkul));
                root.setBackground(getResources().getDrawable(R.drawable.button_full_login));
                plusXcImage.setImageDrawable(getResources().getDrawable(R.drawable.erme));
                plusXcImage.getLayoutParams().height = (int)getResources().getDimension(R.dimen.social_login_icon_size_small);
                plusXcImage.getLayoutParams().width = (int)getResources().getDimension(R.dimen.social_login_icon_size_small);
                plusXcImageContainer.getLayoutParams().width = (int)getResources().getDimension(R.dimen.social_login_icon_size_big);
                break;
            }

            case Coupon:{
                icon.setImageDrawable(getResources().getDrawable(R.drawable.kupon));
                root.setBackground(getResources().getDrawable(R.drawable.button_full_coupon));
                PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) buttonText.getLayoutParams();
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                info.leftMarginPercent = 0.2f; //Percent
                info.rightMarginPercent = 0.2f; //Percent
                buttonText.setLayoutParams(params);
                buttonText.requestLayout();
                break;
            }
        }
        int margin = (int)getResources().getDimension(R.dimen.gap_small);
        progressView.setPadding(margin, margin, margin, margin);

        // Every initialize reinstalls the touch listener, which also undoes an earlier disable.
        enable();
    }

    public void setTextOnButton(String text){
        buttonText.setText(text);
    }

    /**
     * Starts a CounterAnimator on each bonus label with xpPoint and the same plus_point format
     * that initializeButton used, so whichever label is visible changes.
     */
    public void updateXcOnButtons(int xpPoint){
        plusXcValueBold.startAnimation(new CounterAnimator(plusXcValueBold, xpPoint, R.string.plus_point));
        plusXcValueRegular.startAnimation(new CounterAnimator(plusXcValueRegular, xpPoint, R.string.plus_point));
    }

    /**
     * Without the listener there is no dimming and no click forwarding; the next initializeButton
     * or enable call restores both.
     */
    public void disable() {
        root.setOnTouchListener(null);
    }

    public void enable() {
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for the down event is what makes the view deliver the later
                    // up event to this listener.
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.8f);
                        return true;
                    // On release, every type except Coupon swaps the label for the loading area
                    // before the listener runs.
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        if(!buttonType.equals(ButtonType.Coupon)) {
                            loadingContainer.setVisibility(VISIBLE);
                            buttonText.setVisibility(GONE);
                        }
                        // The listener given to bind may be null, and then a tap only changes the
                        // visuals.
                        if(onClickListener != null){
                            onClickListener.onClick(v);
                        }
                    default:
                        v.setAlpha(1f);
                }
                return false;
            }
        });
    }
}
