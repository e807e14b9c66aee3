package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A dialog that asks for one line of text (a coupon code, an e-mail, a comment). Keeps at most
 * one input dialog open; closeDialogs closes it together with the simple popups.
 */
public class InputPopupHelper extends SimplePopupHelper {

    private AlertDialog inputDialog;
    private EditText input;

    public InputPopupHelper() {
    }

    public Dialog showWordInfoDialog(Context context, String title, PopupCallback callback) {
        return showWordInfoDialog(context, title, null, callback);
    }

    /**
     * Shows the title (hidden when null or empty) over an input holding text. OK hands the
     * input to callback.ok, cancel, back or an outside touch call callback.cancel; closing the
     * dialog is up to the callback.
     */
    public Dialog showWordInfoDialog(Context context, String title, String text, final PopupCallback callback) {
        closeDialogs();
        int dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        inputDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        inputDialog.setCancelable(true);
        inputDialog.setView(view);

        TextView titleText = (TextView) view.findViewById(R.id.title);
        input = (EditText) view.findViewById(R.id.input);
        TextView okButton = (TextView) view.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);

        if (title != null && !title.equals("")) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.ok(input.getText().toString());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.cancel();
            }
        });
        inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.cancel();
            }
        });

        inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputDialog.show();
        inputDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        return inputDialog;
    }

    /**
     * Marks the input as not accepted; the dialog stays open.
     */
    public void wrongInput() {
        if (input != null) {
            input.setError(input.getContext().getString(R.string.wrongInput));
        }
    }

    @Override
    public void closeDialogs() {
        super.closeDialogs();
        if (inputDialog != null) {
            inputDialog.setOnCancelListener(null);
            inputDialog.dismiss();
            inputDialog = null;
            input = null;
        }
    }
}
