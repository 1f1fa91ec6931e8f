// Stand-in for the barcode scanner app's Wi-Fi joiner, which WifiResultHandler hands a scanned
// Wi-Fi code to: written from that caller, it joins the phone to the network through WifiManager.
package com.ralvivan;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Adds the scanned network (open, WEP or WPA) to the phone's networks and switches to it, turning
 * Wi-Fi on first.
 */
public final class WifiConfigManager extends AsyncTask<WifiParsedResult, Object, Object> {
    private final WifiManager wifiManager;

    public WifiConfigManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Object doInBackground(WifiParsedResult... results) {
        WifiParsedResult result = results[0];
        // The network is added right after setWifiEnabled(true) with no wait, unlike ZXing's
        // WifiConfigManager, which polls isWifiEnabled for some seconds before going on.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + result.getSsid() + "\"";
        config.hiddenSSID = result.isHidden();
        String encryption = result.getNetworkEncryption();
        if ("WPA".equalsIgnoreCase(encryption)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + result.getPassword() + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if ("WEP".equalsIgnoreCase(encryption)) {
                config.wepKeys[0] = "\"" + result.getPassword() + "\"";
                config.wepTxKeyIndex = 0;
            }
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
        }
        return null;
    }
}
