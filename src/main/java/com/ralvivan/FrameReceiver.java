/*
 * Pulls byte chunks from a shared queue on a background thread, reassembles them into frames that
 * start with 0xDD and end with 0xEE 0xFF, and passes each frame that FrameUtil.isValidFrame
 * accepts to the listener. The constructor stores the listener, queue and message-type index in
 * static fields, so the single static worker reads whatever the latest instance set. start creates
 * and runs the worker once, pause and resume toggle the shared running flag, and stop interrupts
 * the worker and clears it. While paused the worker empties the queue every 100 ms, so data
 * arriving then is dropped.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.ByteUtils;

import java.util.concurrent.ArrayBlockingQueue;

public class FrameReceiver {


    private static NotifyListener listener;
    public static ArrayBlockingQueue<byte[]> dataQueue;
    public static boolean running=false;
    public static int msgTypeIndex;
    public static  String logTag="ProtocolsJointTool";


    /**
     * Overwrites the shared statics; msgTypeIndex indexes into each valid frame when notifying, so
     * it must lie inside every frame or that access throws.
     */
    public FrameReceiver(NotifyListener listener, ArrayBlockingQueue<byte[]> dataQueue , int msgTypeIndex) {
        super();
        FrameReceiver.listener = listener;
        FrameReceiver.dataQueue = dataQueue;
        FrameReceiver.msgTypeIndex=msgTypeIndex;
    }

    public  void pause(){
        running=false;
    }
    public void resume(){
        running=true;
    }

    /**
     * Does nothing while a worker already exists.
     */
    public void start() {
        if (worker == null) {
            worker = new ReceiveThread();
            // Set before the start, so the worker's first pass does not clear what just arrived.
            running=true;
            worker.start();
        }
    }

    /**
     * The interrupt ends the worker's loops at their next check or breaks its sleep; clearing
     * worker lets a later start create a fresh thread.
     */
    public void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
            running=false;
        }
    }

    private static ReceiveThread worker;

    public static class ReceiveThread extends Thread {
        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            // tailBuffer holds an incomplete frame, from its head onward, between queue polls.
            byte[] tailBuffer = new byte[0];
            byte head[] = {(byte) 0xDD};
            byte tail[] = {(byte) 0xEE, (byte) 0xFF};
            byte[] rawData;
            // The loop also ends once FrameUtil.active turns false.
            while (FrameUtil.active && !isInterrupted()) {
                if (running){
                    byte[] buf = null;
                    Log.i(logTag,"run flag-->"+FrameUtil.active);
                    // poll returns null at once when the queue is empty, which leads to the 100 ms
                    // sleep below.
                    buf = dataQueue.poll();
                    Log.i(logTag,"收到数据-->"+ByteUtils.toHexString(buf));
                    if (buf != null) {
                        //如果有尾巴，合并
                        if (tailBuffer.length != 0) rawData = FrameUtil.concat(tailBuffer, buf);
                        else rawData = buf;

                        //循环
                        while (FrameUtil.active && !isInterrupted()) {


                            // Each inner pass handles the first head in rawData, which shrinks
                            // until no complete frame is left.
                            final int idxHead = ByteUtils.indexOfBytes(rawData, head);
                            if (idxHead != -1) {


                                // The tail is searched from the start of rawData, not after the
                                // head, so a tail lying before the head is handled in the branch
                                // below.
                                final int idxTail = ByteUtils.indexOfBytes(rawData, tail);
                                //如果没有结尾,只有头,缓存尾巴,跳出循环.
                                if (idxTail == -1) {
                                    // Example: remainder 05 DD 02 has its head at 1 and no tail,
                                    // so DD 02 is kept and the next chunk EE FF is appended to
                                    // form DD 02 EE FF.
                                    tailBuffer = ByteUtils.copyRange(rawData, idxHead, rawData.length);
                                    break;
                                }

                                //找到头尾
                                else {
                                    final int idxHeadAndTail;
                                    //头尾
                                    if (idxTail > idxHead) {
                                        // The frame spans the head through both tail bytes: for DD
                                        // 01 EE FF 05 DD 02, head 0 and tail 2 give end index 4
                                        // and frame DD 01 EE FF.
                                        idxHeadAndTail = idxTail + tail.length;
                                        byte[] origin = ByteUtils.copyRange(rawData, idxHead, idxHeadAndTail);
                                        if (FrameUtil.isValidFrame(origin)) {

                                            // Passes the message-type byte, the frame length, a
                                            // constant 0 and the frame itself.
                                            listener.onNotify(origin[msgTypeIndex], origin.length, 0, origin);
                                            Logger.debug(logTag, "得到一个有效数据-->" + ByteUtils.toHexString(origin));
                                        } else {
                                            Logger.warn(logTag, "得到一个无效数据帧-->" + ByteUtils.toHexString(origin));

                                        }

                                        // The frame is dropped whether valid or not, leaving 05 DD
                                        // 02 in the example for the next pass.
                                        rawData = ByteUtils.copyRange(rawData, idxHeadAndTail, rawData.length);
                                        Log.v(logTag,"解析完第一帧后的数据-->" + ByteUtils.toHexString(rawData));
                                    }
                                    //尾 头
                                    else if (idxTail < idxHead) {
                                        // Bytes before the head, including the stray tail, are
                                        // discarded so the next pass finds the tail that follows
                                        // this head.
                                        rawData = ByteUtils.copyRange(rawData, idxHead, rawData.length);
                                    Log.v(logTag, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(rawData));
                                    }
                                    //头尾的标识相同
                                    else {
                                        // Reached only if both markers are found at the same
                                        // index, which the differing first bytes 0xDD and 0xEE
                                        // rule out.
                                        throw new RuntimeException("帧头尾的标识不能相同");
                                    }
                                }
                            }
                            //如果没有头,标记此包全无效,不缓存尾巴
                            else {
                                // With no head in rawData there is no frame start to keep, so the
                                // cache is emptied and the chunk is discarded.
                                tailBuffer = new byte[0];
                                break;
                            }
                        }
                    }
                    else {
                        try {
                            // Waits 100 ms before polling an empty queue again; an interrupt here
                            // ends the worker.
                            Thread.sleep(100);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }
                else {
                    try {
                        Thread.sleep(100);
                        // While paused, queued chunks are thrown away every 100 ms instead of
                        // being buffered.
                        dataQueue.clear();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }
}
