/*
 * Runs the firmware check and the firmware update on new background threads through blocking
 * SuperModuleOpenApi calls, and reports each outcome to the listener as a type (TYPE_CHECK or
 * TYPE_UPDATE) plus a code. Results arrive on those worker threads, so the listener must move UI
 * work to the main thread itself. Bluetooth setup is handed to BaseBlueToothPresenter through
 * init, with the listener acting as its view.
 */
package com.ralvivan.speedtest.supermodule.v5update;

import android.app.Activity;
import android.content.Context;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class FirmwareUpdatePresenter extends BaseBlueToothPresenter implements UpdateContract.FirmwareUpdateOps {

    private Context context;
    private Activity activity;

    private UpdateContract.UpdateResultListener listener;


    /**
     * The listener is also the BlueToothView given to the base init, so one object receives both
     * connection events and update results.
     */
    public FirmwareUpdatePresenter(Context c, Activity a, UpdateContract.UpdateResultListener l) {
        context = c;
        listener = l;
        activity = a;
        init(c, a, l);
    }

    @Override
    public void checkFirmware() {
        new Thread() {
            @Override
            public void run() {
                // Stays 0 if the call is interrupted, so an interruption is reported as no update
                // needed.
                int i = 0;
                try {
                    i = SuperModuleOpenApi.notifyfirmwareCheckUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i == 0) {
                    /*无须升级*/
                    listener.onUpdateResult(UpdateContract.FirmwareUpdateOps.TYPE_CHECK, i, "无须升级");
                } else {
                    listener.onUpdateResult(UpdateContract.FirmwareUpdateOps.TYPE_CHECK, i, "检测到升级");
                }
            }
        }.start();
    }

    @Override
    public void startFirmwareUpdate() {
        new Thread() {
            @Override
            public void run() {
                // An interrupted call leaves this false and is reported as CODE_FAILURE.
                boolean success = false;

                try {
                    success = SuperModuleOpenApi.notifyfirmwareUpdateByItself();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (success) {//升级完毕
                    listener.onUpdateResult(UpdateContract.FirmwareUpdateOps.TYPE_UPDATE, UpdateContract.FirmwareUpdateOps.CODE_SUCCESS, "固件下载完毕");
                } else {//下载失败
                    listener.onUpdateResult(UpdateContract.FirmwareUpdateOps.TYPE_UPDATE, UpdateContract.FirmwareUpdateOps.CODE_FAILURE, "固件下载失败");
                }
            }
        }.start();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void init(Context context, Activity activity, BlueToothView blueToothView) {
        super.init(context, activity, blueToothView);
    }
}
