/*
 * Runs request-and-answer calls over a named local socket between one Server and its Clients. Both
 * sides cut incoming bytes into frames with Frames.add. The server hands each request to its
 * Callback and sends back an ANSWER frame, or a FAILURE frame when the callback throws. A Client
 * has at most one call in flight: call is synchronized and waits on a one-slot queue that its
 * frame reader fills. A server must be started after create, and a client connected before call.
 */
package com.ralvivan;

import android.os.RemoteException;

import com.ralvivan.support.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 本地进程调用：客户端经名为 name 的本地 socket（{@link LocalSocketSupport}）按方法号调用服务端，
 * 服务端回答字节数据。帧：类型（1 请求，2 回答，3 服务端出错），方法号（4 字节），数据长度（4 字节，
 * -1 表示 null），数据。
 */
final class Lpc {
    private static final String TAG = "Lpc";
    /**
     * Frame type codes, written as each frame's first byte; a client accepts only an ANSWER
     * carrying the method it asked for.
     */
    private static final int REQUEST = 1;
    private static final int ANSWER = 2;
    private static final int FAILURE = 3;

    private Lpc() {
    }

    /**
     * Builds a 9-byte header (type byte, method int, length int, big-endian as ByteBuffer
     * defaults) followed by the data. Null data is written as length -1 with no body; for example,
     * 3 bytes of data give a 12-byte frame.
     */
    private static byte[] frame(int type, int method, byte[] data) {
        ByteBuffer frame = ByteBuffer.allocate(9 + (data == null ? 0 : data.length));
        frame.put((byte) type).putInt(method).putInt(data == null ? -1 : data.length);
        if (data != null) {
            frame.put(data);
        }
        return frame.array();
    }

    /**
     * Frames arriving in pieces on one connection.
     */
    private abstract static class Frames {
        /**
         * Holds the bytes of a frame that is not yet complete between calls to add.
         */
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        /**
         * Appends the new bytes, decodes as many whole frames as the buffer holds, calls onFrame
         * for each in arrival order, and keeps the rest for the next call. Because it is
         * synchronized, the pieces of one connection are decoded strictly in order.
         */
        final synchronized void add(byte[] bytes) {
            buffer.write(bytes, 0, bytes.length);
            ByteBuffer data = ByteBuffer.wrap(buffer.toByteArray());
            // Nine bytes are the header; with fewer, not even the length can be read.
            while (data.remaining() >= 9) {
                data.mark();
                int type = data.get();
                int method = data.getInt();
                int length = data.getInt();
                // An incomplete body rewinds to the start of the header, so the whole frame is
                // tried again once more bytes arrive. Taking max with 0 lets a length of -1 (null
                // data) through with no body.
                if (data.remaining() < Math.max(length, 0)) {
                    data.reset();
                    break;
                }
                byte[] content = null;
                if (length >= 0) {
                    content = new byte[length];
                    data.get(content);
                }
                // onFrame runs while the lock is held, so on the server the callback and the reply
                // send happen inside add.
                onFrame(type, method, content);
            }
            // The unread remainder becomes the whole buffer, so decoded frames are dropped and
            // only bytes not yet decoded are kept.
            byte[] rest = new byte[data.remaining()];
            data.get(rest);
            buffer.reset();
            buffer.write(rest, 0, rest.length);
        }

        abstract void onFrame(int type, int method, byte[] data);
    }

    /**
     * Serves calls on the named socket. Each connected client gets its own seat number and its own
     * Frames, so bytes from different clients are never mixed.
     */
    static final class Server {
        interface Callback {
            void onClientLeaving(int seat);

            void onNewClientAccepted(int seat);

            /**
             * The answer to a client's call (null allowed).
             */
            byte[] onRequest(int seat, int method, byte[] paras);
        }

        private final String name;
        private final LocalSocketSupport.LocalServer server;
        /**
         * Maps each seat number to that client's frame decoder; guarded by locking the map itself.
         */
        private final Map<Integer, Frames> seats = new HashMap<Integer, Frames>();
        private boolean started;

