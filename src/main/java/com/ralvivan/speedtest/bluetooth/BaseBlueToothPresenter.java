/*
 * Shows Bluetooth link state in a view. The static stateCallback receives connecting, connected
 * and disconnected events and switches to the activity's UI thread. There it updates the connected
 * flag and passes a colour, the stored device address and a status string to the view. init stores
 * the context, view and activity in static fields and reads the saved address, so it must run
 * before the callback fires or refresh is called. refresh redraws the view from the connected flag
 * alone: green for connected, red for disconnected.
 */
package com.ralvivan.speedtest.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.BlueToothOperApi;

public class BaseBlueToothPresenter implements BlueToothPresenter{
    /**
     * All state is static, so every presenter instance and the static callback share the values
     * from the latest init call.
     */
    private static Context context;
    private static BlueToothView view;
    private static Activity activity;
    private static String TAG = "BaseBlueToothPresenter";
    /**
     * Becomes the first line of every status text, above the status string.
     */
    private static String deviceAddress="";
    public static boolean connected;



    /**
     * 蓝牙状态回调函数
     */
    public static BlueToothOperApi.BTStateCallback stateCallback = new BlueToothOperApi.BTStateCallback() {

        /**
         * 蓝牙连接中...
         */
        @Override
        public void onBlueToothConnecting() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "BlueToothStateChangeCallback界面收到蓝牙连接中...");
                    //状态变更，蓝牙连接中...
                    view.showStatus(context.getResources().getColor(R.color.blue),deviceAddress+"\r\n"+context.getString(R.string.key_blue_conncting));
                }
            });
        }

        /**
         * 蓝牙连接成功回调
         */
        @Override
        public void onBlueToothConnected() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Set on the UI thread; refresh reads this flag to redraw the view later
                    // without waiting for a new event.
                    connected =true;
                    Log.e(TAG, "BlueToothStateChangeCallback界面收到蓝牙连接成功");
                    view.showConnected();
                    //状态变更，蓝牙已连接
                    view.showStatus(context.getResources().getColor(R.color.seagreen),deviceAddress+"\r\n"+context.getString(R.string.key_blue_discovery_channel));
                }
            });
        }

        /**
         * 蓝牙断开连接回调
         */
        @Override
        public void onBlueToothDisconnected() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connected =false;
                    Log.e(TAG, "BlueToothStateChangeCallback界面收到蓝牙断开连接");
                    view.showDisconnected();
                    //状态变更，蓝牙已断开
                    view.showStatus(context.getResources().getColor(R.color.red),deviceAddress+"\r\n"+context.getString(R.string.key_blue_lost_connect));
                }
            });
        }
    };


    @Override
    public void init(Context cont,Activity act, BlueToothView v) {


        this.context=cont;
        this.view=v;
        this.activity=act;
        // Reads the address that the scan screen saves when a row is tapped; with no saved address
        // the status starts with an empty line.
        deviceAddress= DeviceUtils.getStringPref(context,"deviceaddress","");
    }

    @Override
    public void refresh() {
        if(connected) {
            view.showConnected();
            view.showStatus(context.getResources().getColor(R.color.seagreen),deviceAddress+"\r\n"+context.getString(R.string.key_blue_discovery_channel));
        }
        else {
            view.showDisconnected();
            view.showStatus(context.getResources().getColor(R.color.red),deviceAddress+"\r\n"+context.getString(R.string.key_blue_lost_connect));
        }
    }
}
