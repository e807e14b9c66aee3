package com.application.xeropan.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.tests.TestDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The task line above an exercise: the test's title, or the lesson's name for an untitled test.
 */
@EViewGroup(R.layout.view_test_description)
public class TestDescription extends LinearLayout {

    private static final int ANIM_TIME = 300;

    @ViewById
    TextView descriptionText;

    public TestDescription(Context context) {
        super(context);
    }

    public TestDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestDescription(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(TestDTO test, LessonDTO lesson) {
        String text = test.getTitle();
        if ((text == null || text.isEmpty()) && lesson != null) {
            text = lesson.getName();
        }
        descriptionText.setText(text != null ? Html.fromHtml(text) : "");
    }

    /**
     * Slides the line down into place from above.
     */
    public void downAnim() {
        animate().cancel();
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(ANIM_TIME).start();
    }

    public void shake() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }
}
