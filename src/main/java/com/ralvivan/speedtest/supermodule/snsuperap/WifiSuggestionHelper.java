/*
 * Holds static Wi-Fi network suggestion objects for Android 10 and later: one open network and one
 * WPA2 network. Both are built once when the class loads and are collected in a list. The class
 * also holds a filter and a receiver for the post-connection broadcast, and a helper that logs the
 * SSID of the current connection.
 */
package com.ralvivan.speedtest.supermodule.snsuperap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ralvivan.speedtest.SpeedTestApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于 安卓10 以及以上版本 可创建wifi建议者
 */
@RequiresApi(api = 29)
public class WifiSuggestionHelper {

    private static final String TAG = "ConnectWifiQ";
    /**
     * Initialised when the class loads, so SpeedTestApplication.appContext must already be set
     * before any member here is touched.
     */
    private static final WifiManager wifiManager =
            (WifiManager) SpeedTestApplication.appContext.getSystemService(Context.WIFI_SERVICE);
    private static final WifiNetworkSuggestion openSuggestion =
            new WifiNetworkSuggestion.Builder()
                    .setSsid("ExampleOpenAp")
                    .setIsAppInteractionRequired(false)
                    .build();
    private static final WifiNetworkSuggestion secureSuggestion =
            new WifiNetworkSuggestion.Builder()
                    .setSsid("ExampleSecureAp")
                    .setWpa2Passphrase("WIFI_PASSPHRASE_PLACEHOLDER")
                    .setIsAppInteractionRequired(false)
                    .build();
    private static final List<WifiNetworkSuggestion> suggestions =
            new ArrayList<WifiNetworkSuggestion>() {{
                add(openSuggestion);
                add(secureSuggestion);
            }};

    private static final IntentFilter postConnectFilter =
            new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);

    static final BroadcastReceiver postConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both branches only log, and no other work is done when the broadcast arrives.
            if (!intent.getAction().equals(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)) {
                Log.e(TAG, "do post connect processing here...");
                return;
            }
            Log.e(TAG, "do post connect processing here...");

        }
    };

    /**
     * 打印已连接的wifi
     */
    public static boolean logConnectedSsid(){
        // Always returns true. The SSID comes from WifiManager's current connection info.
        Log.d(TAG, "已连接wifo===" + wifiManager.getConnectionInfo().getSSID());
        return true;
    }


}
