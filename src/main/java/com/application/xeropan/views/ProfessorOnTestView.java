/*
 * A professor image above an indicator area whose text changes through an animated TextSwitcher.
 * init runs once the children are bound. It installs a factory that builds centred white TextViews
 * and sets the in and out animations, so setIncidatorText then cross-animates each new string.
 * hideIndicator and showIndicator toggle the whole indicator container.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_professor_on_test)
public class ProfessorOnTestView extends FrameLayout {
    @ViewById
    RelativeLayout root;
    @ViewById
    ImageView professorIcon;
    @ViewById
    ImageView bottomCurve;
    @ViewById
    LinearLayout indicatorContainer;
    @ViewById
    TextSwitcher indicatorText;

    private boolean isAfterViews = false;

    private int size;

    public ProfessorOnTestView(Context context) {
        super(context);
    }

    public ProfessorOnTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfessorOnTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfessorOnTestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    void init() {
        // The factory must be set before the first setText, because the switcher builds the two
        // TextViews it alternates between from this factory.
        indicatorText.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                // LayoutParams resolves to FrameLayout.LayoutParams through the enclosing class.
                // That matches TextSwitcher, which is itself a FrameLayout, so the gravity takes
                // effect.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // getDimension already returns pixels, so the unit is PX. Using SP here would
                // scale the size a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ProfessorOnTestView_indicator_text_size));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);

                return textView;
            }
        });

        // On each setText, the current text leaves with the out animation and the new text enters
        // with the in animation.
        indicatorText.setInAnimation(getContext(), R.anim.image_switcher_in);
        indicatorText.setOutAnimation(getContext(), R.anim.image_switcher_out);

        isAfterViews = true;
    }

    public void hideIndicator() {
        // GONE also frees the container's space in the layout, unlike INVISIBLE.
        this.indicatorContainer.setVisibility(GONE);
    }

    public void showIndicator() {
        this.indicatorContainer.setVisibility(VISIBLE);
    }

    public void setIncidatorText(String text) {
        // Call this only after inflation, because indicatorText is null until onViewChanged binds
        // it.
        indicatorText.setText(text);
    }
}
