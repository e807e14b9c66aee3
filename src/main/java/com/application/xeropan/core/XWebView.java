package com.application.xeropan.core;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView. A page of lesson content shows its expressions through the host's
 * ExpressionListener, so an expression can also be opened from code (getContentExpression), as a
 * tap on its link opens it.
 */
public class XWebView extends WebView {

    /**
     * Shows the expression of the page; onCancel runs when it is closed.
     */
    public interface ExpressionListener {
        void showExpression(int expressionId, DialogInterface.OnCancelListener onCancel);
    }

    private ExpressionListener expressionListener;

    public XWebView(Context context) {
        super(context);
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpressionListener(ExpressionListener expressionListener) {
        this.expressionListener = expressionListener;
    }

    /**
     * Opens the page's expression with that id; onCancel runs when it is closed. Without a
     * listener (a page that is not lesson content) onCancel runs at once.
     */
    public void getContentExpression(int expressionId, DialogInterface.OnCancelListener onCancel) {
        if (expressionListener != null) {
            expressionListener.showExpression(expressionId, onCancel);
        } else if (onCancel != null) {
            onCancel.onCancel(null);
        }
    }
}
