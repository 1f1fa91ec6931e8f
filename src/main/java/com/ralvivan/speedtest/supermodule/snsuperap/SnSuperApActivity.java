/*
 * Guides the user through joining the module's Wi-Fi access point and then opening a chosen page
 * in the browser. onCreate builds a ScanApPresenter, which registers itself through setPresenter,
 * then shows a prompt dialog and starts a connect at once. The presenter answers through
 * onApState, which updates connectState and switches between the progress dialog, the
 * SnSuperApDialog page picker, a failure toast and a disconnect notice. The button either retries
 * the connect or reopens the picker, depending on connectState and a live AP check, and onDestroy
 * disconnects the AP through the presenter.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.DialogHelper2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.functions.Consumer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.BaseDialogActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.speedtest.utils.DialogHelper;
import com.ralvivan.speedtest.utils.NotificationUtils;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.util.concurrent.TimeUnit;

/**
 * sn码超级WiFi网络自动配置
 */

public class SnSuperApActivity extends BaseDialogActivity implements ApContract.ApView {
    public static String TAG = "SnSuperApActivity";

    @BindView(R.id.button_sn)
    Button buttonSn;
    private SnSuperApDialog wifiFlow;
    private ApContract.ApPresenter apPresenter;
    private String apSsid;

    public boolean isWifiEnabled2() {
        // Gets the WifiManager through the application context and returns whether Wi-Fi is
        // switched on, not whether the module AP is joined.
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    @Override
    public void onApState(int state) {
        // Each case records the new state first, so the button and picker handlers see the latest
        // value. States outside the four constants are ignored.
        switch (state) {
            case STATE_CONNECTING:
                connectState = STATE_CONNECTING;
                //连接中
                DialogHelper2.showProgress(context, getString(R.string.key_connectingnet), connectingDialogListener);
                break;
            case STATE_CONNECTED:
                connectState = STATE_CONNECTED;
                //连接成功
                dialogHelper.hideOkDialog();
                DialogHelper2.dismissProgress();
                wifiFlow.show();
                break;
            case STATE_FAILED:
                //连接失败
                connectState = STATE_FAILED;
                // On failure the system Wi-Fi settings screen opens, so the user can join the
                // module AP by hand; its SSID is shown in the toast.
                Toast.makeText(context, context.getResources().getText(R.string.key_net_connect_fail) + "\n请尝试手动连接" + SuperModuleNetSetOpenApi.getModuleApSsid(), Toast.LENGTH_LONG).show();
                dialogHelper.hideOkDialog();
                DialogHelper2.dismissProgress();
                //打开wifi界面
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case STATE_DISCONNECTED:
                connectState = STATE_DISCONNECTED;
                // Hides the picker so no page can be opened while the phone is off the AP.
                wifiFlow.hide();
                DialogHelper2.dismissProgress();
                NotificationUtils.showDismissableDialog(context, "检测到手机上wifi连接断开,请手动连接wifi:" + apSsid);
                break;
        }
    }

    @Override
    public void showStatus(int status, String msg) {

    }

    @Override
    public void showConnected() {

    }

    @Override
    public void showDisconnected() {
        //显示连接断开提示
        dialogHelper.showMessage(getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void setPresenter(ApContract.ApPresenter apPresenter) {
        this.apPresenter = apPresenter;
    }


    /**
     * 连接网络状态
     */
    int connectState = 0;



    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2 s. A press at 10000 ms after a last press at 0 only
        // shows the toast and records 10000. A second press at 11500 comes 1500 ms later, which is
        // not over 2000, so the activity finishes.
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bt_sn);
        ButterKnife.bind(this);
        // Read from the same preference key the presenter reads, and used for the disconnect
        // messages below.
        apSsid = DeviceUtils.getStringPref(context, "moduleApSsid","");

        // The presenter calls setPresenter on this view while it is built, which sets apPresenter. This
        // line must come before every apPresenter use below.
        new ScanApPresenter(context, this, this);

        // Cancel on this prompt finishes the activity, while confirm only hides it. The connect
        // started at the end of onCreate runs either way.
        dialogHelper.showConfirmDialog("", getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogListener);

        wifiFlow = new SnSuperApDialog();
        wifiFlow.init(context, new SnSuperApDialog.UrlSelectListener() {
            @Override
            public void onUrlSelected(String url) {
                // Checks the live connection before opening the page. If the phone has left the
                // AP, it only warns and marks the state DISCONNECTED, so the next button press
                // reconnects.
                if (!apPresenter.isConnectedAp(context)) {
                    Toast.makeText(context, "检测到手机上wifi连接断开,请手动连接wifi:" + apSsid, Toast.LENGTH_SHORT).show();
                    connectState = STATE_DISCONNECTED;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        });
        deviceAddress = DeviceUtils.getStringPref(context, "deviceaddress","");
        // throttleFirst drops further clicks for 2 s after one is handled, so a double tap cannot
        // start two connects.
        RxView.clicks(buttonSn).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // Not yet connected: connect. Marked connected but the live check fails: mark
                // DISCONNECTED and reconnect. Still connected: close the dialogs and show the
                // picker again.
                if (connectState != STATE_CONNECTED) {
                    apPresenter.connectAp(context);
                } else {
                    if (!apPresenter.isConnectedAp(context)) {
                        connectState = STATE_DISCONNECTED;
                        apPresenter.connectAp(context);
                    } else {
                        dialogHelper.hideOkDialog();
                        DialogHelper2.dismissProgress();
                        wifiFlow.show();
                    }
                }
            }
        });
        // Starts connecting straight away. This must come after the presenter and wifiFlow are set
        // up, since a CONNECTED result shows wifiFlow.
        apPresenter.connectAp(context);
    }

    /**
     * 存放要连接的蓝牙地址
     */
    public String deviceAddress = null;


    /**
     * 连接进度框
     */
    DialogHelper2.DialogCallback connectingDialogListener = new DialogHelper2.DialogCallback() {
        @Override
        public void onCancel() {
        }
    };

    /**
     * 上一次点击返回键的时间
     */
    private long lastBackPressTime = 0L;

    DialogHelper.DialogCallback dialogListener = new DialogHelper.DialogCallback() {
        @Override
        public void onConfirm() {
            dialogHelper.hidePromptDialog();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper2.dismissProgress();
        // Stops the heartbeat, drops the AP link and unregisters the presenter's receiver. It
        // relies on onCreate having built the presenter.
        apPresenter.disconnectAp(context);
        wifiFlow.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
