/*
 * Runs one static channel to the box. attach stores the streams and starts two threads: a reader
 * that copies incoming bytes into a queue of 50 chunks for FrameReceiver, and a single dispatch
 * thread that delivers frames and timeouts to the listener. All channel state is static and
 * guarded by lock; writeLock only keeps writes in order. Replies are matched to waiting callers
 * and to the pending command by the command byte 7 bytes after the 0xDD head. attach must run
 * before any send, and detach or a failed read tears everything down and wakes every waiter.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The frame channel to the box over the socket that BluetoothControl hands over. Frames are
 * written from the caller's thread; a reader thread feeds what arrives to FrameReceiver, which cuts
 * it into frames. The box answers a frame with a frame of the same command byte. Every frame that
 * arrives goes to the notify listener (on one dispatch thread) as onNotify(command, length, 0,
 * frame), also when a caller waits for it as a reply.
 * <p>
 * A command sent with {@link #send(byte[], long)} is pending until its answer arrives; until then
 * a watchdog runs, and when it runs out the listener gets command 0xE1 (timeout). clearTimeout ends
 * the watchdog and the pending command; setTimeout starts a watchdog for a report the box sends by
 * itself.
 */
public class SerialWriter {
    private static final String TAG = "SerialWriter";
    /**
     * Command byte of the timeout notification, as a frame's command arrives (sign-extended).
     */
    private static final int TIMEOUT = (byte) 0xE1;
    /**
     * pendingCommand holds this while no send(frame, timeoutMillis) is waiting for its answer.
     */
    private static final int NONE = -1;

    /**
     * Guards every static field below except notifyListener. It is also the monitor that waiting
     * senders sleep on, and that arrivals, timeouts and detach notify.
     */
    private static final Object lock = new Object();
    /**
     * Held only around the write itself, so two frames never interleave on the stream and a slow
     * write never holds up frame handling under lock.
     */
    private static final Object writeLock = new Object();
    /**
     * sendAndReceive callers that are waiting now; an arriving frame is given to each entry that
     * has its command byte and no reply yet.
     */
    private static final List<Exchange> exchanges = new ArrayList<>();

    private static InputStream input;
    private static OutputStream output;
    private static Thread readThread;
    private static FrameReceiver receiver;
    private static ScheduledExecutorService dispatcher;
    private static ScheduledFuture<?> watchdog;
    /**
     * Counts the watchdogs started, so a watchdog that was replaced or cleared while it was
     * already running does nothing.
     */
    private static int watchdogCount;
    private static int pendingCommand = NONE;
    /**
     * Volatile because dispatch reads it on the dispatch thread without taking lock.
     */
    private static volatile NotifyListener notifyListener;

    /**
     * A caller waiting for the answer to its command.
     */
    private static class Exchange {
        final int command;
        byte[] reply;

        Exchange(int command) {
            this.command = command;
        }
    }

