/*
 * Reads the current SSID from WifiManager and cleans it up: missing info and the unknown-SSID
 * placeholder become "", and surrounding quotes are removed.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi connection.
 */
public class WifiUtils {

    /**
     * The name of the network the phone's Wi-Fi is on, without the quotes WifiInfo gives a name
     * that is valid UTF-8 text; "" when it is on none.
     */
    public static String getConnectedSsid(Context context) {
        // Uses the application context so the Wi-Fi service does not keep a reference to an
        // Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The length check stops a lone quote from being cut: "\"" is one character that both
        // starts and ends with a quote, and substring(1, 0) would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
