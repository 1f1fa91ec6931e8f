/*
 * Controls a device's power and check process through ReceiveThreadController. Outgoing commands
 * are PowerCommand frames. Incoming data goes through QingCheckNotifier into the QingCheckProtocol
 * transport, which calls QingCheckEventHandler.onResult; that method reports states to
 * resultCallback and re-arms or clears the controller's timeout. transport and resultCallback are
 * static, so the latest constructed manager and the latest powerOn callback serve all instances.
 * powerOn must come first because the handler calls resultCallback directly.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.QingCheckApi;
import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class QingCheckManager implements QingCheckControl {
    private static  String TAG = "QingCheckManager";

    private static Protocol transport;
    public static QingCheckApi.QingCheckResultCallback resultCallback;

    public QingCheckManager() {
        init();
    }
    /**
     * transport is static, so this replaces the one built by any earlier manager.
     */
    @Override
    public void init() {
        ReceiveThreadController.setNotifyListener(new QingCheckNotifier()) ;
        transport = new QingCheckProtocol(new QingCheckEventHandler());
    }
    @Override
    public boolean powerOn(QingCheckApi.QingCheckResultCallback callback) throws InterruptedException {
        // A null callback is rejected up front because every reply path reports through it.
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = callback;
        byte frame[] = PowerCommand.QingCheckPowerOn.toBytes();
        Logger.info(TAG, "清查上电-->" + ByteUtils.toHexString(frame));
        try {
            // Blocks for the reply for up to 1000. On timeout the callback receives the Timeout
            // state; an IOException gives it 162 (power-on failed) and returns false.
            ReceiveThreadController.sendAndWait(frame, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_FAIL, "清查上电失败");
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            ReceiveThreadController.clearTimeout();
            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "Timeout");
            ReceiveThreadController.clearTimeout();
        }
        // The real outcome reaches the caller through the callback.
        return true;
    }

    /**
     * Only sends the frame: true means the write raised no IOException, and the outcome arrives
     * later as a 0xB4 report with tag 0x20 or 0x21.
     */
    @Override
    public boolean powerOff() throws InterruptedException {
        byte frame[] = PowerCommand.QingCheckPowerOff.toBytes();
        Logger.info(TAG, "清查断电-->" + ByteUtils.toHexString(frame));
        boolean isSuccess = true;
        try {
            ReceiveThreadController.send(frame);
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;

    }

    /**
     * Same pattern: success or failure of the check arrives later as a 0xB2 report carrying a
     * Boolean.
     */
    @Override
    public boolean startCheck() throws InterruptedException {
        byte frame[] = PowerCommand.StartQingCheck.toBytes();
        Logger.info(TAG, "发出清查指令-->" + ByteUtils.toHexString(frame));
        boolean isSuccess = true;

        try {
            ReceiveThreadController.send(frame);
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }
    /**
     * Hands every raw notification to the shared static transport, which parses it and calls the
     * event handler.
     */
    private class QingCheckNotifier implements NotifyListener {
        @Override
        public void onNotify(int state, int arg1, int arg2, Object obj) {
            transport.onNotify(state, arg1,arg2,obj);
        }
    }

    private class QingCheckEventHandler extends ProtocolListener{

        @Override
        public void onResult(int i,int what,int arg1, Object obj) {
            // Cast to byte so that flags such as 0xB4 match the byte-valued case labels.
            switch ((byte) i){
                case (byte) 0xE1: //操作超时
                    resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "Timeout");
                    break;
                case (byte) 0xB4:  //设备上报状态
                    // obj must be a Byte here. Any tag other than the four below is ignored and
                    // leaves the timeout untouched.
                    byte tag = (Byte) obj;
                    switch (tag){
                        case 0x10:
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_SUCCESS, "清查上电成功");
                            // 10 * 60 * 1000 = 600,000, ten minutes in milliseconds.
                            ReceiveThreadController.setTimeout(10* 60 * 1000);
                            break;
                        case 0x20:
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_POWEROFF_SUCCESS, "清查断电成功");
                            break;
                        case 0x11:
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_FAIL, "清查上电失败");
                            break;
                        case 0x21:
                            ReceiveThreadController.clearTimeout();
                            resultCallback.onRevState(QingCheckApi.STATE_QINGCHECK_POWEROFF_FAULT, "清查断电失败");
                            break;
                    }
                    break;
                case (byte) 0xB8: //设备上报当前清查状态
                    // Each progress report restarts the ten-minute window, forwards the state and
                    // acknowledges with a reply frame; a failed reply is only printed.
                    ReceiveThreadController.clearTimeout();
                    ReceiveThreadController.setTimeout(10 * 60 * 1000);
                    Integer state = (Integer)obj;
                    resultCallback.onRevQingChececkState(state);
                    byte frame[] = PowerCommand.ReplyQingCheckSuc.toBytes();
                    try {
                        ReceiveThreadController.send(frame);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case (byte) 0xB2://开始清查指令
                    // Success replaces the timeout with 5 * 60 * 1000 = 300,000 ms, five minutes;
                    // failure reports 166 and keeps the current timeout.
                    boolean isSuccess = (Boolean)obj;
                    if(isSuccess){
                        ReceiveThreadController.clearTimeout();
                        ReceiveThreadController.setTimeout(5 * 60 * 1000);
                        resultCallback.onRevState(165,"清查测试成功");
                    }else {
                        resultCallback.onRevState(166,"清查测试失败");
                    }
                    break;
                default:

                    break;

            }

        }
    }
}
