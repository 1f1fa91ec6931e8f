/*
 * Covers three layers of link state: endpoint created or open, connected, and logged in. Reading
 * is switched on separately. Frames come back either pulled with readFrame or pushed to a
 * FrameCallback, and ConnectionListener gets the session events and the traffic.
 */
package com.ralvivan;

import java.io.IOException;

/**
 * A byte link to the box (and through it to the ONU's shell): opened and closed, written and read
 * as frames, with listeners told about its life and traffic.
 */
public interface BaseChannel {
    /**
     * Makes the link's endpoint (e.g. the Bluetooth socket) without connecting it.
     */
    void create() throws IOException;

    /**
     * Creates and connects the link.
     */
    void open() throws IOException;

    boolean isOpen();

    void close();

    void connect() throws IOException;

    void disconnect();

    boolean isConnected();

    /**
     * Starts handing the bytes read to the frame readers.
     */
    void startReading();

    void stopReading();

    void clearCache();

    void flush();

    void write(byte[] buff) throws IOException;

    void writeBytes(byte[] buff) throws IOException;

    void writeOutput(byte[] data) throws IOException;

    void send(byte[] data) throws IOException;

    byte[] readTimeout(long timeout) throws IOException, InterruptedException;

    /**
     * The next whole frame, or null when none came within timeout milliseconds.
     */
    byte[] readFrame(long timeout) throws IOException, InterruptedException;

    /**
     * Hands each frame read to the callback until it stays idle for timeout milliseconds.
     */
    void readFrame(long timeout, FrameCallback callback) throws IOException;

    void login() throws IOException;

    void logout();

    boolean isLoggedIn();

    void addListener(ConnectionListener listener);

    void removeListener(ConnectionListener listener);

    /**
     * Receives the frames pushed by readFrame(timeout, callback), and the exception if reading
     * fails.
     */
    interface FrameCallback {
        void onFrame(byte[] frame);

        void onError(Exception e);
    }

    /**
     * Life events of the link, plus the objects received and sent.
     */
    interface ConnectionListener {
        void sessionCreated();

        void sessionOpened();

        void sessionClosed();

        void sessionIdle();

        void exceptionCaught(Exception e);

        void messageReceived(Object message);

        void messageSent(Object message);
    }
}
