/*
 * Header row of an expression list. With data it shows a heading, the expression's image, its
 * original and translated text, and a colored status dot. Without data it shows a progress
 * spinner. bind takes the data path for a non-null model and the placeholder path for null,
 * toggling the same views in opposite directions.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.enums.ExpressionStatus;
import com.application.xeropan.utils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_expression_list_header)
public class ExpressionListHeaderView extends ExpressionListItemBaseView {

    public ExpressionListHeaderView(Context context) {
        super(context);
    }

    public ExpressionListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpressionListHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @ViewById
    TextView headerText;
    @ViewById
    ImageView icon, indicator;
    @ViewById
    AutofitTextView name, name_hun;
    @ViewById
    PercentRelativeLayout nameContainer;
    @ViewById
    RelativeLayout iconContainer;
    @ViewById
    CircularProgressView progressView;

    /**
     * A null model means the row is still loading: the content views become INVISIBLE so they keep
     * their space, and only the progress view is shown. With a model, custom and the model's image
     * must be non-null, since both are used without checks.
     */
    public void bind(int position, ExpressionDTO model, String custom) {
        if (model != null) {
            this.model = model;
            name.setText(model.getExpression());
            name_hun.setText(model.getTranslatedExpression());
            headerText.setText(custom.toUpperCase());
            // The status chooses the dot: ACTIVE is green, PASSIVE is red and NONE is grey. Any
            // other status keeps the indicator's previous background.
            if (model.getStatus().equals(ExpressionStatus.ACTIVE)) {
                indicator.setBackground(getResources().getDrawable(R.drawable.green_circle));
            } else if (model.getStatus().equals(ExpressionStatus.PASSIVE)) {
                indicator.setBackground(getResources().getDrawable(R.drawable.red_circle));
            } else if (model.getStatus().equals(ExpressionStatus.NONE)) {
                indicator.setBackground(getResources().getDrawable(R.drawable.expression_grey_circle));
            }
            UiUtils.displayImage(model.getImage().getUrl(), icon, UiUtils.ImageOption.ROUNDED_RECTANGLE);
            playIcon.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            iconContainer.setVisibility(View.VISIBLE);
            nameContainer.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.INVISIBLE);
            iconContainer.setVisibility(View.INVISIBLE);
            nameContainer.setVisibility(View.INVISIBLE);
            // With animations enabled the spinner turns indefinitely. Otherwise it shows a fixed
            // progress of 100, so nothing moves.
            if (UiUtils.isAnimationEnabled(getContext())) {
                progressView.setIndeterminate(true);
            } else {
                progressView.setProgress(100);
                progressView.setIndeterminate(false);
            }
            progressView.setVisibility(View.VISIBLE);
        }
    }

}
