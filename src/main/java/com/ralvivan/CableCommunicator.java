/*
 * Sends raw byte frames to a cable-analysis device through a MessageChannel and turns its replies
 * into callbacks. The constructor starts a background HandlerThread, builds a ReplyHandler on its
 * looper and passes that handler to MessageChannel.create, so replies arrive as Messages on that
 * thread. ReplyHandler reads the reply bytes from the Message bundle, picks a case from the first
 * byte and calls ICableCallback with a reply code and two arguments. send, sendPing,
 * checkConnected and stop all act on the one channel made in the constructor.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralvivan.support.openapi.StCableCheck;
import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.DebugLog;

//线分析仪通讯控制类
public class CableCommunicator {

    /**
     * Log tag used for the send and receive traces and for the handler's decode logs.
     */
    public String tag = "Analys";
    /**
     * Fixed 12-byte frame sent by sendPing; the handler drops any reply whose first byte is 0xAA.
     */
    private byte[] pingCommand = new byte[]{(byte) 0xAA, (byte) 0xDD, (byte) 0xDC, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xBB};

    public ReplyHandler handler;
    public MessageChannel messageChannel;
    public StCableCheck.ICableComm callback;

    public CableCommunicator(StCableCheck.ICableComm iCableComm) {
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        // start must come before getLooper, because getLooper returns null for a thread that is
        // not yet alive.
        handlerThread.start();
        handler = new ReplyHandler(handlerThread.getLooper());
        messageChannel = MessageChannel.create(handler, true);
        callback = iCableComm;
    }

    public void send(byte[] msg) {
        messageChannel.send(msg);
        Log.v(tag, "Send->" + ByteUtils.toHexString(msg));
    }

    /**
     * An interruption while asking the channel is printed and reported as not connected.
     */
    public boolean checkConnected() {
        try {
            return messageChannel.isConnected();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void sendPing() {
        send(pingCommand);
    }

    /**
     * An interruption while stopping is printed and swallowed, so callers cannot tell it from a
     * clean stop.
     */
    public void stop() {
        try {
            messageChannel.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on handler_thread's looper, so every ICableCallback call made here happens on that
     * background thread, not on the caller's thread.
     */
    class ReplyHandler extends Handler {
        ReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("MyHandler", "handleMessage......");
            Bundle bundle = msg.getData();
            // A missing key gives null and an empty array has no index 0, so either throws at the
            // next reads.
            byte[] recv = bundle.getByteArray("bufferdata");
            Log.v(tag, "Received->" + ByteUtils.toHexString(recv));
            // Masking turns the signed byte into 0..255, so a byte 0xDC becomes 220 and matches
            // its case label instead of being -36.
            int first = recv[0] & 0xff;
            DebugLog.e(tag, "返回数据种类" + first);
            byte temp, count;
            // Stays -1 whenever the sub-type byte matches no case below.
            int arg1 = -1;
            switch (first) {
                case 0xDC:
                    //控制灯
                    temp = recv[2];
                    count = recv[1];
                    // Third-byte values 1 to 8 pass straight through as arg1, and any other value
                    // leaves -1; count keeps its signed value, so 0x90 arrives as -112.
                    switch (temp) {
                        case 0x01:
                            arg1 = 0x01;
                            break;
                        case 0x02:
                            arg1 = 0x02;
                            break;
                        case 0x03:
                            arg1 = 0x03;
                            break;
                        case 0x04:
                            arg1 = 0x04;
                            break;
                        case 0x05:
                            arg1 = 0x05;
                            break;
                        case 0x06:
                            arg1 = 0x06;
                            break;
                        case 0x07:
                            arg1 = 0x07;
                            break;
                        case 0x08:
                            arg1 = 0x08;
                            break;
                    }
                    // This reply kind is reported to the callback under code 0xAC.
                    callback.ICableCallback(0xAC, arg1, count, null);
                    Log.v(tag, "控制灯" + 0xAC + " arg1＝" + arg1 + " arg2＝" + count);
                    break;
                case 0x55:
                    //功能识别
                    temp = recv[2];
                    // The byte is masked before comparing, since 0xDC, 0xDE and 0xEE are all above
                    // 127 and a raw signed byte would never equal them.
                    if ((temp & 0xff) == 0xDC) {
                        arg1 = 0xDC;
                    } else if ((temp & 0xff) == 0xDE) {
                        arg1 = 0xDE;
                    } else if ((temp & 0xff) == 0xEE) {
                        arg1 = 0xEE;
                    }
                    count = -1;//无效
                    // Reported under code 0xAB with arg2 fixed at -1.
                    callback.ICableCallback(0xAB, arg1, count, null);
                    DebugLog.e(tag, "功能识别返回" + 0xAB + " arg1" + arg1 + " arg2" + count);
                    break;
                // Ping replies and unknown first bytes produce no callback.
                case 0xAA://ping包不用处理
                    break;
                default:
                    break;
            }
        }
    }
}
