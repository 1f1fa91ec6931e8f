/*
 * Shows a message in a plain alert dialog by handing it to CommonUtils with no title.
 */
package com.ralvivan.speedtest.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Notices shown to the user on a screen.
 */
public class NotificationUtils {

    /**
     * The message in a dialog whose OK button closes it; the context is the showing activity.
     */
    public static void showDismissableDialog(Context context, String message) {
        // The cast requires an Activity; any other Context throws ClassCastException here.
        CommonUtils.showAlertDialog((Activity) context, null, message);
    }
}
