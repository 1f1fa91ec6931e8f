/*
 * Builds the progress dialogs the ONU screens use; callers add the message and show it themselves.
 */
package com.ralvivan;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs of the ONU screens (BaseActivity shows and hides them).
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * A spinning progress dialog without a message yet; the back key closes it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // Touches outside the dialog leave it open; the back key still cancels it because the
        // dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
