/*
 * Shadows WifiManager so that a saved network becomes the phone's connection only when its
 * pre-shared key is the box.moduleApPassword setting in quotes. enableNetwork with attemptConnect
 * reports such a network's SSID as the connection info. connect hands over to Robolectric's own
 * connect only in that case.
 */
package com.ralvivan.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's Wi-Fi as the host gives it (a helper, not a test): a saved network the app enables
 * with a connect becomes the connection when its key is the AP's own password (box.moduleApPassword),
 * as when the AP is in reach (the super module's AP, which the box stand-in opens). Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(WifiManager.class)
public class WifiHost extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        // The base shadow's result is returned unchanged, whether or not the network joins; only
        // the connection info is added on top of it.
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration config : getConfiguredNetworks()) {
            if (attemptConnect && config.networkId == netId && joins(config)) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                // WifiConfiguration keeps the SSID in quotes, so "\"SuperModule-2001\"" is
                // reported as SuperModule-2001.
                shadowOf(info).setSSID(config.SSID.replace("\"", ""));
                setConnectionInfo(info);
            }
        }
        return enabled;
    }

    /**
     * The host's connect, which reconnect takes to the latest saved network: only with the AP's
     * own password.
     */
    @Implementation
    @Override
    protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
        // With any other key nothing happens and the listener is never called.
        if (joins(config)) {
            super.connect(config, listener);
        }
    }

    private static boolean joins(WifiConfiguration config) {
        // A WPA passphrase sits in preSharedKey wrapped in quotes, so with the default password
        // only "\"12345678\"" joins; a null key never matches.
        return ("\"" + System.getProperty("box.moduleApPassword", "12345678") + "\"").equals(config.preSharedKey);
    }
}
