/*
 * Builds a dialog with an optional title, a message and up to two buttons from the
 * shell_dialog_custom layout. The Builder only stores texts and listeners. create() inflates the
 * layout, hides every part whose text was not set, and makes each shown button call its
 * DialogInterface listener with the dialog itself. A click does not dismiss the dialog, so
 * listeners dismiss it when needed.
 */
package com.briritra.wealth.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritra.wealth.R;

/**
 * 自定义对话框: 标题, 内容, 左右两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters can be called in any order and repeated; only the last value counts, and nothing
     * reaches the views until create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The click handlers below capture this final reference, which is how each listener
            // receives the dialog it belongs to.
            final CustomDialog dialog = new CustomDialog(context, R.style.shellDialogStyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.shell_dialog_custom, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.customDialog_tvTitle);
            TextView tvMessage = (TextView) layout.findViewById(R.id.customDialog_tvMessage);
            Button btnPositive = (Button) layout.findViewById(R.id.customDialog_btnPositive);
            Button btnNegative = (Button) layout.findViewById(R.id.customDialog_btnNegative);
            // Only null hides the title, using GONE so it takes no space; an empty string keeps
            // the title view shown.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // The message is always set, even when null, which leaves the view empty.
            tvMessage.setText(message);
            // A button is shown only when its text was set; its listener gets BUTTON_POSITIVE (or
            // BUTTON_NEGATIVE below) as the which argument.
            if (positiveText != null) {
                btnPositive.setText(positiveText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                btnPositive.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                btnNegative.setVisibility(View.GONE);
            }
            // The inflated view becomes the whole content, framed by the window style from the
            // shellDialogStyle theme.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
