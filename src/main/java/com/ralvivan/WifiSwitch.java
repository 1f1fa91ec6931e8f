/*
 * Wraps the system WifiManager behind IWifiSwitch; each method makes one WifiManager call and
 * returns its result unchanged.
 */
package com.ralvivan;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralvivan.support.openapi.StWifiManager.IWifiSwitch;

/**
 * Switches the handheld's Wi-Fi through the WifiManager (the SDK runs as a system app).
 */
public final class WifiSwitch implements IWifiSwitch {
    private final WifiManager wifiManager;

    private WifiSwitch(Context context) {
        // The application context keeps the service from holding on to whichever Activity or other
        // context was passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiSwitch getInstance(Context context) {
        // Builds a new wrapper on every call; nothing is cached.
        return new WifiSwitch(context);
    }

    @Override
    public boolean openWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    @Override
    public boolean closeWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    @Override
    public boolean checkWifiState() {
        return wifiManager.isWifiEnabled();
    }
}
