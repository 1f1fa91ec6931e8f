/*
 * Thin static pass-throughs to BluetoothControl that keep no state of their own. Turning Bluetooth
 * on needs an Activity and may throw. Connection progress for a MAC address is reported through
 * BTStateCallback. A socket channel is created over an existing BluetoothSocket, with failures on
 * it reported through SocketStateSpy.
 */
package com.ralvivan.support.openapi;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.BluetoothControl;

public class BlueToothOperApi {

    /**
     * 开启蓝牙
     *
     * @param paramActivity
     */
    public static boolean turnOnBluetooth(Activity paramActivity) throws Exception {
        return BluetoothControl.turnOn(paramActivity);
    }

    /**
     * 关闭蓝牙
     */
    public static void turnOffBluetooth() {
        BluetoothControl.turnOff();
    }


    public static void connectBlueTooth(String macAddress, BTStateCallback callback) {
        BluetoothControl.connect(macAddress, callback);
    }


    public static void disconnectBlueTooth(String macAddress) {
        BluetoothControl.disconnect(macAddress);
    }


    /**
     * 蓝牙连接状态回调
     */
    public abstract static class BTStateCallback {
        public abstract void onBlueToothConnecting();

        public abstract void onBlueToothConnected();

        public abstract void onBlueToothDisconnected();
    }

    /**
     * Returns BluetoothControl's result unchanged. destroyBtSocketStream is the matching teardown.
     */
    public static boolean createBtSocketChannel(BluetoothSocket btSocket, SocketStateSpy naSocketStateSpy) {
        return BluetoothControl.createSocketChannel(btSocket, naSocketStateSpy);
    }

    public static void destroyBtSocketStream() {
        BluetoothControl.destroySocketStream();
    }


    /**
     * 蓝牙连接异常回调
     */
    public abstract static class SocketStateSpy {
        public abstract void onSoketException();
    }

}
