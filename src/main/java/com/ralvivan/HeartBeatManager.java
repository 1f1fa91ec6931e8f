/*
 * Keeps at most one static Timer, which sends the Heartbeat command every PERIOD_MS; setHeartBeat
 * starts or cancels it, and repeating a call changes nothing.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the heartbeat frame to the box every few seconds while it is on, so the box keeps the
 * link (and the module AP session) alive.
 */
public class HeartBeatManager {
    private static final String TAG = "HeartBeatManager";
    private static final long PERIOD_MS = 3000;

    private static Timer timer;

    public static synchronized void setHeartBeat(boolean on) {
        if (on && timer == null) {
            // A daemon thread, so a running heartbeat never keeps the JVM alive; the first beat
            // goes out at once (delay 0).
            timer = new Timer("box-heartbeat", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // A failed send is only logged, and the timer keeps firing every 3 s.
                        SerialWriter.send(FlashLightCommand.Heartbeat.toBytes());
                    } catch (IOException e) {
                        Logger.warn(TAG, "heartbeat not sent: " + e.getMessage());
                    }
                }
            }, 0, PERIOD_MS);
        } else if (!on && timer != null) {
            timer.cancel();
            // Cleared because a cancelled Timer cannot schedule again; the next call with true
            // builds a new one.
            timer = null;
        }
    }
}
