/*
 * Splits a byte stream taken from a shared source queue into frames that run from a start flag
 * through an end flag, keeping only frames FrameUtil.isValidFrame accepts. Three loops share the
 * same splitting logic: collectFrames queues frames for readFrame, parseFramesAsync hands each
 * frame to a callback until stopped or timed out, and readUntilEnd decodes frames to text until
 * one of the given end strings appears. Each loop starts from partialFrame and writes the
 * unfinished tail back on exit, so a frame split across reads is not lost.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ProtocolUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Cuts byte chunks from the source queue into frames that begin with startFlag and end with
 * endFlag. Only frames passing FrameUtil.isValidFrame are delivered; the rest are logged and
 * dropped.
 */
class FrameParser {
    private static final String TAG = "FrameParser";
    /**
     * Each poll removes a chunk from this queue, so clearSource throws away bytes no loop has
     * scanned yet.
     */
    private final BlockingQueue<byte[]> source;
    /**
     * Frames found by collectFrames wait here; readFrame takes one per call, and any extra frames
     * stay queued for later reads until clearFrames.
     */
    private BlockingQueue<byte[]> pendingFrames = new LinkedBlockingQueue<>();
    /**
     * Incomplete frame, from its start flag onward, kept by each read for the next one.
     */
    private byte[] partialFrame = new byte[0];
    /**
     * Loop condition of collectFrames; stopParsing clears it from another thread and start sets it
     * back.
     */
    private volatile boolean parsing = true;
    /**
     * Loop condition of parseFramesAsync, cleared by stopAsync.
     */
    private volatile boolean running = true;

    FrameParser(BlockingQueue<byte[]> source) {
        this.source = ProtocolUtils.requireNonNull(source);
    }

    /**
     * Collects until at least one frame is queued, the timeout passes, or parsing is stopped, then
     * returns the oldest queued frame, or null if none. A timeout of zero or less means a single
     * poll of up to 100 ms.
     */
    byte[] readFrame(long timeout, byte[] startFlag, byte[] endFlag) throws InterruptedException {
        collectFrames(timeout, startFlag, endFlag, 1);
        // 取出这一帧
        return pendingFrames.poll();
    }

    /**
     * Drops frames that earlier collects queued but readFrame did not take.
     */
    void clearFrames() {
        pendingFrames.clear();
    }

    /**
     * Lets reads collect frames again after stopParsing.
     */
    public void start() {
        parsing = true;
    }

    public void stopParsing() {
        parsing = false;
    }

