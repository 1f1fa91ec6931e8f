/*
 * Logs the network state read by NetworkUtils each time a connectivity-change broadcast arrives,
 * and ignores every other broadcast action.
 */
package com.ralvivan.speedtest.MyBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ralvivan.speedtest.utils.NetworkUtils;

public class MonitorBroadcastReceiver extends BroadcastReceiver {

    String tag="MonitorBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String Action=intent.getAction();
        // Comparing from the constant's side keeps a null action from throwing.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(Action)){
            int netWorkState= NetworkUtils.getNetworkState(context);
            Log.e(tag,"接收到网络变化广播 当前网络状态----->"+netWorkState);

        }
    }
}
