/*
 * Keeps one static LoadingDialog with its owning context and back-key callback, and funnels every
 * show, update and dismiss through runOnMainThread. The main-thread handler both runs posted work
 * and receives the dialog's cancel message. Showing with a context replaces the old dialog;
 * showing with only a message reuses it; dismissing hides it but keeps it for reuse.
 */
package com.ralvivan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.speedtest.supermodule.LoadingDialog;

/**
 * The one progress dialog of the app: a LoadingDialog with a message, shared by all screens.
 * LoadingDialog forwards the back key here: it calls the callback given with the last
 * showProgress, and the dialog stays; without a callback the back key closes the dialog. Every
 * method may be called from any thread; the dialog work runs on the main thread in call order.
 */
public class DialogHelper2 {
    private static LoadingDialog dialog;
    /**
     * The context the dialog was created with; showProgress(String) shows nothing once it is a
     * finishing activity.
     */
    private static Context owner;
    private static DialogCallback callback;
    /**
     * This one handler serves both as the target for posted dialog work and as the handler
     * LoadingDialog reports the back key to.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only LoadingDialog.CANCEL_MESSAGE is acted on; any other message is ignored.
            if (msg.what != LoadingDialog.CANCEL_MESSAGE) {
                return;
            }
            // With a callback the dialog is left as it is and the callback decides what happens;
            // without one the back key just hides it.
            if (callback != null) {
                callback.onCancel();
            } else {
                dismissProgress();
            }
        }
    };

    /**
     * Called when the progress dialog is cancelled with the back key.
     */
    public interface DialogCallback {
        void onCancel();
    }

    /**
     * Shows a new progress dialog with the message, replacing the one still shown. The callback
     * may be null when the back key only has to close the dialog.
     */
    public static void showProgress(final Context context, final String message, final DialogCallback cb) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is hidden and dropped first, so a new context never keeps
                // showing the old screen's dialog.
                close();
                // The callback is stored even when the context is finishing and no dialog gets
                // created.
                callback = cb;
                // A finishing or destroyed activity gets no dialog; dialog and owner stay null, so
                // showProgress(String) does nothing until the next full call.
                if (isFinishing(context)) {
                    return;
                }
                owner = context;
                dialog = LoadingDialog.create(context, handler);
                dialog.setMessage(message);
                dialog.show();
            }
        });
    }

    /**
     * Shows the last progress dialog again, or keeps it shown, with a new message and the same
     * callback. Does nothing when no dialog was shown yet or its screen is finishing.
     */
    public static void showProgress(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that was only dismissed is still here and is shown again with the new
                // text.
                if (dialog == null || isFinishing(owner)) {
                    return;
                }
                dialog.setMessage(message);
                // show() only runs when needed, so repeated message updates just change the text.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void dismissProgress() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * Unlike hide, close drops the references, so showProgress(String) cannot bring this dialog
     * back.
     */
    private static void close() {
        hide();
        dialog = null;
        owner = null;
    }

    /**
     * A destroyed activity has already lost its windows, so its dialog is only dropped.
     */
    private static void hide() {
        // The isShowing check skips dialogs already hidden, so dismissProgress may be called any
        // number of times.
        if (dialog != null && dialog.isShowing()
                && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            dialog.dismiss();
        }
    }

    private static boolean isFinishing(Context context) {
        // Any context that is not an Activity never counts as finishing.
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private static void runOnMainThread(Runnable action) {
        // On the main thread the work runs at once; from any other thread it is posted to the main
        // looper through the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }
}
