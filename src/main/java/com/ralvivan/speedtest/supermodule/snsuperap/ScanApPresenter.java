/*
 * Connects the phone to the module's Wi-Fi access point and reports progress to an ApView.
 * connectAp shows CONNECTING and runs the blocking connect on an IO thread. Back on the main
 * thread it either reports CONNECTED and starts the heartbeat, or reports FAILED, and the
 * subscription ends when the activity is destroyed. The constructor also registers a receiver that
 * only logs connectivity changes. disconnectAp stops the heartbeat, tears down the module AP link
 * and unregisters that receiver, so each presenter pairs with one disconnect.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralvivan.Logger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.annotations.NonNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.bluetooth.BlueToothView;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.BusyBoxUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * ap连接管理
 */

public class ScanApPresenter extends BaseBlueToothPresenter implements ApContract.ApPresenter {

    private static final String TAG = "ScanApPresenter";
    private Activity activity;
    private ApContract.ApView apView;
    private Context context;
    /**
     * ap是否已经连接
     */
    boolean apConnected = false;

    public ScanApPresenter(Context context, ApContract.ApView apView, Activity activity) {
        this.context = context;
        this.apView = apView;
        // The view receives this presenter before init and refresh run, which is the reverse of
        // the order used by the network-layer presenters.
        apView.setPresenter(this);
        this.activity = activity;
        this.init(context, activity, apView);
        refresh();

        apSsid = DeviceUtils.getStringPref(context, "moduleApSsid","");
        //wifi网络连接状态监听
        networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only logs. The receiver changes no state, and it expects the broadcast to carry
                // a NetworkInfo under "networkInfo".
                boolean b = intent.getBooleanExtra("noConnectivity", false);
                if (b) {
                    Log.i(TAG, "netWork has lost");
                }
                NetworkInfo connectedWifiInfo = (NetworkInfo) intent.getExtras().get("networkInfo");
                Log.i(TAG, connectedWifiInfo.getSubtypeName() + "~~~~~" + connectedWifiInfo.getExtraInfo() + "~~~~~" + connectedWifiInfo.toString() + " {isConnected = " + connectedWifiInfo.isConnected() + "}");
            }
        };
        // Registered on the constructor's context. Android throws IllegalArgumentException if
        // disconnectAp unregisters it twice or from a context that did not register it.
        context.registerReceiver(connectivityReceiver, networkFilter);
    }

    /**
     * 连接ap
     */
    @Override
    @SuppressLint("CheckResult")
    public void connectAp(Context context) {
        apView.onApState(ApContract.ApView.STATE_CONNECTING);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                // Blocks until the connect attempt ends. Because of the subscribeOn below it runs
                // on Schedulers.io(), so apConnected is written from that thread.
                boolean b = SuperModuleNetSetOpenApi.connectSuperModuleAp(context);
                apConnected = b;
                Logger.log(TAG,"apConnectState" + b);
                e.onNext(b);
            }
        }).compose(apView.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // The heartbeat starts only after a successful connect, and disconnectAp turns it
                // off.
                if (aBoolean) {
                    apView.onApState(ApContract.ApView.STATE_CONNECTED);
                    //打开心跳包
                    FunctionRegisterApi.heartBeat(true);
                } else {
                    apView.onApState(ApContract.ApView.STATE_FAILED);
                }
            }
        });
    }

    @Override
    public boolean isConnectedAp(Context context) {
        // Asks the module API each time rather than reading apConnected, so it reflects the
        // phone's current Wi-Fi and not the last connect result.
        return SuperModuleNetSetOpenApi.isConnectedAssignAp(context);
    }

    /**
     * 网络连接状态监听
     */
    private ConnectivityManager connectivityManager;
    private IntentFilter networkFilter;
    private BroadcastReceiver connectivityReceiver;
    /**
     * ap ssid
     */
    public String apSsid = "";


    @Override
    public void init(Context context, Activity activity, BlueToothView apView) {
        super.init(context, activity, apView);
    }

    /**
     * 断开ap连接
     */
    @Override
    public void disconnectAp(Context context) {
        // The flag and heartbeat are switched off before the AP link is torn down, and the
        // constructor's receiver is removed last.
        apConnected = false;

        //关闭心跳包
        FunctionRegisterApi.heartBeat(false);
        SuperModuleNetSetOpenApi.distroySuperModuleAp(context);
        //注销网络监听
        context.unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void refresh() {

    }

    /**
     * ping 模组网关
     * @param size ping包的数量
     */
    public boolean pingGateway(int size) {
        // Pings a fixed gateway address size times through BusyBox and returns that result.
        return BusyBoxUtils.ping("10.13.13.1", size);
    }


}
