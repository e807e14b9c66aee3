/*
 * Binds one answered statement to its text, an icon and a background colour chosen by the result,
 * and can pop it in with a short fade and grow.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestOptionsDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * An answered statement of the true/false exercise: its text, coloured and marked for whether the
 * user judged it right.
 */
@EViewGroup(R.layout.view_test_type_3_item)
public class TestType3ItemView extends LinearLayout {

    private static final int ANIM_TIME = 300;

    @ViewById
    TextView statementText;
    @ViewById
    ImageView resultIcon;

    public TestType3ItemView(Context context) {
        super(context);
    }

    public TestType3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(TestDTO test, TestOptionsDTO option, boolean result) {
        statementText.setText(option.getText());
        // True gives the check icon on the correct colour; false gives the ignore icon on the fail
        // colour.
        resultIcon.setImageResource(result ? R.drawable.check : R.drawable.ignore);
        setBackgroundColor(getResources().getColor(result ? R.color.testCorrect : R.color.testFail));
    }

    public void animateIn() {
        // The start state is set before the animator runs, so the view grows from 70% and
        // transparent to full over ANIM_TIME ms.
        setAlpha(0f);
        setScaleX(0.7f);
        setScaleY(0.7f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIM_TIME).start();
    }
}
