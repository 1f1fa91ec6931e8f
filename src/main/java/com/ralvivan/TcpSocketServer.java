/*
 * Runs a TCP server for one client at a time and turns its byte stream into frames. AcceptThread
 * waits for a client, opens its streams and starts ReadThread, which copies each chunk of up to
 * 256 bytes into a static bounded queue. The static FrameParser thread polls that queue and cuts
 * out frames from a 0xDD head through a 0xEE 0xFF tail. It passes each frame that FrameUtil
 * accepts to the listener. The static flag marks a live connection and keeps the parser running.
 * When the client disconnects, only its streams close and accepting starts again; when the reader
 * is interrupted, stop shuts everything down. The queue, listener, parser, flag and receiveData
 * are static and shared by all instances.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpSocketServer implements DataSink {
    private final static String TAG = "TcpSocketServer";
    public final static int CODE_257 = 257;
    public final static int CODE_258 = 258;
    public final static int CODE_259 = 259;
    public final static int CODE_260 = 260;
    public final static int CODE_272 = 272;

    //接收的数据队列
    public static ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<>(50);
    /**
     * Static like the queue and parser, so the most recently constructed server's listener
     * receives every parsed frame.
     */
    private static NotifyListener listener;


    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    /**
     * Only one parser thread exists across instances; startParser creates one only while this is
     * null.
     */
    private static FrameParser parser;

    private OutputStream outputStream;
    private ServerSocket serverSocket;
    private Socket clientSocket;
    //连接状态
    public static boolean flag = false;

    private AcceptThread acceptThread;
    private InputStream inputStream;
    private ReadThread readThread;
    /**
     * Each read takes at most 256 bytes, so one frame may arrive split over several queue entries.
     */
    private byte[] readBuffer;

    /**
     * Gates the parser: while false it sleeps and empties the queue instead of parsing.
     */
    public static boolean receiveData;


    boolean started = true;

    /**
     * Binds the port at once, throwing IOException if it cannot, then returns while the accept
     * thread waits for a client.
     */
    public TcpSocketServer(NotifyListener listener, int port) throws IOException {
        TcpSocketServer.listener = listener;
        //实例化Socket
        serverSocket = new ServerSocket(port);
        //开启Accept线程
        acceptThread = new AcceptThread();
        acceptThread.start();

    }


    @Override
    public void send(Object message) {}

    @Override
    public boolean write(final byte[] data) {
        // Returns true once a send thread is started, not once the bytes are written, and write
        // errors are only logged. Each call starts its own thread, so separate calls are not
        // ordered. Empty data or no connection returns false.
        if (outputStream != null && serverSocket != null && data.length > 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (outputStream != null && serverSocket != null) {
                            if(data.length > 0) {
                                outputStream.write(data);
                                Logger.debug(TAG, "已发送数据：" + ByteUtils.toHexString(data));
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "数据发送失败" + e);
                    }
                }
            }.start();
            return true;
        } else {
            Logger.warn(TAG, "通道未建立，数据未发送：");
            return false;
        }
    }

    /**
     * Ends the connection and the server. The reader is interrupted, flag going false ends the
     * parser loop, and closing the server socket makes a pending accept fail, so no new client is
     * taken.
     */
    public void stop() throws IOException {

        //关闭Read线程
        if (null != this.readThread) {
            if(readThread.isAlive()) {
                this.readThread.interrupt();
            }
        }

        //重置连接状态
        flag = false;
        //释放IO
        closeStreams();
        //关闭socket
        if (null != serverSocket) {
            serverSocket.close();
            serverSocket = null;
        }
        //终止解析器
        this.stopParser();
    }

    public void closeStreams() throws IOException {
        if (null != this.inputStream) {
            this.inputStream.close();
            this.inputStream = null;
        }

        if (null != this.outputStream) {
            this.outputStream.close();
            this.outputStream = null;
        }

        if (null != this.clientSocket) {
            this.clientSocket.close();
            this.clientSocket = null;
        }
    }

    /**
     * 暂停解析接收队列中的数据
     */
    public void pauseReceiving() {
        // receiveData is static, so pausing affects the shared parser for every instance.
        this.receiveData = false;
    }

    /**
     * 恢复解析接收队列中的数据
     */
    public void resumeReceiving() {
        this.receiveData = true;
    }

    /**
     * 启动解析线程
     */
    public void startParser() {
        // Does nothing while a parser exists, so repeated calls never start a second thread.
        if (null == parser) {
            parser = new FrameParser();
            parser.start();
            receiveData = true;
        }
    }

    /**
     * 终止解析线程
     */
    public void stopParser() {
        if (null != parser) {
            parser.interrupt();
            parser = null;
            receiveData = false;
        }
    }

    /**
     * 等待客户端连接，连接后启动读取线程和解析线程
     */
    public class AcceptThread extends Thread {
        @Override
        public void run() {
            try {
                // Blocks until one client connects. This thread then ends, so another client is
                // accepted only after ReadThread sees this one leave and starts a new
                // AcceptThread.
                clientSocket = serverSocket.accept();
                Log.e(TAG, "客户端——" + clientSocket.getRemoteSocketAddress() + clientSocket.isConnected());
                inputStream = clientSocket.getInputStream();
                outputStream = clientSocket.getOutputStream();
                readBuffer = new byte[256];
                // A reader left from an earlier connection is interrupted before the new one
                // starts.
                if (readThread != null) {
                    readThread.interrupt();
                }
                readThread = null;
                readThread = new ReadThread();
                readThread.start();

                // Set before startParser because the parser loop runs only while flag is true; a
                // parser started with flag false would exit at once.
                flag = true;
                //start parser
                startParser();


            } catch (Exception e) {
                Log.e(TAG, "失败了" + e.getMessage().toString());
            }
        }
    }

    /**
     * 读取客户端数据放入接收队列；
     * 客户端断开后重新等待连接
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            int len;
            try {
                // Drops chunks left over from an earlier connection.
                receiveQueue.clear();
                Log.v(TAG, "进入收消息线程 ");
                while (true) {
                    len = inputStream.read(readBuffer);
                    // read blocks until data arrives or the stream ends, and interrupting the
                    // thread does not wake a blocking socket read. The interrupt check therefore
                    // takes effect only after a read returns, or when closed streams make read
                    // throw.
                    if (-1 == len || isInterrupted()) {
                        //read is end
                        flag = false;
                        break;
                    } else {
                        flag = true;
                    }
                    //派发数据
                    byte[] vaildBuffer = ByteUtils.copyRange(readBuffer, 0, len);

                    try {
                        // put blocks while 50 chunks are waiting, so reading from the socket
                        // pauses until the parser polls.
                        receiveQueue.put(vaildBuffer);
                    } catch (InterruptedException e) {
                        interrupt();
                        flag = false;
                        break;
                    }

                    Logger.debug(TAG, "收到的原始数据：" + ByteUtils.toHexString(vaildBuffer));

                    if (isInterrupted()) {
                        flag = false;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "read e1");
                e.printStackTrace();
                flag = false;
            }

            // An interrupted reader shuts everything down. Otherwise the client has left, so only
            // its streams are closed and a new AcceptThread waits for the next client.
            if (isInterrupted()) {  //主动关闭的
                try {
                    TcpSocketServer.this.stop();
                } catch (Exception e) {}
            } else {                //客户端断开连接
                try {
                    TcpSocketServer.this.closeStreams();
                } catch (Exception e) {}
                acceptThread = null;
                // Clearing the reference lets startParser create a fresh parser on the next
                // connection. The old thread is not interrupted here; its loop runs only while
                // flag is true.
                parser = null;
                acceptThread = new AcceptThread();
                acceptThread.start();
                Logger.warn(TAG, "客户端重连了——");
            }
        }
    }


    /**
     * 解析器：从接收队列中按帧头 0xDD、帧尾 0xEE 0xFF 拆分数据帧
     */
    public static class FrameParser extends Thread {
        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            // Holds the part of a chunk that began a frame but had no tail yet; it is joined in
            // front of the next chunk.
            byte[] remain = new byte[0];
            final byte[] head = new byte[]{(byte) 0xDD};
            final byte[] tail = new byte[]{(byte) 0xEE, (byte) 0xFF};
            int indexOfHead;
            int indexOfTail;
            Logger.debug(TAG, "run flag-->" + flag);
            while (flag && !isInterrupted()) {
                if(receiveData) {

                    Logger.debug(TAG, "run flag-->" + flag);
                    //出队
                    byte[] buffer = receiveQueue.poll();

                    Logger.debug(TAG, "收到数据-->" + ByteUtils.toHexString(buffer));
                    if (null != buffer) {
                        //判断remain是否有数据
                        if (remain.length != 0) {
                            buffer = FrameUtil.concat(remain, new byte[][]{buffer});
                        }
                        // Each pass either takes one complete frame or drops bytes before a head.
                        // The loop ends only by setting remain, either to the unfinished frame or
                        // to empty.
                        while (flag && !isInterrupted()) {
                            //头标记
                            indexOfHead = ByteUtils.indexOfBytes(buffer, head);
                            //有头 --> 尝试找尾
                            if (-1 != indexOfHead) {
                                indexOfTail = ByteUtils.indexOfBytes(buffer, tail);
                                //找到了尾
                                if (-1 != indexOfTail) {
                                    //尾在头的后面，一帧完整数据
                                    if (indexOfTail > indexOfHead) {
                                        // Trace: a head at 3 and a tail at 10 give a frame of
                                        // bytes 3 through 11, both tail bytes included. Scanning
                                        // then continues from byte 12, and bytes before the head
                                        // are dropped.
                                        byte[] frame = ByteUtils.copyRange(buffer, indexOfHead, indexOfTail + 2);
                                        // Frames that fail FrameUtil.isValidFrame are logged and
                                        // dropped, not passed to the listener.
                                        if (FrameUtil.isValidFrame(frame)) {
                                            //有效
                                            listener.onNotify(frame[7], frame.length, 0, frame);
                                            Logger.info(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(frame));
                                        } else {
                                            Logger.error(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
                                        }
                                        buffer = ByteUtils.copyRange(buffer, indexOfTail + 2,
                                                buffer.length);
                                        Logger.verbose(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(buffer));
                                    }
                                    //尾在头的前面，从头开始重新截取
                                    else if (indexOfTail < indexOfHead) {
                                        // A tail before the first head ends a frame whose start
                                        // was lost, so everything before the head is dropped and
                                        // the search repeats.
                                        buffer = ByteUtils.copyRange(buffer, indexOfHead,
                                                buffer.length);
                                        Logger.verbose(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(buffer));
                                    }
                                    //头尾重叠
                                    else if (indexOfTail == indexOfHead) {
                                        throw new RuntimeException("帧头尾的标识不能相同");
                                    }
                                }
                                //没有尾 --- 剩余数据是不完整的一帧，包括一帧都不是
                                else {
                                    // No tail yet: the bytes from the head onward are kept for the
                                    // next chunk.
                                    remain = ByteUtils.copyRange(buffer, indexOfHead,
                                            buffer.length);
                                    //跳出循环 -- 继续接收数据
                                    break;
                                }
                            }
                            //没有帧头，证明是垃圾数据，进行清空操作
                            else {
                                // No head anywhere: the whole buffer, including any joined remain,
                                // is discarded.
                                remain = new byte[0];
                                //跳出循环 -- 继续接收数据
                                break;
                            }
                        }
                    } else {
                        try {
                            // Empty queue: wait 100 ms before polling again; an interrupt during
                            // the wait ends the parser.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                else {
                    try {
                        // While paused, everything queued is thrown away after each 100 ms sleep,
                        // so data received during a pause is never parsed.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    //清空当前队列
                    receiveQueue.clear();
                }
            }
        }
    }


    @Override
    public void close() throws IOException {
        // Closing shuts the whole server down: reading, streams, socket and parser.
        this.stop();
    }

}
