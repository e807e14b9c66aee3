/*
 * Shows one block of help text under a title picked by its kind; bind fills both views, and the
 * host may set the panel's height from its pager.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The help panel an exercise shows in place of itself: grammar, the lesson's content or how to
 * solve the exercise.
 */
@EViewGroup(R.layout.view_test_help_container)
public class TestHelpContainerView extends LinearLayout {

    /**
     * Each kind carries the string resource of the title shown above the help text.
     */
    public enum TestHelpContainerType {
        GRAMMAR(R.string.TestHelpContainerView_grammar),
        LESSON_CONTENT(R.string.TestHelpContainerView_lesson_content),
        METHODIC(R.string.TestHelpContainerView_methodic);

        private final int titleRes;

        TestHelpContainerType(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    @ViewById
    TextView helpTitle;
    @ViewById
    TextView helpText;

    public TestHelpContainerView(Context context) {
        super(context);
    }

    public TestHelpContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestHelpContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the layout is inflated into this group, so the title and text stack vertically.
     */
    @AfterViews
    void init() {
        setOrientation(VERTICAL);
    }

    /**
     * The HTML is rendered as styled text, and a null HTML leaves the text empty.
     */
    public void bind(TestHelpContainerType type, String html) {
        helpTitle.setText(type.titleRes);
        helpText.setText(html != null ? Html.fromHtml(html) : "");
    }

    /**
     * The panel takes the pager's height, so a long text scrolls inside it.
     */
    public void setViewPagerHeight(int viewPagerHeight) {
        // Needs layout params, so the panel must already be added to a parent; requestLayout makes
        // the new height take effect.
        getLayoutParams().height = viewPagerHeight;
        requestLayout();
    }
}
