/*
 * Keeps one configurable prompt and one OK dialog per helper, each tracked in a field so that a
 * new one closes the old first. showConfirmDialog only stores texts and the callback. showPrompt
 * builds a fresh AlertDialog from them each time, so a changed setup takes effect at the next
 * showPrompt. The dialog fields are touched only inside Runnables passed to the activity's
 * runOnUiThread, so they are read and written on the UI thread alone.
 */
package com.ralvivan.speedtest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * One prompt and one OK dialog for a screen. The prompt is set up once with showConfirmDialog and
 * then shown with a new message by showPrompt; the callback tells the cases apart by promptType.
 * Every method may be called from any thread: the dialog work is run on the activity's UI thread,
 * and nothing is shown once the activity is finishing.
 */
public class DialogHelper {
    /**
     * Type of the prompt shown last; set by showPrompt before the prompt opens, so the callback
     * can read it when a button is pressed. showPrompt without a type sets 0.
     */
    public int promptType = 0;
    /**
     * context builds the dialogs, and activity supplies isFinishing and runOnUiThread;
     * BaseDialogActivity passes the same object for both.
     */
    private Context context;
    private Activity activity;
    /**
     * The stored setup from showConfirmDialog. Each field stays null until that call, so a prompt
     * shown before it has the message only, with no title or buttons.
     */
    private String promptMessage;
    private String promptTitle;
    private String confirmText;
    private String cancelText;
    private String neutralText;
    private DialogCallback callback;
    /**
     * The dialog shown now, or null; closePrompt and closeOkDialog dismiss it and clear the field.
     */
    private AlertDialog promptDialog;
    private AlertDialog okDialog;

    public DialogHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Button callbacks of the prompt. Pressing a button calls the method and closes the prompt.
     */
    public interface DialogCallback {
        /**
         * The button labelled with the confirmText of showConfirmDialog was pressed.
         */
        void onConfirm();

        /**
         * The button labelled with the cancelText of showConfirmDialog was pressed.
         */
        void onCancel();
    }

    /**
     * Sets up the prompt without showing it. confirmText, cancelText and neutralText label the
     * buttons; a null or empty text leaves that button out. The neutral button only closes the
     * prompt. message is shown when showPrompt gets a null message. The cancelText button is the
     * positive one: the screens label it OK and keep their action (exit, update, finish) in
     * onCancel.
     */
    public void showConfirmDialog(String message, String title, String confirmText, String cancelText,
                                  String neutralText, DialogCallback callback) {
        // Only stores values and does no UI work, so it needs no UI thread. An open prompt keeps
        // its old texts until the next showPrompt.
        this.promptMessage = message;
        this.promptTitle = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.neutralText = neutralText;
        this.callback = callback;
    }

    public void showPrompt(String message) {
        showPrompt(message, 0);
    }

    /**
     * Shows the prompt set up by showConfirmDialog with this message, replacing a prompt that is
     * still open.
     */
    public void showPrompt(final String message, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the new prompt opens, so a button pressed on that prompt reads this
                // type.
                promptType = type;
                // The old prompt closes even when the activity is finishing and no new prompt
                // follows.
                closePrompt();
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!TextUtils.isEmpty(promptTitle)) {
                    builder.setTitle(promptTitle);
                }
                builder.setMessage(message != null ? message : promptMessage);
                // Back and outside touches do not close the prompt; it ends only through a button
                // or the close methods.
                builder.setCancelable(false);
                if (!TextUtils.isEmpty(cancelText)) {
                    builder.setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // callback may be null; the button then only closes the prompt, as
                            // AlertDialog dismisses itself after any button click.
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(confirmText)) {
                    builder.setNegativeButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(neutralText)) {
                    // With a null listener, this button closes the prompt without any callback,
                    // while promptDialog keeps the reference until the next close.
                    builder.setNeutralButton(neutralText, null);
                }
                // Stored so that a later showPrompt, hidePromptDialog or dismissPrompt can close
                // it.
                promptDialog = builder.create();
                promptDialog.show();
            }
        });
    }

    /**
     * Closes the prompt; showPrompt can open it again.
     */
    public void hidePromptDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closePrompt();
            }
        });
    }

    /**
     * Closes the prompt and the OK dialog, as a screen does when it pauses or goes away. The
     * setup stays, so showPrompt still works afterwards.
     */
    public void dismissPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closePrompt();
                closeOkDialog();
            }
        });
    }

    /**
     * Shows the message in the OK dialog, which has only an OK button that closes it; an OK
     * dialog still open is replaced.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the OK dialog is replaced; an open prompt stays, so both can be on screen
                // together.
                closeOkDialog();
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Uses the title from showConfirmDialog, so both dialogs of a helper share one
                // title.
                if (!TextUtils.isEmpty(promptTitle)) {
                    builder.setTitle(promptTitle);
                }
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                okDialog = builder.create();
                okDialog.show();
            }
        });
    }

    /**
     * Closes the OK dialog of showMessage.
     */
    public void hideOkDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeOkDialog();
            }
        });
    }

    /**
     * Builds, without showing, a dialog with the message and OK / Cancel buttons.
     */
    public static AlertDialog.Builder createConfirmDialog(Activity activity, int messageId,
                                                          DialogInterface.OnClickListener okListener,
                                                          DialogInterface.OnClickListener cancelListener) {
        // Static and independent of any helper's state. The caller has to show the builder, and a
        // null listener makes its button just close the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
    }

    private void closePrompt() {
        // Runs only on the UI thread; dismissing a dialog already closed by a button has no
        // further effect.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    private void closeOkDialog() {
        if (okDialog != null) {
            okDialog.dismiss();
            okDialog = null;
        }
    }

    private void runOnUiThread(Runnable action) {
        // Activity.runOnUiThread runs the action at once when already on the UI thread and posts
        // it otherwise, so a caller on the UI thread sees the dialog change before the call
        // returns.
        activity.runOnUiThread(action);
    }
}
