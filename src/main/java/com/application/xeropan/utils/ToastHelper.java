package com.application.xeropan.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.application.xeropan.views.CustomToastMessageView;
import com.application.xeropan.views.CustomToastMessageView_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Shows the app's own toast, and HTML text whose word links show their translation in that toast
 * when tapped.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ToastHelper {

    /**
     * The colour a tapped word is marked with: GRAY on light bubbles, WHITE on dark ones.
     */
    public enum SelectedTextStyle {
        GRAY(Color.LTGRAY),
        WHITE(Color.WHITE);

        private final int color;

        SelectedTextStyle(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    @Bean
    TranslateHelper translateHelper;

    @UiThread
    public void showCustomToast(Context context, String text) {
        CustomToastMessageView view = CustomToastMessageView_.build(context);
        view.bind(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the HTML in the TextView. Each link becomes a tappable word: a tap marks the word in
     * the style's colour and shows the translation its link carries.
     */
    public void setTextViewHTML(final TextView textView, String html, final Context context, final SelectedTextStyle style) {
        Spanned spanned = android.text.Html.fromHtml(html != null ? html : "");
        final SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final int start = text.getSpanStart(urlSpan);
            final int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    for (BackgroundColorSpan old : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                        text.removeSpan(old);
                    }
                    text.setSpan(new BackgroundColorSpan(style.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(text);
                    showCustomToast(context, translateHelper.getTranslation(urlSpan.getURL()));
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            };
            text.removeSpan(urlSpan);
            text.setSpan(clickable, start, end, flags);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
