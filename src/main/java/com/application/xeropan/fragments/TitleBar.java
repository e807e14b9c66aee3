/*
 * Title bar shared by activities, showing either a text title or a scaled icon, plus a back
 * control and a coin counter. A caller first calls init with the activity and a title string or
 * icon id. setup fills the views only when they are already injected and the fragment is attached.
 * The coin field tracks the shown count: updateCoin reads the user's virtual cash, setCoin counts
 * the text to it with CounterAnimator, and purchase deducts from it. Back taps call the activity's
 * onBackPressed, optionally with a shop exit animation, and coin taps open the shop when
 * enableTapOnCoin allows it.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.LoginDescribeActivity;
import com.application.xeropan.R;
import com.application.xeropan.ShopActivity;
import com.application.xeropan.ShopActivity_;
import com.application.xeropan.ShopFreeItemsActivity;
import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.core.EffectManager;
import com.balysv.materialripple.MaterialRippleLayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.layout_titlebar)
public class TitleBar extends Fragment {

    @App
    CodeYardApplication app;

    @ViewById
    AutofitTextView title;
    @ViewById
    TextView versionNumber;
    @ViewById
    RelativeLayout root;
    @ViewById
    ImageView back;
    @ViewById
    LinearLayout backLayer;
    @ViewById
    MaterialRippleLayout backLayerContainer;
    @ViewById
    TextView coinTextView;

    @ViewById
    View diamond;
    @ViewById
    ImageView icon;

    @ViewById
    LinearLayout iconWrapper, toShopButton;

    /**
     * Local coin count. purchase subtracts from it, and setCoin or setCoinWithoutAnimation
     * overwrite it.
     */
    int coin = 100;

    Activity activity;
    /**
     * When true, backButton swaps in the shop exit animation. It is set by setBackIcon for the
     * close drawable or by setUpAndDownTransition.
     */
    private boolean upAndDownTransition = false;

    AlphaAnimation animation2;
    private String titleString;
    private int iconResId;
    /**
     * When false, coin taps are ignored in showShop.
     */
    private boolean enableTapOnCoin = true;

    /**
     * Title mode. setup runs from here only if title is already injected.
     */
    public void init(Activity window, String text) {
        this.activity = window;
        this.titleString = text;

        if (title != null)
            setup();
    }

    /**
     * Icon mode. titleString is not cleared, so after an earlier title init, setup still shows the
     * text and hides the icon.
     */
    public void init(Activity window, int icResId) {
        this.activity = window;
        this.iconResId = icResId;

        if (icon != null)
            setup();
    }

    public void setBackIcon(int r) {
        // Choosing this drawable also switches on the up-and-down exit animation. back must
        // already be injected.
        if (r == R.drawable.bezaras) {
            upAndDownTransition = true;
        }
        back.setImageResource(r);
    }

    public void updateCoin(boolean counterAnim) {
        // With no user the count becomes 0, but visibility is not touched, so a hidden counter
        // stays hidden.
        if (app.getUser() != null) {
            showCoin();
            if (counterAnim) {
                setCoin(app.getUser().getVirtualCash());
            } else {
                setCoinWithoutAnimation(app.getUser().getVirtualCash());
            }
        } else {
            if (counterAnim) {
                setCoin(0);
            } else {
                setCoinWithoutAnimation(0);
            }
        }
    }

    @UiThread
    public void setup() {
        // getResources and the views need the fragment attached to an activity, so a detached bar
        // skips the update.
        if (isAdded()) {
            versionNumber.setVisibility(View.GONE);

            if (titleString != null) {
                // This is a one-shot listener: on its first size change it reflows the back layer
                // and then removes itself.
                title.getAutofitHelper().addOnTextSizeChangeListener(new me.grantland.widget.AutofitHelper.OnTextSizeChangeListener() {
                    @Override
                    public void onTextSizeChange(float textSize, float oldTextSize) {
                        // removed once AutofitHelper has finished going through its listeners
                        final me.grantland.widget.AutofitHelper.OnTextSizeChangeListener listener = this;
                        title.post(new Runnable() {
                            @Override
                            public void run() {
                                title.getAutofitHelper().removeOnTextSizeChangeListener(listener);
                            }
                        });
                        setBackLayerWidth();
                    }
                });
                // Line breaks are stripped so the title is fitted as a single line.
                title.setText(titleString.replace("\n", ""));
                setBackLayerWidth();
                iconWrapper.setVisibility(View.GONE);
            } else {

                if (titleString == null) {
                    title.setTextColor(getResources().getColor(R.color.transparent));
                    title.setText("");
                }

                iconWrapper.setVisibility(View.VISIBLE);
                Drawable img;
                // A missing or zero iconResId throws NotFoundException, which is caught here, and
                // a fixed home drawable is used instead.
                try {
                    img = getResources().getDrawable(iconResId);
                } catch (Resources.NotFoundException e) {
                    img = getResources().getDrawable(R.drawable.otthon);
                }

                // The cast requires a bitmap-backed drawable. The bitmap is rescaled with
                // filtering to a square whose side is the icon_normal dimension.
                Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
                int size = (int) getResources().getDimension(R.dimen.icon_normal);
                BitmapDrawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
                icon.setImageDrawable(d);
            }

        }
    }

    @UiThread
    public void setBackLayerWidth() {
    }

    @Click({R.id.back, R.id.backLayer, R.id.backLayerContainer})
    void back() {
        // The ripple is drawn from the container's top-left corner before the back action runs.
        backLayerContainer.performRipple(new Point(0, 0));
        backButton();
    }

    @UiThread
    public void backButton() {
        activity.onBackPressed();
        if (upAndDownTransition)
            activity.overridePendingTransition(0, R.anim.shop_out_exit);
    }

    @Click({R.id.coinTextView, R.id.diamond, R.id.toShopButton})
    void showShop() {
        if (app.getUser() != null) {
            // The shop opens only for a registered user when coin taps are enabled and the current
            // screen is neither shop activity, so tapping coins inside the shop does nothing.
            if (enableTapOnCoin && app.getUser().isRegistered()
                    && !(activity instanceof ShopActivity) && !(activity instanceof ShopFreeItemsActivity)) {
                ShopActivity_.intent(activity).start();
                activity.overridePendingTransition(R.anim.shop_in_enter, R.anim.shop_out_enter);
            }
        }
    }

    /**
     * Only the local count changes and the spend sound plays. The text view is not updated here,
     * so a later setCoin or updateCoin shows the new value.
     */
    public void purchase(int cost) {
        coin -= cost;
        EffectManager.playEffect(getView().getContext(), EffectManager.EffectType.SPEND_COIN);

        animation2 = new AlphaAnimation(1.0f, 0.0f);
        animation2.setDuration(1000);
        animation2.setFillAfter(true);
    }

    public void setCoinWithoutAnimation(int coin) {
        this.coin = coin;
        coinTextView.setText(String.valueOf(coin));
    }

    public View getBackButton() {
        return back;
    }

    public void hideCoin() {
        coinTextView.setVisibility(View.GONE);
        diamond.setVisibility(View.GONE);
    }

    public void showCoin() {
        coinTextView.setVisibility(View.VISIBLE);
        diamond.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the text view from the number it currently shows to a target over 1000 ms, slowing
     * down towards the end.
     */
    public class CounterAnimator extends Animation {

        TextView textView;

        int targetValue;
        int currentValue;

        public CounterAnimator(TextView textView, int targetValue) {
            super();

            setInterpolator(new DecelerateInterpolator());
            setDuration(1000); // in ms


            this.textView = textView;

            if (isInteger(textView.getText().toString())) {
                this.currentValue = Integer.parseInt(textView.getText().toString());
            } else {
                this.currentValue = 0;
            }
            // targetValue holds the distance, not the end value. Text "120" with target 200 stores
            // 80.
            this.targetValue = targetValue - this.currentValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // At interpolatedTime 0.5 this shows 120 + 40 = 160. The int cast truncates, and at
            // 1.0 it lands exactly on 200.
            textView.setText(String.valueOf(currentValue + (int) (((float) targetValue) * interpolatedTime)));
            textView.invalidate();
        }

        /**
         * Returns true only when Integer.parseInt accepts the string. Text such as "", "1,000" or
         * a value beyond int range gives false, so counting starts from 0.
         */
        public boolean isInteger(String s) {
            try {
                Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return false;
            } catch (NullPointerException e) {
                return false;
            }
            return true;
        }
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
        // The count runs from whatever number is displayed, not from the previous field value.
        coinTextView.startAnimation(new CounterAnimator(coinTextView, coin));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counter is refreshed without animation on each resume, except on the login describe
        // screen.
        if(!(getActivity() instanceof LoginDescribeActivity)) {
            updateCoin(false);
        }
    }


    public void animateIn() {
        AnimatorSet transitionAnimation = new AnimatorSet();
        // The bar slides down from 1000 px above to its place while alpha goes from 0.4 to 1, both
        // over 300 ms. Visibility is set on start, which undoes hide().
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(root, "translationY", -1000, 0);
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(root, "alpha", 0.4F, 1.0F);
        alphaAnim.setDuration(300);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        transitionAnimation.playTogether(translateAnim, alphaAnim);
        transitionAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transitionAnimation.start();
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public ImageView getBack() {
        return back;
    }

    public void setBackListener(View.OnClickListener onClickListener) {
        // This replaces the listener on backLayer only. back and backLayerContainer still route to
        // back().
        backLayer.setOnClickListener(onClickListener);
    }

    public void setUpAndDownTransition(boolean upAndDownTransition) {
        this.upAndDownTransition = upAndDownTransition;
    }

    public boolean isEnableTapOnCoin() {
        return enableTapOnCoin;
    }

    public void setEnableTapOnCoin(boolean enableTapOnCoin) {
        this.enableTapOnCoin = enableTapOnCoin;
    }
}
