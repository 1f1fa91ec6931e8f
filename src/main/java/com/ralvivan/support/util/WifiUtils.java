package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi connection.
 */
public final class WifiUtils {
    private WifiUtils() {
    }

    /**
     * The SSID the phone is connected to, without quotes; null when it is on no Wi-Fi.
     */
    public static String getConnectedSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }
}
