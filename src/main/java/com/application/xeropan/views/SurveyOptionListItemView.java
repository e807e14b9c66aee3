/*
 * Shows one survey option's label and whether it is checked; bind picks the label from the option
 * and stores the editable flag, which callers read back through isEditable.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.SurveyOptionContainer;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One answer of a survey page with its check mark. An editable row takes a comment of the user's
 * own, which it shows once written.
 */
@EViewGroup(R.layout.view_survey_option_list_item)
public class SurveyOptionListItemView extends LinearLayout {

    @ViewById
    TextView optionText;

    @ViewById
    ImageView checkIcon;

    private boolean editable;

    public SurveyOptionListItemView(Context context) {
        super(context);
    }

    public SurveyOptionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyOptionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(SurveyOptionContainer option, boolean editable) {
        this.editable = editable;
        // Label choice, in order: an editable row with a written comment shows the comment; an
        // editable row without option text shows the generic "other" label; any other row shows
        // the option text, even when it is null. For example, an editable option with text "Music"
        // and no comment shows "Music".
        if (editable && option.getComment() != null && !option.getComment().isEmpty()) {
            optionText.setText(option.getComment());
        } else if (editable && (option.getText() == null || option.getText().isEmpty())) {
            optionText.setText(R.string.SurveyOptionListItemView_other);
        } else {
            optionText.setText(option.getText());
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row keeps the same size
        // whether it is checked or not.
        checkIcon.setVisibility(option.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isEditable() {
        return editable;
    }
}
