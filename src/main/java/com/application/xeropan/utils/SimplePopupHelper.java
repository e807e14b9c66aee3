/*
 * Builds and shows simple AlertDialogs from custom layouts (an info message, a two-button prompt,
 * an icon prompt and a priced prompt) and keeps at most one open per helper. Each show method
 * first calls closeDialogs to dismiss whatever the shared alertDialog field holds. It then creates
 * and shows a new dialog, sizes it to 70% of the screen width, makes the window background
 * transparent and stores the dialog in that field. Button handlers and the back or outside-touch
 * cancel path all end in closeDialogs, which dismisses the dialog and clears the field so the next
 * call starts clean.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.balysv.materialripple.MaterialRippleLayout;

public class SimplePopupHelper {

    /**
     * Guards the two buttons of showWordInfoDialogWithImage against firing twice; it is reset to
     * false each time that dialog is shown, and the other dialogs do not consult it.
     */
    protected boolean isClicked = false;
    /**
     * The only dialog this helper tracks, or null when none is open; each show method overwrites
     * it, which is why each one closes the old dialog first.
     */
    private AlertDialog alertDialog;

    /**
     * Callback pair for a confirmed string value or a cancellation.
     */
    public interface PopupCallback {
        public void ok(String value);

        public void cancel();
    }

    public SimplePopupHelper() {
    }

    public void showWordInfoDialog(Context context, String text) {
        // Passes a null title, which hides the title view, and then a null ok text, which keeps
        // the layout's own button label.
        showWordInfoDialog(context, null, text);
    }

    public void showWordInfoDialog(Context context, String title, String text) {
        showWordInfoDialog(context, title, text, null);
    }

    /**
     * Shows a two-button dialog; okListener and cancelListener are called without a null check, so
     * both must be given. Unlike the other show methods, this one resets isClicked so that only
     * the first button press counts.
     */
    public void showWordInfoDialogWithImage(Context context, String title, String text, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        closeDialogs();
        isClicked = false;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width is 70% of the screen width in pixels, truncated; on a 1080-pixel-wide screen
        // (int)(1080 * 0.7) = 756. The height keeps the window's current value.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.7);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View view = layoutInflater.inflate(R.layout.dialog_simple, null);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(dialogWidth, layoutParams.height);
        alertDialog.setCancelable(true);
        // AlertDialog installs its own content when it is first shown, so the custom layout is set
        // after show() to take its place.
        alertDialog.show();
        alertDialog.setContentView(view);

        // Makes the window background transparent, so only the inflated layout's own drawing shows
        // around its edges.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RelativeLayout buttonWithImageContainer = (RelativeLayout) view.findViewById(R.id.buttonWithImageContainer);
        RelativeLayout buttonContainer = (RelativeLayout) view.findViewById(R.id.buttonContainer);
        MaterialRippleLayout okButtonWithImage = (MaterialRippleLayout) view.findViewById(R.id.okButtonWithImage);
        MaterialRippleLayout cancelButton = (MaterialRippleLayout) view.findViewById(R.id.cancelButton);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView okButtonText2 = (TextView) view.findViewById(R.id.okButtonWithImageText);
        TextView cancelText2 = (TextView) view.findViewById(R.id.cancelButtonWithImageText);

        // This variant shows the image button row of dialog_simple and hides the plain row;
        // showWordInfoDialog leaves both rows at their layout defaults.
        buttonWithImageContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
        messageText.setText(text);
        // A null title hides the title view rather than showing empty text.
        if (title != null) titleText.setText(title);
        else titleText.setVisibility(View.GONE);

        okButtonWithImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DIALOG","clicked = "+isClicked);
                // The first press of either button sets isClicked, so further taps on either
                // button do nothing until the dialog is shown again. OK runs the listener before
                // dismissing, so the listener still sees the dialog open.
                if (!isClicked) {
                    isClicked = true;
                    okListener.onClick(view);
                    closeDialogs();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DIALOG","clicked = "+isClicked);
                if (!isClicked) {
                    isClicked = true;
                    // Cancel dismisses first and then notifies, the reverse of the OK order.
                    closeDialogs();
                    cancelListener.onClick(view);
                }
            }
        });
        // A back press or outside touch cancels without calling cancelListener; only closeDialogs
        // runs, which clears the field.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialogs();
            }
        });

    }

    /**
     * One-button info dialog; the button only closes it and reports nothing to the caller. A null
     * okText keeps the label from the layout.
     */
    public void showWordInfoDialog(Context context, String title, String text, String okText) {
        closeDialogs();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.7);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View view = layoutInflater.inflate(R.layout.dialog_simple, null);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(dialogWidth, layoutParams.height);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(view);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView okButtonText = (TextView) view.findViewById(R.id.okButtonText);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView messageText = (TextView) view.findViewById(R.id.message);

        messageText.setText(text);
        if (title != null) titleText.setText(title);
        else titleText.setVisibility(View.GONE);
        if (okText != null) okButtonText.setText(okText);

        okButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialogs();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialogs();
            }
        });
    }

    /**
     * Icon prompt built on dialog_info. Here setLayout is applied after show() and setContentView,
     * whereas the dialog_simple variants apply it before show(). okListener is called unchecked,
     * so it must be given; cancel only closes.
     */
    public void showWordInfoDialog(Context context, String text, String okText, int icon, final View.OnClickListener okListener) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.7);
        closeDialogs();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View view = layoutInflater.inflate(R.layout.dialog_info, null);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(dialogWidth, layoutParams.height);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView iconL = (ImageView) view.findViewById(R.id.icon);
        LinearLayout iconContainer = (LinearLayout) view.findViewById(R.id.iconContainer);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView okButtonTextView = (TextView) view.findViewById(R.id.okText);
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancelText);

        // 0 is never a valid resource id, so an icon of 0 hides the whole icon container instead
        // of loading an image.
        if (icon != 0) iconL.setImageResource(icon);
        else iconContainer.setVisibility(View.GONE);
        okButtonTextView.setText(okText);
        messageText.setText(text);

        okButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs while the dialog is still open; the dialog is dismissed only
                // after the listener returns.
                okListener.onClick(view);
                closeDialogs();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialogs();
            }
        });
        // The cancel label always comes from the cancel string resource, with no parameter to
        // change it.
        cancelTextView.setText(context.getResources().getText(R.string.cancel));
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialogs();
            }
        });
    }

    /**
     * Same flow as the dialog_info prompt, with an added price field from dialog_pricing_info.
     */
    public void showPricingDialog(Context context, String text, String okText, int icon, int price, final View.OnClickListener okListener) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.7);
        closeDialogs();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View view = layoutInflater.inflate(R.layout.dialog_pricing_info, null);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(dialogWidth, layoutParams.height);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView iconL = (ImageView) view.findViewById(R.id.icon);
        LinearLayout iconContainer = (LinearLayout) view.findViewById(R.id.iconContainer);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        TextView okButtonTextView = (TextView) view.findViewById(R.id.okText);
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancelText);
        TextView priceTextView = (TextView) view.findViewById(R.id.price);

        if (icon != 0) iconL.setImageResource(icon);
        else iconContainer.setVisibility(View.GONE);
        // The price is shown as a plain integer with no currency or grouping, so 1500 becomes
        // "1500".
        priceTextView.setText(String.valueOf(price));
        okButtonTextView.setText(okText);
        messageText.setText(text);

        okButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okListener.onClick(view);
                closeDialogs();
            }
        });
        cancelTextView.setText(context.getResources().getText(R.string.cancel));
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialogs();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialogs();
            }
        });
    }

    /**
     * Does nothing when no dialog is tracked; clearing the field afterwards makes repeat calls
     * from several handlers harmless no-ops.
     */
    public void closeDialogs() {
        if (alertDialog!=null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
