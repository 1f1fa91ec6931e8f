/*
 * Full-screen-centred loading dialog with a frame animation and a message line, which reports a
 * back key press to a caller-supplied Handler. create() builds the dialog and stores it in a
 * static field. setTitle and setMessage act on that stored dialog and return it, whatever object
 * they are called on.
 */
package com.ralvivan.speedtest.supermodule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.R;

public class LoadingDialog extends Dialog {
    private Context context = null;
    private Handler handler;
    /**
     * Holds the dialog last built by create(); a later create() replaces it.
     */
    private static LoadingDialog instance;
    /**
     * The what value sent to the handler when the back key is pressed.
     */
    public final static int CANCEL_MESSAGE = 0x44FF;

    public LoadingDialog(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }

    public LoadingDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
    }


    public static LoadingDialog create(Context context, Handler handler) {
        instance = new LoadingDialog(context, R.style.CustomProgressDialog, handler);
        instance.setContentView(R.layout.customprogressdialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        instance.setCanceledOnTouchOutside(false);
        return instance;

    }


    /**
     * Changes nothing and only returns the stored dialog, so calls can be chained.
     */
    public LoadingDialog setTitle(String strTitle) {
        return instance;

    }

    /**
     * [设置提示信息]
     */
    public LoadingDialog setMessage(String strMessage) {

        TextView tvMsg = (TextView) instance
                .findViewById(R.id.id_tv_loadingmsg);
        // If the layout lacks the message view, the text is dropped without error.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return instance;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The handler must be non-null here. Returning false tells the caller this method did not
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessage(CANCEL_MESSAGE);
        }
        return false;

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }

        // Starts the spinner each time focus changes; the image's background must be an
        // AnimationDrawable or the cast throws.
        ImageView imageView = (ImageView) instance.findViewById(R.id.loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }


}
