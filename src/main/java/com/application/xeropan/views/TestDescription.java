/*
 * Shows the exercise's heading and keeps the help button's label in step with
 * UpdateIndicatorCounter events from the ServiceBus, which reach the view only while it is
 * attached to a window. A tap on the help button posts a ShowBottomBarEvent on the same bus.
 * downAnim and shake are movement effects a caller runs on the whole line.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ShowBottomBarEvent;
import com.application.xeropan.core.event.UpdateIndicatorCounter;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.tests.TestDTO;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * The task line above an exercise: the test's title, or the lesson's name for an untitled test,
 * and the help button that opens the lesson's help bar, with the number of its new items.
 */
@EViewGroup(R.layout.view_test_description)
public class TestDescription extends LinearLayout {

    /**
     * Duration in milliseconds of the slide in downAnim.
     */
    private static final int ANIM_TIME = 300;

    @ViewById
    TextView descriptionText;
    @ViewById
    TextView helpButton;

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
        // The lesson name is used only when the title is null or empty and a lesson is given; for
        // the title "" and the lesson name "Food", the line reads "Food".
        if ((text == null || text.isEmpty()) && lesson != null) {
            text = lesson.getName();
        }
        // The text is parsed as HTML so markup in it is rendered; with neither a title nor a
        // lesson name, the line is emptied.
        descriptionText.setText(text != null ? Html.fromHtml(text) : "");
    }

    /**
     * Slides the line down into place from above.
     */
    public void downAnim() {
        // Cancelling first makes a repeated call restart from the top instead of continuing the
        // old slide. Starting one full height above means a view with a height of 0 does not move
        // at all.
        animate().cancel();
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(ANIM_TIME).start();
    }

    @Click(R.id.helpButton)
    void showHelpBar() {
        ServiceBus.triggerEvent(new ShowBottomBarEvent());
    }

    @Subscribe
    public void onUpdateIndicatorCounter(UpdateIndicatorCounter event) {
        // A count of 0 or less shows the plain help label; a count such as 3 is formatted into the
        // label for new items.
        helpButton.setText(event.getCount() > 0
                ? getResources().getString(R.string.TestDescription_help_new, event.getCount())
                : getResources().getString(R.string.TestDescription_help));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach ties event delivery to the time the view is
        // attached.
        ServiceBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceBus.unregister(this);
    }

    public void shake() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }
}
