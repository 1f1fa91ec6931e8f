/*
 * Base for the ONU screens. Each instance registers in a static list of open activities, keeps the
 * screen on, and owns one progress dialog and one alert dialog. Requests to show a dialog post a
 * message to a main-looper handler, which switches to the requested dialog unless the activity is
 * finishing or destroyed. The alert's OK button reads two static flags, set by the latest
 * showAlertDialog, to finish this screen or every open one. When the last registered activity is
 * destroyed, the ONU channel is torn down. FragmentTabListener shows and hides BaseFragment tabs
 * in the content view.
 */
package com.ralvivan.speedtest.newonu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.ralvivan.AppLog;
import com.ralvivan.DialogUtils;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Static, so it is shared by every BaseActivity in the process; entries are added in onCreate
     * and removed in onDestroy.
     */
    private static List<Activity> openActivities = new ArrayList<Activity>();
    /**
     * Also static: a showAlertDialog call from any screen overwrites these for all screens, and
     * the OK button acts on whatever was written last.
     */
    private static boolean finishOnOk = false;
    private static boolean finishAllOnOk = false;
    public BaseFragment currentFragment;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private Handler messageHandler;

    {
        // what 1 shows the alert and what 2 shows the progress dialog, with msg.obj as the text.
        // Each hides the other first, so at most one of them is up. Any other what throws
        // IllegalStateException.
        this.messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (BaseActivity.this.isFinishing() || BaseActivity.this.isDestroyed()) { // 如果Activity已经要死了，不再弹出dialog
                    AppLog.e("Activity已经要死了，不再弹出dialog");
                    return;
                }

                String dialogMsg = (String) msg.obj;

                switch (msg.what) {
                    case 1:
                        hideProgressDialog();
                        alertDialog.setMessage(dialogMsg);
                        alertDialog.show();
                        break;
                    case 2:
                        hideAlertDialog();
                        progressDialog.setMessage(dialogMsg);
                        progressDialog.show();
                        break;
                    default:
                        throw new IllegalStateException("竟然不知道要启动的dialog类型，该打！");
                }
            }
        };
    }

    private void initDialogs() {
        progressDialog = DialogUtils.createProgressDialog(this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside touches leave it open; only OK closes it, and OK
        // applies the finish flags.
        dialogBuilder.setTitle(getString(R.string.idPrompt)).setCancelable(false)
                .setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both flags can be true at once. Then this screen finishes, and finishAll
                        // also finishes every listed activity.
                        if (finishOnOk) {
                            finish();
                        }
                        if (finishAllOnOk) {
                            finishAll();
                        }
                    }
                });
        alertDialog = dialogBuilder.create();
    }

    private void finishAll() {
        for (Activity activity : openActivities) {
            activity.finish();
        }
    }

    public final void hideAlertDialog() {
        if (alertDialog != null) {
            alertDialog.hide();
        }
    }

    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs both an active input method and a focused view, because the focused view supplies
        // the window token to hide from.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void showProgressDialog(int stringId) {
        showProgressDialog(getString(stringId));
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered before the dialogs are built; onDestroy removes it again and uses this list
        // to decide when to close the ONU channel.
        openActivities.add(this);
        initDialogs();
        // A screen that starts shows the next ONU link error again.
        BaseOnuController.setErrorNotifyEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here rather than hidden, so the dialog windows are released together with the
        // activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (alertDialog != null)
            alertDialog.dismiss();
        openActivities.remove(this);
        // The last ONU screen gone, the link to the ONU is closed, and the box link goes back to
        // the launcher.
        if (openActivities.isEmpty()) {
            // The box address comes from the deviceaddress preference, with an empty string as the
            // default.
            ONUHelper.getInstance(this, ONUHelper.Platform.BoxBt, DeviceUtils.getStringPref(this, "deviceaddress", "")).destroyChannel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closes the keyboard as the screen leaves the foreground, before super.onPause.
        hideSoftKeyboard();
        super.onPause();
    }

    /**
     * Uses hide rather than dismiss, so the handler can show the same dialog object again.
     */
    public final synchronized void hideProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Posts to the main looper, so the method may be called from any thread (the progress dialog
     * is hidden there too); the flags are stored before the message goes out.
     */
    public final synchronized void showAlertDialog(String dialogMsg, boolean finishOnOk, boolean finishAllOnOk) {
        BaseActivity.this.finishOnOk = finishOnOk;
        BaseActivity.this.finishAllOnOk = finishAllOnOk;
        Message message = messageHandler.obtainMessage();
        message.obj = dialogMsg;
        message.what = 1;
        messageHandler.sendMessage(message);
    }

    /**
     * Messages are handled in the order they are posted, so when an alert and a progress request
     * race, the later one is what stays on screen.
     */
    public final synchronized void showProgressDialog(String dialogMsg) {
        Message message = messageHandler.obtainMessage();
        message.obj = dialogMsg;
        message.what = 2;
        messageHandler.sendMessage(message);
    }

    /**
     * Tab fragments are added once and then only shown or hidden, never removed, so each keeps its
     * views and state across tab switches.
     */
    public final class FragmentTabListener implements ActionBar.TabListener {
        private BaseFragment fragment;

        public FragmentTabListener(BaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // onExit runs on the fragment before the hide is queued in the same transaction.
            fragment.onExit();
            ft.hide(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public synchronized void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The first selection adds the fragment to android.R.id.content, and later selections
            // only show it. currentFragment points at it once onEnter has run.
            if (!fragment.isAdded()) {
                ft.add(android.R.id.content, fragment);
            }
            ft.show(fragment);
            fragment.onEnter();
            BaseActivity.this.currentFragment = fragment;
        }
    }
}
