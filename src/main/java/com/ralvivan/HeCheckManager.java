/*
 * Runs a check session with a device through ReceiveThreadController. Commands built from
 * PowerCommand are sent, and replies come back through NotifyForwarder into a HeCheckProtocol,
 * whose HeCheckReplyHandler maps reply codes to callback states. notifier and resultCallback are
 * static, so every instance shares them, and each constructor rewires the receive listener. start
 * and the reply handler report through the callback stored by powerOn, so powerOn is called first.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.HeCheckApi;
import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class HeCheckManager implements HeCheckControl {
    private static String TAG = "HeCheckManager";
    /**
     * Replaced by each new instance together with the notify listener registration.
     */
    private static Protocol notifier;
    public static HeCheckApi.HeCheckResultCallback resultCallback;

    public HeCheckManager() {
        init();
    }


    @Override
    public void init() {
        ReceiveThreadController.setNotifyListener(new NotifyForwarder());
        notifier = new HeCheckProtocol(new HeCheckReplyHandler());
    }

    @Override
    public boolean powerOn(HeCheckApi.HeCheckResultCallback resultCallbacks) throws InterruptedException {
        if (resultCallbacks == null) {
            throw new IllegalArgumentException();
        }
        // Stored statically so the reply handler can report asynchronous results.
        resultCallback = resultCallbacks;
        byte[] senBuffPowerOn = PowerCommand.HeCheckPowerOn.toBytes();
        Logger.debug(TAG, "发出核查指令-->" + ByteUtils.toHexString(senBuffPowerOn));
        try {
            // A timeout reaches the callback as 225 "Timeout"; an IOException reaches it as 162
            // (power-on failed) and returns false.
            ReceiveThreadController.sendAndWait(senBuffPowerOn, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_POWERON_FAIL, "核查上电失败");
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            ReceiveThreadController.clearTimeout();
            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_TIMEOUT_EXIT, "Timeout");
        }
        // A timeout still returns true; only an IOException returns false.
        return true;
    }

    //发送核查断电指令
    @Override
    public boolean powerOff() throws InterruptedException {
        byte[] senBuffPowerCut = PowerCommand.HeCheckPowerOff.toBytes();
        Logger.debug(TAG, "核查断电-->" + ByteUtils.toHexString(senBuffPowerCut));
        try {
            // Sent without waiting; the outcome arrives later as state 32 or 33 through the reply
            // handler.
            ReceiveThreadController.send(senBuffPowerCut);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean start() throws InterruptedException {
        // Clears any pending timeout, such as the one set after power-on, before waiting up to
        // 300000 ms for the test.
        ReceiveThreadController.clearTimeout();
        byte[] senBuffCheckState = PowerCommand.StartHeCheck.toBytes();
        Logger.debug(TAG, "触发核查测试-->" + ByteUtils.toHexString(senBuffCheckState));
        try {
            ReceiveThreadController.sendAndWait(senBuffCheckState, 300000);
        } catch (Exception e) {
            e.printStackTrace();
            ReceiveThreadController.clearTimeout();
            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_TIMEOUT_EXIT, "Timeout");
            ReceiveThreadController.clearTimeout();
        }
        return true;
    }

    private class HeCheckReplyHandler extends ProtocolListener {
        @Override
        public void onResult(int cmd, int extra1, int extra2, Object obj) {
            // Reply codes are compared as signed bytes, so -75, -73, -74 and -31 stand for the
            // high byte values.
            switch ((byte) cmd) {
                case -75://核查响应
                    byte stateC = (Byte) obj;
                    // obj is a Byte state here; states other than 16, 17, 32 and 33 are ignored.
                    switch (stateC) {
                        case 16://核查上电成功
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_POWERON_SUCCESS, "核查上电成功");
                            // Replaces the cleared timeout with a new one of 120000000 after
                            // reporting success.
                            ReceiveThreadController.setTimeout(120000000);
                            break;
                        case 17://核查上电失败
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_POWERON_FAIL, "核查上电失败");
                            break;
                        case 32://核查断电成功
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_POWEROFF_SUCCESS, "核查断电成功");
                            break;
                        case 33://核查断电失败
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(HeCheckApi.STATE_HECHECK_POWEROFF_FAULT, "核查断电失败");
                            break;
                    }
                    break;
                case -73://获取核查结果
                    ReceiveThreadController.clearTimeout();
                    ReceiveThreadController.setTimeout(120000000);
                    // Forwards the result list, then acknowledges it with ReplyHeCheckSuc; a
                    // failed acknowledgement is only printed.
                    List OutPutfloatList = (List) obj;
                    resultCallback.onRevHeChececkState(OutPutfloatList);
                    byte[] senNormalCheckSucc = PowerCommand.ReplyHeCheckSuc.toBytes();
                    try {
                        ReceiveThreadController.send(senNormalCheckSucc);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case -31:
                    ReceiveThreadController.clearTimeout();
                    resultCallback.onRevState(HeCheckApi.STATE_HECHECK_TIMEOUT_EXIT, "Timeout");
                    break;
                case -74:
                    // Only a false flag is reported as a timeout; true is ignored.
                    if (!(Boolean) obj) {
                        ReceiveThreadController.clearTimeout();
                        resultCallback.onRevState(HeCheckApi.STATE_HECHECK_TIMEOUT_EXIT, "Timeout");
                    }
            }
        }
    }

    private class NotifyForwarder implements NotifyListener {
        @Override
        public void onNotify(int command, int extra1, int extra2, Object obj) {
            // Passes every notification unchanged to the shared protocol object.
            notifier.onNotify(command, extra1, extra2, obj);
        }

    }
}
