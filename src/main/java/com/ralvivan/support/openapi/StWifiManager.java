/*
 * Static Wifi switch helpers that obtain the WifiSwitch instance for the given Context and return
 * its boolean result unchanged.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.WifiSwitch;

/**
 * Wifi开关
 */
public class StWifiManager {
    /**
     * 开启 Wifi
     * @param context
     */
    public static boolean openWifi(Context context) {
     return WifiSwitch.getInstance(context).openWifi();
    }

    /**
     * 关闭 Wifi
     * @param context
     */
    public static boolean closeWifi(Context context) {
     return WifiSwitch.getInstance(context).closeWifi();
    }

    /**
     * 检查 Wifi 是否开启
     * @param context
     * @return
     */
    public static boolean checkWifiState(Context context) {
        return WifiSwitch.getInstance(context).checkWifiState();
    }

    /**
     * Operations a Wifi switch offers, each reporting its outcome as a boolean.
     */
    public interface IWifiSwitch {
        boolean openWifi();

        boolean closeWifi();

        boolean checkWifiState();
    }
}
