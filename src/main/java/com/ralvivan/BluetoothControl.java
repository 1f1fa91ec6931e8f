/*
 * Keeps one Bluetooth link to a box in static state: the socket, the box address, the last state
 * callback and a lent address, all changed under the class lock by the synchronized methods.
 * connect starts a thread that runs open, which connects the RFCOMM socket and hands its streams
 * to SerialWriter through createSocketChannel. A read failure reported through the spy reaches
 * linkLost. lend and giveBack let another channel take the box for a while and then reconnect with
 * the stored callback. destroySocketStream is the one teardown path and always clears both the
 * socket and the address.
 */
package com.ralvivan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.ralvivan.support.openapi.BlueToothOperApi;

import java.io.IOException;
import java.util.UUID;

/**
 * The phone's Bluetooth and the link to one box: an RFCOMM socket to the box's serial port
 * service, whose streams become SerialWriter's frame channel.
 */
public class BluetoothControl {
    private static final String TAG = "BluetoothControl";
    /**
     * The serial port profile (SPP) service, as BluetoothTelnetClient uses it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Request code of the enable request; DeviceScanActivity.onActivityResult handles it.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Set only by createSocketChannel and cleared only by destroySocketStream; null means no link.
     */
    private static BluetoothSocket socket;
    private static String connectedMac;
    /**
     * The callback of the last open. linkLost, disconnect and giveBack reuse it after open has
     * returned.
     */
    private static BlueToothOperApi.BTStateCallback stateCallback;
    /**
     * The box whose link another channel (the ONU's) has taken, until it gives it back.
     */
    private static String lentMac;

    /**
     * @return true when Bluetooth was off and the user has been asked to switch it on, false when
     * it is on already
     */
    public static boolean turnOn(final Activity activity) throws IOException {
        if (adapter().isEnabled()) {
            return false;
        }
        // The request is posted to the activity's UI thread, so turnOn returns true before the
        // user has answered.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }
        });
        return true;
    }

    /**
     * Closes the link to the box and switches Bluetooth off.
     */
    public static void turnOff() {
        // disconnect returns at once when no box is connected, because connectedMac is then null.
        disconnect(connectedMac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    /**
     * Connects to the box on a background thread; the callback hears connecting, then connected
     * or disconnected, and disconnected again when the link breaks later.
     */
    public static void connect(final String mac, final BlueToothOperApi.BTStateCallback callback) {
        new Thread("box-connect") {
            @Override
            public void run() {
                open(mac, callback);
            }
        }.start();
    }

    private static synchronized void open(String mac, BlueToothOperApi.BTStateCallback callback) {
        stateCallback = callback;
        callback.onBlueToothConnecting();
        // An open link to the same box is kept (addresses compare ignoring case), and the callback
        // still hears connecting, then connected.
        if (socket != null && mac.equalsIgnoreCase(connectedMac) && socket.isConnected()) {
            callback.onBlueToothConnected();
            return;
        }
        // A link to another box, or a dead link, is torn down first, so the old streams are
        // detached before the new socket's streams are attached.
        destroySocketStream();
        BluetoothSocket newSocket = null;
        try {
            BluetoothAdapter adapter = adapter();
            // Discovery slows the connection down.
            adapter.cancelDiscovery();
            newSocket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            newSocket.connect();
            // A false result means the streams could not be obtained. Throwing sends it through
            // the same cleanup as a failed connect.
            if (!createSocketChannel(newSocket, new BlueToothOperApi.SocketStateSpy() {
                @Override
                public void onSoketException() {
                    linkLost();
                }
            })) {
                throw new IOException("no streams on the socket");
            }
            connectedMac = mac;
            Logger.info(TAG, "connected to " + mac);
            callback.onBlueToothConnected();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            Logger.warn(TAG, "connect " + mac + " failed: " + e);
            closeQuietly(newSocket);
            callback.onBlueToothDisconnected();
        }
    }

    private static synchronized void linkLost() {
        // The log runs before destroySocketStream, which nulls connectedMac.
        Logger.warn(TAG, "link to " + connectedMac + " lost");
        destroySocketStream();
        if (stateCallback != null) {
            stateCallback.onBlueToothDisconnected();
        }
    }

    /**
     * Closes the link when it goes to the given box.
     */
    public static synchronized void disconnect(String mac) {
        // Calls for another box, or made while nothing is connected, are ignored, so a stale
        // address cannot close the current link.
        if (socket == null || mac == null || !mac.equalsIgnoreCase(connectedMac)) {
            return;
        }
        destroySocketStream();
        if (stateCallback != null) {
            stateCallback.onBlueToothDisconnected();
        }
    }

    /**
     * The box serves one link at a time: another channel to the same box (the ONU's shell) takes
     * it over, so the link closes here (its callback hears it) until giveBack.
     */
    public static synchronized void lend(String mac) {
        // mac must not be null here. lentMac is set only when a link to that box existed, so
        // otherwise giveBack reconnects nothing.
        if (socket != null && mac.equalsIgnoreCase(connectedMac)) {
            disconnect(mac);
            lentMac = mac;
        }
    }

    /**
     * Connects again, with the last callback, to the box whose link was lent.
     */
    public static synchronized void giveBack() {
        // connect runs open on its own thread, which waits for this lock, so the reconnect starts
        // after giveBack returns. lentMac is cleared either way, so a second giveBack does
        // nothing.
        if (lentMac != null && stateCallback != null) {
            connect(lentMac, stateCallback);
        }
        lentMac = null;
    }

    /**
     * Makes the socket's streams the frame channel; the spy is told when reading fails.
     */
    public static synchronized boolean createSocketChannel(BluetoothSocket btSocket, BlueToothOperApi.SocketStateSpy spy) {
        try {
            SerialWriter.attach(btSocket.getInputStream(), btSocket.getOutputStream(), spy);
        } catch (IOException e) {
            Logger.warn(TAG, "socket streams: " + e);
            return false;
        }
        // The socket is recorded only once SerialWriter has accepted its streams.
        socket = btSocket;
        return true;
    }

    /**
     * Closes the frame channel and its socket.
     */
    public static synchronized void destroySocketStream() {
        // The channel is detached before the socket closes. Because closeQuietly swallows close
        // errors, socket and connectedMac are always nulled.
        SerialWriter.detach();
        closeQuietly(socket);
        socket = null;
        connectedMac = null;
    }

    private static BluetoothAdapter adapter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("no Bluetooth on this device");
        }
        return adapter;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            Logger.warn(TAG, "close socket: " + e);
        }
    }
}
