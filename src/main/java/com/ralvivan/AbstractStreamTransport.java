/*
 * Base class for byte-stream channels. Subclasses assign input and output and implement open and
 * isOpen. connect starts a reader thread that copies each chunk read from input into readQueue.
 * The thread stops when a read yields no data, when disconnect interrupts it, or when reading
 * fails. An unexpected failure closes both streams through recycleStreams and is passed to the
 * listeners as an exception event. Every listener event goes through a notify method that logs it
 * and ignores exceptions thrown by a listener. Several channel operations here only throw
 * UnsupportedOperationException.
 */
package com.ralvivan;

import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractStreamTransport implements BaseChannel {
    private static final String LOG_TAG = "mine";
    
    /**
     * The reader reads this field again before each chunk, so a stream assigned later is used on
     * the next read. If it is null, the reader fails with an IOException.
     */
    protected InputStream  input;
    protected OutputStream output;
    /**
     * Set only by connect. It is cleared by disconnect and by the reader itself when it ends, so a
     * later connect starts a fresh thread.
     */
    private   ReaderThread readerThread;
    private volatile boolean running = true;
    /**
     * Set when reading failed: the link is broken until the streams are opened again.
     */
    protected volatile boolean broken = false;
    
    /**
     * Unbounded, so put never waits for space; it throws only when the reader is interrupted.
     * Filled only by the reader thread and emptied by clearCache.
     */
    protected final LinkedBlockingQueue<byte[]>   readQueue = new LinkedBlockingQueue<>();
    /**
     * A set, so adding the same listener twice registers it once, and notifications follow the
     * HashSet's unspecified order.
     */
    private final   HashSet<ConnectionListener> listeners  = new HashSet<>();
    
    @Override
    public abstract boolean isOpen();
    
    @Override
    public abstract void open() throws IOException;
    
    @Override
    public byte[] readTimeout(long timeout) throws IOException, InterruptedException {
        throw new UnsupportedOperationException("不支持");
    }
    
    @Override
    public void disconnect() {
        DebugLog.info(LOG_TAG, "disconnect");
        // Clears the flag and interrupts the reader, which stops when its current read returns or
        // throws.
        running = false;
        // Reads the field once into a local, so the null check and interrupt act on the same
        // thread object.
        Thread thread = readerThread;
        if (thread != null) {
            thread.interrupt();
            readerThread = null;
        }
    }
    
    @Override
    public void connect() throws IOException {
        DebugLog.info(LOG_TAG, "connect");
        // A second connect while a reader exists starts nothing new, but it still sends
        // sessionOpened to the listeners again.
        if (readerThread == null) {
            readerThread = new ReaderThread();
            readerThread.start();
        }
        notifyOpened();
    }
    
    /**
     * The reader thread runs from connect on; there is nothing more to start here.
     */
    @Override
    public void startReading() {
    }

    @Override
    public void clearCache() {
        DebugLog.verbose(LOG_TAG, "clearCache");
        readQueue.clear();
    }
    
    @Override
    public void flush() {
        throw new UnsupportedOperationException("不支持");
    }
    
    /**
     * Each stream is closed separately, so a failure closing input still closes output. Both
     * fields are nulled either way, and broken ends false.
     */
    protected synchronized void recycleStreams() {
        DebugLog.info(LOG_TAG, "recycleStream");
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            DebugLog.debug(LOG_TAG, "recycleStream:inputStream", e);
        } finally {
            input = null;
        }
        
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            DebugLog.debug(LOG_TAG, "recycleStream:outputStream", e);
        } finally {
            output = null;
        }
        broken = false;
    }
    
    /**
     * Each listener is called in turn, and an exception from one is dropped so the rest are still
     * notified.
     */
    protected void notifyClosed() {
        DebugLog.debug(LOG_TAG, "sessionClosed: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.sessionClosed();
            } catch (Exception e) {
            }
        }
    }
    
    protected void notifyCreated() {
        DebugLog.debug(LOG_TAG, "sessionCreated: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.sessionCreated();
            } catch (Exception e) {
            }
        }
    }
    
    protected void notifyIdle() {
        DebugLog.debug(LOG_TAG, "sessionIdle: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.sessionIdle();
            } catch (Exception e) {
            }
        }
    }
    
    protected void notifyOpened() {
        DebugLog.debug(LOG_TAG, "sessionOpened: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.sessionOpened();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Logged at error level, unlike the other events; the exception itself reaches only the
     * listeners.
     */
    protected void notifyException(Exception e) {
        DebugLog.error(LOG_TAG, "exceptionCaught: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.exceptionCaught(e);
            } catch (Exception ex) {
            
            }
        }
    }
    
    protected void notifyMessageReceived(Object message) {
        DebugLog.verbose(LOG_TAG, "messageReceived: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.messageReceived(message);
            } catch (Exception e) {
            }
        }
    }
    
    protected void notifyMessageSent(Object message) {
        DebugLog.verbose(LOG_TAG, "messageSent: ");
        for (ConnectionListener listener : listeners) {
            try {
                listener.messageSent(message);
            } catch (Exception e) {
            }
        }
    }
    
    
    @Override
    public void write(byte[] buff) throws IOException {
        DebugLog.verbose(LOG_TAG, "write");
        // In this base class a write only empties readQueue, so chunks read before the write are
        // discarded; nothing is sent.
        clearCache();
    }
    
    
    @Override
    public void writeBytes(byte[] buff) throws IOException {
        // Only logs; unlike write, it leaves readQueue untouched.
        DebugLog.verbose(LOG_TAG, "write");
    }
    
    @Override
    public void readFrame(long timeout, FrameCallback listener) throws IOException {
        throw new UnsupportedOperationException("不支持");
    }
    
    @Override
    public final synchronized void addListener(ConnectionListener listener) {
        // add and remove are synchronized on the transport.
        listeners.add(listener);
        DebugLog.debug(LOG_TAG, getClass().getName() + "添加监听回调，当前有" + listeners.size() + "个回调");

    }
    
    @Override
    public final synchronized void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
        DebugLog.debug(LOG_TAG, getClass().getName() + "移除监听回调，当前有" + listeners.size() + "个回调");
    }
    
    public void writeBluetooth(byte[] buff) throws IOException {
        throw new UnsupportedOperationException("only for onu bluetooth transmit!");
    }
    
    public byte[] readBluetooth(long timeout) throws IOException {
        throw new UnsupportedOperationException("only for onu bluetooth transmit!");
    
    }
    
    
    private final class ReaderThread extends Thread {
        
        /**
         * 128 * 1024 = 131072 bytes, the most a single chunk can hold.
         */
        private final int bufferSize = 128 * 1024;
        /**
         * One buffer is reused for every read; readChunk hands back a trimmed copy instead of the
         * buffer itself.
         */
        private byte[] buffer        = new byte[bufferSize];
        
        ReaderThread() {
            // Resets both flags at construction, so a connect after disconnect or a failure reads
            // again.
            running = true;
            broken = false;
        }
        
        private byte[] readChunk(byte[] buffer) throws IOException {
            InputStream in = input;
            if (in == null) {
                throw new IOException("inputStream == null");
            }
            // For example, a read of 300 bytes returns a new 300-byte array. A result of -1 or 0
            // returns null, and run treats that as the end of reading.
            int n = in.read(buffer);
            if (n > 0) {
                return Arrays.copyOf(buffer, n);
            }
            return null;
        }
        
        public void run() {
            
            // The loop checks both the flag and the interrupt status, so either disconnect step
            // alone stops it before the next read.
            while (running && !isInterrupted()) {
                try {
                    final byte[] buff = readChunk(buffer);
                    if (buff != null) {
                        if (buff.length > 0)
                            readQueue.put(buff);
                    } else {
                        // 没有读到数据时结束读取
                        if (readerThread == this) {
                            // The field is cleared only if it still points at this thread, so a
                            // newer reader started by connect is not forgotten.
                            readerThread = null;
                        }
                        break;
                    }
                    
                } catch (IOException e) {
                    // If running is still true, the failure was not caused by disconnect: the
                    // streams are closed, the thread reference is dropped and listeners get the
                    // exception. If running is false, disconnect caused the exception, so it is
                    // only logged.
                    broken = true;
                    if (running) {
                        DebugLog.error(LOG_TAG, AbstractStreamTransport.this.getClass().getName() + "读数据时遇到了IO异常停止", e);
                        recycleStreams();
                        readerThread = null;
                        notifyException(e);
                    } else {
                        DebugLog.info(LOG_TAG, AbstractStreamTransport.this.getClass().getName() + "主动停止读取数据导致的异常");
                    }
                    running = false;
                    return;
                } catch (InterruptedException e) {
                    broken = true;
                    if (running) {
                        DebugLog.warn(LOG_TAG, AbstractStreamTransport.this.getClass().getName() + "读数据时遇到了终止异常停止");
                        recycleStreams();
                        readerThread = null;
                        notifyException(e);
                    } else {
                        DebugLog.info(LOG_TAG, AbstractStreamTransport.this.getClass().getName() + "主动停止读取数据导致的异常");
                    }
                    running = false;
                    return;
                }
            }
        }
    }
}
