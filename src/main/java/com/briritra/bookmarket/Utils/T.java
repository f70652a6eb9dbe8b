/*
 * Shorthand that shows a short-duration Toast with the given message.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