    /**
     * Takes the socket's streams as the channel, replacing an earlier one. The spy is told when
     * reading fails while the channel is open.
     */
    public static void attach(InputStream in, OutputStream out, final BlueToothOperApi.SocketStateSpy spy) {
        // Closes any earlier channel first, so its reader and dispatcher are stopped before the
        // fields are reused.
        detach();
        // Bounded: when 50 chunks are waiting for FrameReceiver, put blocks the reader, which then
        // stops reading from the socket.
        final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(50);
        synchronized (lock) {
            input = in;
            output = out;
            dispatcher = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, "box-link-dispatch");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            FrameUtil.active = true;
            // Every frame FrameReceiver cuts out goes to received, which matches it to waiters
            // before it is dispatched.
            receiver = new FrameReceiver(new NotifyListener() {
                @Override
                public void onNotify(int command, int length, int unused, Object frame) {
                    received((byte[]) frame);
                }
            }, queue, 7);
            receiver.start();
            final InputStream source = in;
            readThread = new Thread("box-link-reader") {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    try {
                        int count;
                        while ((count = source.read(buffer)) >= 0) {
                            // Copies only the count bytes just read, because buffer is reused by
                            // the next read.
                            queue.put(Arrays.copyOf(buffer, count));
                        }
                        Logger.warn(TAG, "link closed by the box");
                    } catch (IOException e) {
                        Logger.warn(TAG, "link read failed: " + e);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // closeIfCurrent(this) is false when detach or a newer attach has already
                    // replaced this reader, so the spy hears only about a loss nobody asked for.
                    if (closeIfCurrent(this) && spy != null) {
                        spy.onSoketException();
                    }
                }
            };
            readThread.setDaemon(true);
            readThread.start();
        }
    }

    /**
     * Closes the channel's streams and stops its threads; waiting callers get an IOException.
     */
    public static void detach() {
        closeIfCurrent(null);
    }

    /**
     * Closes the channel when the reader given is still its reader (null: whichever is open).
     */
    private static boolean closeIfCurrent(Thread reader) {
        InputStream in;
        OutputStream out;
        synchronized (lock) {
            // Either nothing is attached, or an older reader is reporting after a newer attach; in
            // both cases the channel is left alone.
            if (readThread == null || (reader != null && reader != readThread)) {
                return false;
            }
            if (reader == null) {
                // Only an outside close interrupts the reader; a reader closing itself is already
                // ending.
                readThread.interrupt();
            }
            readThread = null;
            receiver.stop();
            receiver = null;
            cancelWatchdog();
            // Ends the pending command so senders waiting in send(frame, timeoutMillis) move on;
            // their write then fails because output is null.
            pendingCommand = NONE;
            dispatcher.shutdown();
            dispatcher = null;
            in = input;
            out = output;
            input = null;
            output = null;
            // Wakes sendAndReceive callers, which then see output null and throw IOException.
            lock.notifyAll();
        }
        // The streams are closed after lock is released, so a close that blocks never stalls other
        // threads; closing also ends a reader still blocked in read.
        try {
            in.close();
        } catch (IOException e) {
            Logger.warn(TAG, "close input: " + e);
        }
        try {
            out.close();
        } catch (IOException e) {
            Logger.warn(TAG, "close output: " + e);
        }
        return true;
    }

    public static void setNotifyListener(NotifyListener listener) {
        notifyListener = listener;
    }

    /**
     * Writes the frame without waiting.
     */
    public static void send(byte[] frame) throws IOException {
        synchronized (writeLock) {
            // Read once into a local so the null check and the write use the same stream even if
            // detach runs in between.
            OutputStream out = output;
            if (out == null) {
                throw new IOException("box not connected");
            }
            out.write(frame);
            out.flush();
        }
        Logger.debug(TAG, "send-->" + ByteUtils.toHexString(frame));
    }

    /**
     * Waits up to timeoutMillis for the pending command to end, then writes the frame as the new
     * pending command with a watchdog of timeoutMillis.
     *
     * @throws TimeoutException if the earlier command is still pending
     */
    public static void send(byte[] frame, long timeoutMillis) throws IOException, TimeoutException {
        int command = commandOf(frame);
        synchronized (lock) {
            // The deadline covers only the wait for the earlier command. The new watchdog gets a
            // fresh timeoutMillis: with 3000 ms, a 1000 ms wait still leaves the watchdog 3000 ms.
            long deadline = System.currentTimeMillis() + timeoutMillis;
            while (pendingCommand != NONE) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException("box still busy with command " + pendingCommand);
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interrupt as an IOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            // Set before the write, so an answer that arrives right after the write already finds
            // its command pending.
            pendingCommand = command;
            armWatchdog(timeoutMillis);
        }
        try {
            send(frame);
        } catch (IOException e) {
            // A failed write will get no answer, so the pending command and its watchdog end here.
            clearTimeout();
            throw e;
        }
    }

    /**
     * Writes the frame and returns the box's answer (the next frame with the same command byte).
     *
     * @throws SocketTimeoutException if no answer came within timeoutMillis
     */
    public static byte[] sendAndReceive(byte[] frame, long timeoutMillis) throws IOException, InterruptedException {
        Exchange exchange = new Exchange(commandOf(frame));
        synchronized (lock) {
            // Registered before sending, so an answer that arrives before this thread starts
            // waiting is still kept.
            exchanges.add(exchange);
        }
        try {
            send(frame);
            synchronized (lock) {
                long deadline = System.currentTimeMillis() + timeoutMillis;
                while (exchange.reply == null) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new SocketTimeoutException("no answer from the box in " + timeoutMillis + " ms");
                    }
                    // detach sets output to null; checking on each wakeup ends the wait as soon as
                    // the channel is gone.
                    if (output == null) {
                        throw new IOException("box disconnected");
                    }
                    lock.wait(left);
                }
                return exchange.reply;
            }
        } finally {
            synchronized (lock) {
                // Always removed, so an exchange that timed out never takes a later answer.
                exchanges.remove(exchange);
            }
        }
    }

    /**
     * Writes the frame and waits up to timeoutMillis for the answer, which reaches the notify
     * listener.
     */
    public static void sendAndWait(byte[] frame, long timeoutMillis) throws IOException, TimeoutException, InterruptedException {
        try {
            sendAndReceive(frame, timeoutMillis);
        } catch (SocketTimeoutException e) {
            // Keeps the message but turns the timeout into a TimeoutException. The reply itself is
            // dropped, because the listener gets the same frame.
            throw new TimeoutException(e.getMessage());
        }
    }

    /**
     * Writes the frame and waits up to the given seconds for the answer.
     */
    public static void sendWithTimeout(byte[] frame, int timeoutSeconds) throws IOException, InterruptedException {
        // Widened to long before multiplying, so a large count of seconds does not overflow int; 5
        // becomes 5000 ms.
        sendAndReceive(frame, timeoutSeconds * 1000L);
    }

    /**
     * Starts a watchdog: unless cleared within timeoutMillis, the listener gets a timeout (0xE1).
     */
    public static void setTimeout(long timeoutMillis) {
        synchronized (lock) {
            // Sets no pending command, so an arriving frame does not end this watchdog; only
            // clearTimeout, detach or a new arm does. Arming also replaces the watchdog of a
            // command that is still pending.
            armWatchdog(timeoutMillis);
        }
    }

    /**
     * Stops the watchdog and ends the pending command.
     */
    public static void clearTimeout() {
        synchronized (lock) {
            cancelWatchdog();
            pendingCommand = NONE;
            // Wakes senders waiting in send(frame, timeoutMillis) so the next command can go out.
            lock.notifyAll();
        }
    }

    /**
     * The command byte of a frame (bytes before the head are skipped).
     */
    private static int commandOf(byte[] frame) {
        // Bytes before the first 0xDD are skipped and the command sits 7 bytes after the head.
        // With the head at 2, the frame needs at least 10 bytes and the result is frame[9].
        int head = ByteUtils.indexOfBytes(frame, new byte[]{(byte) 0xDD});
        if (head < 0 || frame.length <= head + 7) {
            throw new IllegalArgumentException("not a frame: " + ByteUtils.toHexString(frame));
        }
        return frame[head + 7];
    }

    private static void received(final byte[] frame) {
        // Unlike commandOf, this reads index 7 with no head search.
        final int command = frame[7];
        synchronized (lock) {
            for (Exchange exchange : exchanges) {
                // Every waiting exchange with this command gets the same frame; an exchange that
                // already has a reply keeps its first one.
                if (exchange.command == command && exchange.reply == null) {
                    exchange.reply = frame;
                }
            }
            if (pendingCommand == command) {
                cancelWatchdog();
                pendingCommand = NONE;
            }
            lock.notifyAll();
            // Null once detached, so frames received after that are not dispatched. Frames are
            // queued under lock, so the single dispatch thread delivers them in arrival order.
            if (dispatcher != null) {
                dispatcher.execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(command, frame.length, frame);
                    }
                });
            }
        }
    }

    private static void dispatch(int command, int length, byte[] frame) {
        NotifyListener listener = notifyListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onNotify(command, length, 0, frame);
        } catch (RuntimeException e) {
            // Logged instead of thrown, so a failing listener does not escape into the dispatcher
            // or into the watchdog's run.
            Logger.e(TAG, "listener failed on command " + command, e);
        }
    }

    /**
     * Called with lock held.
     */
    private static void armWatchdog(long timeoutMillis) {
        cancelWatchdog();
        // Without a dispatcher no watchdog starts; send(frame, timeoutMillis) then fails in its
        // write and clears the pending command.
        if (dispatcher == null) {
            return;
        }
        // For example, count 4 is captured here. A clear or a new arm raises the count to 5, so
        // this run, even one already started, sees 5 ≠ 4 and returns without reporting a timeout.
        final int number = watchdogCount;
        watchdog = dispatcher.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (number != watchdogCount) {
                        return;
                    }
                    watchdogCount++;
                    watchdog = null;
                    pendingCommand = NONE;
                    lock.notifyAll();
                }
                Logger.warn(TAG, "no answer in time");
                // Dispatched outside lock with length 0 and a null frame, so listeners must accept
                // a null frame for this command.
                dispatch(TIMEOUT, 0, null);
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Called with lock held.
     */
    private static void cancelWatchdog() {
        watchdogCount++;
        if (watchdog != null) {
            // cancel(false) lets a run that has already started go on; the count raised above
            // makes that run return.
            watchdog.cancel(false);
            watchdog = null;
        }
    }
}
