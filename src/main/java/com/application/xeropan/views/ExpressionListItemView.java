/*
 * Fills in one row of an expression list from an ExpressionDTO. bind() stores the model in the
 * base class so the inherited play-icon click can find the audio. It sets the word and
 * translation, colours the status dot and loads the picture. It also resets the play icon, which
 * is hidden when the expression has no audio.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.enums.ExpressionStatus;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One expression of a category list: its picture, the word and its translation, the learning
 * status dot and the play icon.
 */
@EViewGroup(R.layout.view_expression_list_item)
public class ExpressionListItemView extends ExpressionListItemBaseView {

    @ViewById
    ImageView icon, indicator;
    @ViewById
    TextView name, name_hun;

    public ExpressionListItemView(Context context) {
        super(context);
    }

    public ExpressionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpressionListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(int position, ExpressionDTO model) {
        // Storing it in the base class field is what lets the base play-icon handler find this
        // expression's audio.
        this.model = model;
        name.setText(model.getExpression());
        name_hun.setText(model.getTranslatedExpression());
        // ACTIVE shows a green dot, PASSIVE a red dot, and any other status, including null, a
        // grey dot.
        if (model.getStatus() == ExpressionStatus.ACTIVE) {
            indicator.setBackgroundResource(R.drawable.green_circle);
        } else if (model.getStatus() == ExpressionStatus.PASSIVE) {
            indicator.setBackgroundResource(R.drawable.red_circle);
        } else {
            indicator.setBackgroundResource(R.drawable.expression_grey_circle);
        }
        if (model.getImage() != null) {
            // The picture is drawn with rounded corners; with no image the loader is given a null
            // URL instead.
            UiUtils.displayImage(model.getImage().getUrl(), icon, UiUtils.ImageOption.ROUNDED_RECTANGLE);
        } else {
            UiUtils.displayImage(null, icon);
        }
        // Resets to "play", so a row bound again does not keep a pause icon from a previous
        // expression.
        playIcon.setImageResource(R.drawable.play);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without audio line
        // up.
        playIcon.setVisibility(model.getAudio() != null ? View.VISIBLE : View.INVISIBLE);
    }
}
