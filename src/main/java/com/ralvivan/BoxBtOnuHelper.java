/*
 * Runs ONU setup over the box's Bluetooth link through a BluetoothTelnetClient bound to the box
 * address. createChannel borrows the link from BluetoothControl before opening it, and
 * destroyChannel returns it, so the box's frame link and the ONU shell never run at the same time.
 * Work mode and close go to the OnuConnection built on the channel. initOnu creates a fresh
 * OnuSessionManager, and updateConnectionInfo does one request and reply on the channel.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.newonu.beans.ConnectionInfoBean;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;

/**
 * The ONU in the box over the Bluetooth link alone: the box powers its ONU on the link's frames
 * and relays the ONU's shell in them (BluetoothTelnetClient).
 */
final class BoxBtOnuHelper extends OnuChannelHelper {
    private static final String TAG = "OnuHelperBt";
    private final Context context;
    private final String boxMac;
    private final BluetoothTelnetClient channel;
    private final OnuConnection.ConnectionListener boxHelper;

    /**
     * @param boxMac the box's Bluetooth address (the first one is used)
     */
    BoxBtOnuHelper(Context context, String... boxMac) {
        this.context = context;
        // Only the first address counts; an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        this.boxMac = boxMac[0];
        channel = BluetoothTelnetClient.fromMac(boxMac[0]);
        channel.addListener(boxListener);
        boxHelper = OnuConnection.create(ONUHelper.Platform.BoxBt, channel);
    }

    @Override
    public boolean createChannel() {
        try {
            // The link is lent only when the channel must open, but startReading runs on every
            // call, even for a channel that is already open.
            if (!channel.isOpen()) {
                BluetoothControl.lend(boxMac);
                channel.open();
            }
            channel.startReading();
            return true;
        } catch (IOException e) {
            DebugLog.info(TAG, "createChannel: ", e);
            return false;
        }
    }

    @Override
    public boolean destroyChannel() {
        channel.removeListener(boxListener);
        channel.close();
        // giveBack comes after close, so the box link reconnects only once this channel has let go
        // of it.
        BluetoothControl.giveBack();
        return true;
    }

    @Override
    public boolean isChannelReady() {
        return channel.isConnected();
    }

    @Override
    public boolean setWorkMode(ONUHelper.WorkMode workMode) {
        // Any mode other than simulate starts a test.
        return workMode == ONUHelper.WorkMode.simulate ? boxHelper.startSimulate() : boxHelper.startTest();
    }

    @Override
    public boolean closeConnection() {
        return boxHelper.close();
    }

    @Override
    public OnuConst.ErrorNO initOnu(OnuConst.PonType ponType, boolean deleteOldConfiguration) {
        // Each call replaces sessionManager, which destroy releases later.
        sessionManager = new OnuSessionManager(context, boxHelper, channel);
        OnuConst.ErrorNO errorNo = sessionManager.init(ponType, deleteOldConfiguration, null);
        DebugLog.debug(TAG, "ONU初始化结果-->" + errorNo);
        return errorNo;
    }

    @Override
    public boolean updateConnectionInfo(ConnectionInfoBean connectionInfoBean) {
        try {
            channel.write(WifiStateHolder.update.encode(JsonUtils.toJson(connectionInfoBean)));
            // Waits up to 10 s (10 * 1000 ms) for the reply frame. An I/O failure or an
            // interruption gives false.
            return WifiStateHolder.update.decode(channel.readFrame(10 * 1000L));
        } catch (IOException | InterruptedException e) {
            DebugLog.error(TAG, e);
            return false;
        }
    }

    /**
     * This path reports no Wi-Fi info: the box's AP is not used.
     */
    @Override
    public void setCallback(ONUHelper.Callback callback) {
    }

    @Override
    public boolean destroy() {
        // True when no session was ever made; otherwise the result of release.
        return sessionManager == null || sessionManager.release();
    }
}
