package com.application.xeropan.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.BottomInfoBarVM;

import org.androidannotations.annotations.EBean;

/**
 * A bar at the bottom of the screen offering two actions, each an icon and a text. A tap on an
 * action closes the bar and runs its listener; a tap outside closes it.
 */
@EBean
public class BottomInfoBarHelper {

    private Dialog dialog;

    public BottomInfoBarHelper() {
    }

    /**
     * The listeners come the other way round from the VM's actions: the first listener belongs to
     * the VM's second action, the second to its first (the friend bar passes "remove" first and
     * lists "show profile" first).
     */
    public Dialog showInfoBar(BottomInfoBarVM vm, Context context, final View.OnClickListener secondListener, final View.OnClickListener firstListener) {
        closeInfoBar();
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_info_bar, null);
        bindAction(context, view, R.id.firstContainer, R.id.firstIcon, R.id.firstText, vm.getFirstIcon(), vm.getFirstText(), firstListener);
        bindAction(context, view, R.id.secondContainer, R.id.secondIcon, R.id.secondText, vm.getSecondIcon(), vm.getSecondText(), secondListener);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void bindAction(Context context, View root, int containerId, int iconId, int textId, String icon, String text,
                            final View.OnClickListener listener) {
        ImageView iconView = (ImageView) root.findViewById(iconId);
        int iconRes = icon != null ? UiUtils.getDrawableResName(context, icon) : 0;
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        ((TextView) root.findViewById(textId)).setText(text);
        root.findViewById(containerId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoBar();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void closeInfoBar() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