        private Server(String name, final Callback callback) {
            this.name = name;
            server = new LocalSocketSupport.LocalServer(name, 10, new LocalSocketSupport.LocalServer.LocalServerListener() {
                @Override
                public void onClientConnected(final int seat) {
                    synchronized (seats) {
                        // The decoder is registered before the callback is told about the client.
                        // Data for a seat with no decoder is dropped in onDataReceived.
                        seats.put(seat, new Frames() {
                            @Override
                            void onFrame(int type, int method, byte[] data) {
                                byte[] answer;
                                try {
                                    // The answer carries the request's method number so the client
                                    // can match it; a null answer becomes a frame with length -1.
                                    answer = frame(ANSWER, method, callback.onRequest(seat, method, data));
                                } catch (RuntimeException e) {
                                    DebugLog.error(TAG, "request " + method, e);
                                    answer = frame(FAILURE, method, null);
                                }
                                try {
                                    server.send3(seat, answer);
                                } catch (IOException | IllegalStateException e) {
                                    DebugLog.error(TAG, "answer " + method, e);
                                }
                            }
                        });
                    }
                    callback.onNewClientAccepted(seat);
                }

                @Override
                public void onDataReceived(int seat, byte[] data) {
                    Frames frames;
                    synchronized (seats) {
                        // Only the lookup holds the map lock; add runs outside it, so decoding for
                        // one seat does not block connects or removals on other seats.
                        frames = seats.get(seat);
                    }
                    if (frames != null) {
                        frames.add(data);
                    }
                }

                @Override
                public void onError(Exception e) {
                    DebugLog.error(TAG, Server.this.name, e);
                }

                @Override
                public void onClientDisconnected(int seat) {
                    synchronized (seats) {
                        // Removing the seat also drops any partial frame still buffered for it.
                        seats.remove(seat);
                    }
                    callback.onClientLeaving(seat);
                }
            });
        }

        static Server create(String name, Callback callback) {
            return new Server(name, callback);
        }

        synchronized boolean isStarted() {
            return started;
        }

        /**
         * True while it can start: not started, and no other server serves the name.
         */
        synchronized boolean isReady() {
            // A started server returns false without probing. Otherwise a throwaway client with
            // empty listeners checks whether the name is already served.
            return !started && !LocalSocketSupport.LocalClient.create(name, new LocalSocketSupport.LocalClient.ClientListener() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onData(byte[] data) {
                }
            }).isAvailable();
        }

        /**
         * started is set only after server.start returns, so if start throws, the server stays not
         * started.
         */
        synchronized void start() throws IOException {
            server.start();
            started = true;
        }

        synchronized void stop() {
            server.stop();
            started = false;
        }
    }

    /**
     * Calls one server: each call sends one REQUEST frame and takes the next frame the decoder
     * delivers as its answer.
     */
    static final class Client {
        interface Callback {
            void onDisconnected();

            /**
             * The answer to a call from the server.
             */
            byte[] onRequest(int method, byte[] paras);
        }

        private final LocalSocketSupport.LocalClient client;
        /**
         * Holds at most one received frame as {type, method, data}; offer drops any frame that
         * arrives while the slot is full.
         */
        private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
        /**
         * Cleared by a read error and by disconnect; isConnected also requires the reading side to
         * be alive.
         */
        private volatile boolean connected;

        private Client(String name, final Callback callback) {
            final Frames frames = new Frames() {
                @Override
                void onFrame(int type, int method, byte[] data) {
                    answers.offer(new Object[]{type, method, data});
                }
            };
            client = LocalSocketSupport.LocalClient.create(name, new LocalSocketSupport.LocalClient.ClientListener() {
                @Override
                public void onError(Exception e) {
                    // Any client error counts as a disconnect and is reported to the callback.
                    connected = false;
                    callback.onDisconnected();
                }

                @Override
                public void onData(byte[] data) {
                    frames.add(data);
                }
            });
        }

        static Client create(String name, Callback callback) {
            return new Client(name, callback);
        }

        /**
         * Calls the server's method and waits up to timeoutMs for its answer (null allowed).
         */
        synchronized byte[] call(int method, byte[] paras, int timeoutMs)
                throws RemoteException, IOException, InterruptedException, TimeoutException {
            // Fails at once when there is no link, instead of waiting out the timeout.
            if (!isConnected()) {
                throw new IOException("not connected");
            }
            // Drops any stale frame, such as a late answer to an earlier call that timed out, so
            // it is not taken as this call's answer.
            answers.clear();
            client.send2(frame(REQUEST, method, paras));
            // If timeoutMs is 0 or less, poll returns at once with whatever is already queued.
            Object[] answer = answers.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (answer == null) {
                throw new TimeoutException("method " + method);
            }
            // A FAILURE frame, or an answer for another method, becomes a RemoteException. For
            // example, a call to method 4 that gets back type 3 with method 4 throws.
            if ((Integer) answer[0] != ANSWER || (Integer) answer[1] != method) {
                throw new RemoteException("method " + method + " failed");
            }
            return (byte[]) answer[2];
        }

        boolean isServerAvailable() {
            return client.isAvailable();
        }

        boolean isConnected() {
            return connected && client.isReadingAlive();
        }

        /**
         * True while it can connect: it has not been connected yet.
         */
        boolean isReady() {
            return client.isStopped();
        }

        /**
         * On IOException, connected is left unchanged and its current value is returned.
         */
        synchronized boolean connect() {
            try {
                client.connect2();
                connected = true;
            } catch (IOException e) {
                DebugLog.error(TAG, "connect", e);
            }
            return connected;
        }

        /**
         * The flag is cleared before the close, so isConnected reports false at once.
         */
        synchronized void disconnect() {
            connected = false;
            client.close2();
        }
    }
}
