/*
 * Represents a Wi-Fi link to one SSID as a connection. create builds it with the network's cipher
 * type and password, and connect joins the network through WifiHelper and throws on failure.
 * disconnect closes Wi-Fi and reports the disconnect. Counting as connected needs both a
 * successful connect and the device still reporting the same SSID.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.WifiHelper;

import java.io.IOException;

public final class WifiConnection extends BaseConnection {
    private final Context context;
    private final String ssid;
    private final String password;
    private final WifiHelper.CipherType cipherType;
    private boolean connected = false;

    private WifiConnection(Context context, WifiHelper.CipherType cipherType, String ssid, String password) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.cipherType = cipherType;
    }

    @Override
    public synchronized void disconnect() {
        super.disconnect();
        DebugLog.warn("TODO", "关闭Wifi");
        WifiHelper.closeWifi(context, "ST116");
        onDisconnected();
    }

    @Override
    public boolean isConnected() {
        // The flag alone isn't enough: if the device has moved to another network, the SSID check
        // makes this false.
        return connected && isSsidMatch(context, this.ssid);
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        // A null or invalid cipher type throws before any connection attempt, leaving connected
        // unchanged.
        WifiHelper.CipherType getResultCipherType = this.cipherType;
        if (null == getResultCipherType || WifiHelper.CipherType.WIFICIPHER_INVALID == getResultCipherType) {
            DebugLog.warn("mine", "wifi cipher type is error!");
            throw new IllegalStateException("wifi cipher type is error!");
        } else {
            connected = WifiHelper.connect(this.context, this.ssid, this.password, getResultCipherType);
        }

        // A false result from WifiHelper.connect is reported as IllegalStateException, not
        // IOException.
        if (!connected) {
            DebugLog.warn("mine", "(SSID:" + this.ssid + ")连接失败");
            throw new IllegalStateException("(SSID:" + this.ssid + ")连接失败");
        }
    }

    public static WifiConnection create(Context context, WifiHelper.CipherType cipherType, String ssid, String password, boolean immediate) {
        WifiConnection originWifiConnection = new WifiConnection(context, cipherType, ssid, password);
        originWifiConnection.setImmediate(immediate);
        return originWifiConnection;
    }

    private boolean isSsidMatch(Context context, String ssid) {
        // ssid must be non-null since equals is called on it; a null reported SSID simply gives
        // false.
        return ssid.equals(WifiHelper.getConnectedSsid(context));
    }
}