    public void stopAsync() {
        running = false;
    }
    private void parseFramesAsync(long timeout,byte[] startFlag,byte[] endFlag, BaseChannel.FrameCallback callback) throws InterruptedException {
        // Reset on entry, so a stopAsync made before this call does not end it; a stop only takes
        // effect once the loop is running.
        running = true;//重置标志
        // A negative timeout becomes zero, and here zero means no time limit: the loop then runs
        // until stopAsync.
        if (timeout < 0) {
            timeout = 0;
        }
        DebugLog.debug(TAG, "timeout-->" + timeout);
        long startTime = System.currentTimeMillis();
        // Holds an incomplete frame, from its start flag onward, between polls and between reads.
        byte[] currentDatas = partialFrame;
        while (running) {
            // 新接收到的数据
            byte[] newRevData = source.poll(100, TimeUnit.MILLISECONDS);
            if (newRevData != null) {
                byte[] totalData;
                // 将新旧数据合并
                if (currentDatas.length == 0) {
                    totalData = newRevData;
                } else {
                    totalData = FrameUtil.concat(currentDatas, new byte[][]{newRevData});
                }
                // Repeats until the buffer holds no complete frame. Example with start flag S and
                // end flag E: buffer "xxSaEyySb" delivers "SaE", leaves "yySb", then finds S but
                // no E and keeps "Sb" as currentDatas for the next chunk.
                while (true) {
                    // 解析出开始帧的标志
                    int startIdx = ByteUtils.indexOfBytes(totalData, startFlag);
                    if (startIdx != -1) {
                        // 解析出结束帧的标志
                        int endIdx = ByteUtils.indexOfBytes(totalData, endFlag);
                        // Both flags are searched from index 0 of the whole buffer, so an end flag
                        // of an earlier, cut-off frame can come before the start flag; that case
                        // is handled below.
                        if (endIdx == -1) {
                            // 若没有结束帧，则把剩余部分全部设置成currentDatas
                            currentDatas = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            break;
                        } else if (endIdx > startIdx) {
                            // 若有结束帧，并且是对的，则获取总数据包中的帧
                            byte[] responseData = ByteUtils.copyRange(totalData, startIdx, endIdx + endFlag.length);
                            // 校验数据帧
                            if (FrameUtil.isValidFrame(responseData)) {
                                // 回调给调用方
                                callback.onFrame(responseData);
                                // Each valid frame restarts the timer, so the timeout measures
                                // time since the last valid frame, not total run time.
                                startTime = System.currentTimeMillis();
                                DebugLog.debug(TAG,"得到一个有效数据-->" + ByteUtils.toHexString(responseData));
                            } else {
                                DebugLog.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(responseData));
                            }
                            // Cuts the consumed frame off; the enclosing loop then searches the
                            // rest, so several frames in one chunk are all handled.
                            totalData = ByteUtils.copyRange(totalData, endIdx + endFlag.length, totalData.length);
                            DebugLog.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(totalData));
                        } else if (endIdx < startIdx) {
                            // 结束标志在开始标志之前，丢弃上一帧残留的数据
                            totalData = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            // The end flag sat before the first start flag, so it belongs to a
                            // frame whose start was lost; cutting up to the start flag lets the
                            // next pass find the matching end.
                            DebugLog.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(totalData));
                            continue;
                        } else {
                            // Equal indexes mean both flags match at the same position, for
                            // example when they are the same bytes; this ends the call with an
                            // unchecked exception.
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    } else {
                        // 没有开始帧
                        currentDatas = new byte[0];
                        // With no start flag the whole buffer is discarded; only bytes from a
                        // found start flag carry over to the next chunk.
                        break;
                    }
                }
            }
            // 接收数据超时
            if (timeout != 0 && (System.currentTimeMillis() - startTime) >= timeout) {
                // Timing out reports a TimeoutException through onError and then leaves the loop,
                // so the callback sees either frames followed by this error or, after stopAsync,
                // no error at all.
                DebugLog.error(TAG, "timeout");
                callback.onError(new TimeoutException("parseFramesAsync Exception ---->wait time >" + timeout));
                break;
            }
        }
        // Saves the incomplete frame so the next read of any kind resumes from it.
        partialFrame = currentDatas;
    }
    /**
     * Runs the callback loop on the calling thread and logs an interrupt instead of throwing it,
     * so the caller always gets a normal return.
     */
    void parseFrame(long timeout,byte[] startFlag,byte[] endFlag, BaseChannel.FrameCallback callback){
        try {
            parseFramesAsync(timeout,startFlag,endFlag,callback);
        } catch (InterruptedException e) {
            Log.e(TAG, "parseFrame: ",e );
        }
    }
    /**
     * Same splitting as parseFramesAsync, but valid frames go into pendingFrames, and the loop
     * stops once limit frames are queued.
     */
    private void collectFrames(long timeout, byte[] startFlag, byte[] endFlag, int limit) throws InterruptedException {
        if (timeout < 0) {
            timeout = 0;
        }
        DebugLog.debug(TAG, "timeout-->" + timeout);
        // Unlike parseFramesAsync, the timer is never reset, so the timeout bounds the whole call.
        long startTime = System.currentTimeMillis();
        byte[] currentDatas = partialFrame;
        while (this.parsing) {
            // 新接收到的数据
            byte[] newRevData = this.source.poll(100, TimeUnit.MILLISECONDS);
            if (newRevData != null) {
                byte[] totalData;
                // 将新旧数据合并
                if (currentDatas.length == 0) {
                    totalData = newRevData;
                } else {
                    totalData = FrameUtil.concat(currentDatas, new byte[][]{newRevData});
                }
                while (true) {
                    // 解析出开始帧的标志
                    int startIdx = ByteUtils.indexOfBytes(totalData, startFlag);
                    if (startIdx != -1) {
                        // 解析出结束帧的标志
                        int endIdx = ByteUtils.indexOfBytes(totalData, endFlag);
                        if (endIdx == -1) {
                            // 若没有结束帧，则把剩余部分全部设置成currentDatas
                            currentDatas = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            break;
                        } else if (endIdx > startIdx) {
                            // 若有结束帧，并且是对的，则获取总数据包中的帧
                            byte[] responseData = ByteUtils.copyRange(totalData, startIdx, endIdx + endFlag.length);
                            // 校验数据帧
                            if (FrameUtil.isValidFrame(responseData)) {
                                // 放入帧队列
                                this.pendingFrames.put(responseData);
                                // put on this unbounded LinkedBlockingQueue does not wait for
                                // space.
                                DebugLog.debug(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(responseData));
                            } else {
                                DebugLog.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(responseData));
                            }
                            totalData = ByteUtils.copyRange(totalData, endIdx + endFlag.length, totalData.length);
                            DebugLog.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(totalData));
                            continue;
                        } else if (endIdx < startIdx) {
                            // 结束标志在开始标志之前，丢弃上一帧残留的数据
                            totalData = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            DebugLog.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(totalData));
                            continue;
                        } else {
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    } else {
                        // 没有开始帧
                        currentDatas = new byte[0];
                        break;
                    }
                }
            }
            // Zero ends the call after one poll. The count includes frames left from earlier
            // reads, so with one already queued and limit 1 the loop exits after its first poll.
            if (timeout == 0 || this.pendingFrames.size() >= limit) {
                break;
            }
            // 接收数据超时
            if ((System.currentTimeMillis() - startTime) >= timeout) {
                // Timing out only logs; readFrame then returns whatever is queued, possibly null.
                DebugLog.error(TAG, "timeout");
                break;
            }
        }
        partialFrame = currentDatas;
    }

    /**
     * Collects valid frames, decodes each with FrameDecoder.decode, and appends the text until the
     * combined text contains any of endFlag_str or the timeout passes, then returns the text
     * gathered so far. There is no zero-means-no-limit rule here: a timeout of zero stops after
     * one poll.
     */
    String readUntilEnd(long timeout, byte[] startFlag, byte[] endFlag, String... endFlag_str) {
        long startTime = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        byte[] currentDatas = partialFrame;
        while (true) {
            // 新接收到的数据
            byte[] newRevData;
            try {
                // Polls for up to 500 ms per round; an interrupt ends the loop and the text
                // collected so far is returned.
                newRevData = this.source.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e1) {
                break;
            }

            DebugLog.debug(TAG,"收到数据-->"+ByteUtils.toHexString(newRevData));

            if (newRevData != null) {
                byte[] totalData;
                // 将新旧数据合并
                if (currentDatas.length == 0) {
                    totalData = newRevData;
                } else {
                    totalData = FrameUtil.concat(currentDatas, new byte[][]{newRevData});
                }
                while (true) {
                    // 解析出开始帧的标志
                    int startIdx = ByteUtils.indexOfBytes(totalData, startFlag);
                    if (startIdx != -1) {
                        // 解析出结束帧的标志
                        int endIdx = ByteUtils.indexOfBytes(totalData, endFlag);
                        if (endIdx == -1) {
                            // 若没有结束帧，则把剩余部分全部设置成currentDatas
                            currentDatas = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            break;
                        } else if (endIdx > startIdx) {
                            // 若有结束帧，并且是对的，则获取总数据包中的帧
                            byte[] responseData = ByteUtils.copyRange(totalData, startIdx, endIdx + endFlag.length);
                            // 校验数据帧
                            if (FrameUtil.isValidFrame(responseData)) {
                                // 解码后拼接到结果中
                                String str = new String(FrameDecoder.decode(responseData));
                                DebugLog.debug(TAG,"得到一个有效数据-->" + str);
                                result.append(str);
                            } else {
                                DebugLog.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(responseData));
                            }
                            totalData = ByteUtils.copyRange(totalData, endIdx + endFlag.length, totalData.length);
                            DebugLog.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(totalData));
                        } else if (endIdx < startIdx) {
                            // 结束标志在开始标志之前，丢弃上一帧残留的数据
                            totalData = ByteUtils.copyRange(totalData, startIdx, totalData.length);
                            DebugLog.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(totalData));
                            continue;
                        } else {
                            throw new RuntimeException("帧头尾的标识不能相同");
                        }
                    } else {
                        // 没有开始帧
                        currentDatas = new byte[0];
                        break;
                    }
                }
            }
            // 接收到的数据组合在一起是否包含了endFlag_str中其中一个值
            String resultStr = result.toString();
            // The whole text gathered so far is checked each round, so an end string split across
            // two frames still matches. With no end strings given, the loop runs until the
            // timeout.
            boolean isFound = false;
            // 判断resultStr中是否包括任一end_byte_str
            for (String end_byte_str : endFlag_str) {
                if (resultStr.contains(end_byte_str)) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                break;
            }
            if ((System.currentTimeMillis() - startTime) >= timeout) {
                DebugLog.error(TAG, "在规定时间内没有找到结束标志");
                break;
            }

        }
        // As in the other loops, the unfinished frame carries over to the next read.
        partialFrame = currentDatas;
        return result.toString();
    }

    /**
     * Empties the shared queue without touching partialFrame or pendingFrames.
     */
    public void clearSource() {
        this.source.clear();
    }
}
