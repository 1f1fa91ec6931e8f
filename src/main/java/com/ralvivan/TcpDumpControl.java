/*
 * One callback is shared by all instances through a static field. startDump stores it before
 * sending, and both the notify listener and a failed send report to whichever callback was stored
 * last. registerListener must have run, which init does, before answers can reach the callback.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's packet capture. The static side (GigaMTcpDumpApi) takes, at init, the capture of
 * the module initialised last (SuperModuleManager.getDumpController) and passes start and stop to
 * it. An instance is that capture over the box link: it sends StartTcpDump/StopTcpDump and hands
 * the module's state frames (byte 8 0x11 capturing or 0x22 stopped, byte 9 the stop reason) to
 * the callback of the last start; no answer in time gives 225.
 */
public class TcpDumpControl implements DumpController {
    private static final String TAG = "TcpDumpControl";
    /**
     * Passed to every SerialWriter.send as its wait limit.
     */
    private static final long ANSWER_TIMEOUT = 5000;
    /**
     * This is the byte at index 7 of each command's frame; it is matched against the command code
     * the listener receives to tell start and stop answers apart.
     */
    private static final int START = FlashLightCommand.StartTcpDump.toBytes()[7];
    private static final int STOP = FlashLightCommand.StopTcpDump.toBytes()[7];
    private static final int TIMEOUT = (byte) 0xE1;

    /**
     * Stays null until init runs, and also when SuperModuleManager gives no capture.
     */
    private static DumpController controller;
    /**
     * Only startDump writes this; the listener and send read it, so the answer to a stop goes to
     * the callback of the last start.
     */
    private static GigaMTcpDumpApi.TcpDumpCallBack callback;

    public static void init() {
        controller = SuperModuleManager.getDumpController();
        if (controller != null) {
            controller.registerListener();
        }
    }

    public static void start(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack callBack) {
        if (controller == null) {
            callBack.resultRve(225, 0, "模块未初始化");
            return;
        }
        controller.startDump(dumpType, callBack);
    }

    public static void stop() {
        if (controller != null) {
            controller.stopDump();
        }
    }

    @Override
    public void registerListener() {
        SerialWriter.setNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(int command, int length, int unused, Object frame) {
                // Read once, so the null check and the calls use the same callback even if a start
                // replaces it in between.
                GigaMTcpDumpApi.TcpDumpCallBack cb = callback;
                if (cb == null) {
                    return;
                }
                if (command == TIMEOUT) {
                    cb.resultRve(225, 0, "模块超时未返回");
                } else if ((command == START || command == STOP) && length >= 14) {
                    byte[] data = (byte[]) frame;
                    cb.resultRve(data[8], data[9], null);
                }
            }
        });
    }

    @Override
    public void startDump(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack callBack) {
        // Stored before sending, so that a failed send or the module's answer reaches this
        // callback.
        callback = callBack;
        try {
            send(FileOperationBase.paramFrame(FlashLightCommand.StartTcpDump, new JSONObject().put("dumpType", dumpType.name())));
        } catch (JSONException e) {
            // When the request cannot be built, nothing is sent and the callback is not called.
            Logger.error(TAG, "capture request: " + e);
        }
    }

    @Override
    public void stopDump() {
        // Sends the bare command frame with no parameters.
        send(FlashLightCommand.StopTcpDump.toBytes());
    }

    private static void send(byte[] frame) {
        try {
            SerialWriter.send(frame, ANSWER_TIMEOUT);
        } catch (IOException | TimeoutException e) {
            Logger.warn(TAG, "capture command not sent: " + e);
            // A send that fails before any start has no callback, so the failure is only logged.
            if (callback != null) {
                callback.resultRve(225, 0, e.getMessage());
            }
        }
    }
}
