/*
 * Sends the dial-test start and stop frames over the box link and turns each reply, or the lack of
 * one, into a status code. Both commands go through send, which waits up to five seconds for the
 * answer.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The module's dial test run for the test server: start and stop (BoceStart/BoceStop) answer with
 * the module's code in byte 8 (start: 16 started, 18 already running, both under the server's
 * control; stop: 33 still under the server's control, other codes leave it to the app). 225 when
 * the module does not answer in time, 226 when the box link is down.
 */
public class BoceApi {
    private static final String TAG = "BoceApi";
    private static final long ANSWER_TIMEOUT = 5000;

    /**
     * Nothing to set up: each command below waits for its own answer on the box link.
     */
    public static void init() {
    }

    public static int startBoce() {
        return send(FlashLightCommand.BoceStart.toBytes());
    }

    public static int stopBoce() {
        return send(FlashLightCommand.BoceStop.toBytes());
    }

    private static int send(byte[] frame) {
        try {
            // Byte 8 of the reply is the module's code. As a signed byte it lies between -128 and
            // 127, so the local codes 225 and 226 can never clash with it.
            return SerialWriter.sendAndReceive(frame, ANSWER_TIMEOUT)[8];
        } catch (SocketTimeoutException e) {
            return 225;
        } catch (IOException e) {
            Logger.warn(TAG, "dial test command not sent: " + e);
            return 226;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return 225;
        }
    }
}
