/*
 * Builds a loading dialog from the shell_dialog_loading layout; a null or empty message hides the
 * text view entirely.
 */
package com.briritra.wealth.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briritra.wealth.R;

/**
 * 加载中对话框
 */
public class DialogLoading {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.shell_dialog_loading, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.dialogLoading_tv);
        if (msg == null || msg.length() == 0) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        Dialog dialog = new Dialog(context, R.style.shellDialogStyle);
        // The back key and outside touches cannot close it, so the caller must dismiss it when
        // loading ends.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }
}
