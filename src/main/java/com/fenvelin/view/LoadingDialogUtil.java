/*
 * Keeps one shared loading dialog, a spinner with optional text built in code inside a plain
 * Dialog. A lazily created singleton holds the single dialog field. Each show first goes through
 * closeLoadingDialog, so the previous dialog is dismissed before a new one is built. Close clears
 * the field whether or not it could dismiss.
 */
package com.fenvelin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局唯一的加载框：转圈加可选文字；同一时刻只显示一个，再次显示会先关掉旧的。
 */
public class LoadingDialogUtil {
    private static LoadingDialogUtil instance;
    private Dialog dialog;

    /**
     * The lock covers only the lazy creation of the instance. Show and close read and write the
     * dialog field without any lock.
     */
    public static synchronized LoadingDialogUtil getInstance() {
        if (instance == null) {
            instance = new LoadingDialogUtil();
        }
        return instance;
    }

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public void showLoadingDialog(Context context, String message) {
        // Closing first means that an early return below still leaves no old dialog on screen and
        // the field null.
        closeLoadingDialog();
        // With no context, or with an Activity that is already finishing, nothing is built or
        // shown.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Sizes are dp times density. At density 2 the 100 dp minimum width becomes 200 px and the
        // 20/16 dp padding becomes 40/32 px.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (100 * dp));
        box.setPadding((int) (20 * dp), (int) (16 * dp), (int) (20 * dp), (int) (16 * dp));
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC (204 of 255), about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        // A null or empty message shows the spinner alone.
        if (message != null && !message.isEmpty()) {
            TextView tv = new TextView(context);
            tv.setText(message);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(14);
            tv.setPadding(0, (int) (10 * dp), 0, 0);
            box.addView(tv);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded box show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void closeLoadingDialog() {
        if (dialog == null) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        // dismiss is skipped when the owner Activity is destroyed. This class never sets an owner,
        // so for dialogs made here the check rests on isShowing.
        if (dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            dialog.dismiss();
        }
        // The field is cleared even when dismiss was skipped, so the next show starts fresh.
        dialog = null;
    }
}
