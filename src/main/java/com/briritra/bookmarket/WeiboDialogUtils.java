/*
 * Builds a loading dialog in code rather than from a layout: a centered vertical panel in
 * translucent black holding a spinner above white tip text. The dialog is shown before it is
 * returned, so the caller only needs to keep the reference for closeDialog.
 */
package com.briritra.bookmarket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带提示文字的加载对话框：createLoadingDialog 创建并显示，closeDialog 关闭（可传 null）。
 */
public class WeiboDialogUtils {

    public static Dialog createLoadingDialog(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is specified in dp and converted to pixels, e.g. 20 dp at density 2.0 becomes 40
        // px.
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView tipText = new TextView(context);
        tipText.setText(msg);
        tipText.setTextColor(0xFFFFFFFF);
        tipText.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(tipText);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A fully transparent window background (color 0) leaves only the dark panel visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // The null and isShowing checks make repeated or premature close calls harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
