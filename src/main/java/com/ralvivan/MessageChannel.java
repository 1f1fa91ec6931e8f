/*
 * Connects lazily: the first isConnected call powers the tester if asked to, opens the serial port
 * at 115200 and starts passing every received chunk to the handler as a message. send writes only
 * once that connection exists, and stop closes the port and releases the power. All three are
 * synchronized on the channel, so connecting, sending and stopping never overlap.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.support.util.CommandTransceiver.Transceiver;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

/**
 * 线分析仪的串口通道：线分析仪在主串口上（115200），收到的每段数据以 Bundle 的 "bufferdata"
 * 交给 handler。
 */
final class MessageChannel {
    private static final String TAG = "MessageChannel";
    private final Handler handler;
    private final boolean power;
    /**
     * Null until the first isConnected and again after stop; send and isConnected both test for
     * it.
     */
    private Transceiver transceiver;

    private MessageChannel(Handler handler, boolean power) {
        this.handler = handler;
        this.power = power;
    }

    /**
     * @param power true: the channel powers the cable tester while it is connected
     */
    static MessageChannel create(Handler handler, boolean power) {
        return new MessageChannel(handler, power);
    }

    /**
     * Connects on first use (powers the tester and opens the port); true while the link runs.
     */
    synchronized boolean isConnected() throws InterruptedException {
        if (transceiver == null) {
            if (power) {
                // Power is held before the port opens; stop drops it again.
                DeviceControl.getInstance().hold(DeviceControl.FunctionId.CableTester);
            }
            transceiver = Transceiver.create(DeviceControl.getInstance().getSerialPortPath(), 115200);
            transceiver.setDataListener(new Transceiver.DataListener() {
                @Override
                public void onData(byte[] data) {
                    // Each chunk goes out as its own message with a new Bundle, in the order it
                    // was received.
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("bufferdata", data);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
            try {
                transceiver.start();
            } catch (IOException e) {
                DebugLog.error(TAG, "open", e);
                // stop clears the transceiver and drops the power, so the next isConnected starts
                // again from scratch.
                stop();
                return false;
            }
        }
        // An existing transceiver is never restarted here; a link that has stopped reports false
        // until stop is called.
        return transceiver.isRunning();
    }

    /**
     * Sends on a connected channel; without a connection nothing is sent.
     */
    synchronized void send(byte[] msg) {
        if (transceiver == null) {
            // Does nothing when not connected, and the caller gets no error.
            return;
        }
        try {
            transceiver.send(msg);
        } catch (IOException e) {
            // A send failure is only logged; the caller is not told.
            DebugLog.error(TAG, "send", e);
        }
    }

    synchronized void stop() throws InterruptedException {
        if (transceiver != null) {
            transceiver.stop();
            transceiver = null;
        }
        if (power) {
            DeviceControl.getInstance().drop(DeviceControl.FunctionId.CableTester);
        }
    }
}
