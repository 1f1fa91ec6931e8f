/*
 * A Robolectric shadow of SystemClock whose time a daemon thread pushes forward every 10 ms, and
 * whose sleep blocks the caller for real. The ticker starts once, when the class loads, and runs
 * until the JVM exits or the thread is interrupted.
 */
package com.ralvivan.speedtest;

import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock as a device's (a helper, not a test): its time runs on in real time
 * and sleep waits for real, so that the timeouts the code measures with it end and its retry
 * loops do not spin. Test classes take it with {@code @Config(shadows = RealClock.class)} and
 * the looper mode INSTRUMENTATION_TEST, which gives them a Robolectric sandbox of their own: the
 * threads they leave running (the scanner power-down facade's) keep this clock.
 */
@Implements(SystemClock.class)
public class RealClock extends ShadowPausedSystemClock {
    static {
        Thread ticker = new Thread("real clock") {
            @Override
            public void run() {
                // Each pass sleeps 10 ms and then advances the shadow clock by 10 ms, so shadow
                // time follows wall time to within a tick plus scheduling delay.
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    advanceBy(Duration.ofMillis(10));
                }
            }
        };
        // As a daemon, the ticker never keeps the JVM alive after the tests end.
        ticker.setDaemon(true);
        ticker.start();
    }

    @Implementation
    protected static void sleep(long millis) {
        // Only waits; the shadow time moves forward through the ticker, not here.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The signature cannot throw InterruptedException, so the interrupt flag is set again
            // for the caller to see.
            Thread.currentThread().interrupt();
        }
    }
}
