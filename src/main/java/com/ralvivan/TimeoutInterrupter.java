/*
 * Interrupts a target thread after a delay by means of a daemon timer thread. The caller keeps the
 * returned timer and, if the work finishes first, passes it to interruptThread. That interrupts
 * the timer's sleep, so run exits without touching the target.
 */
package com.ralvivan;

/**
 * A timer thread that might interrupt another thread after a timeout.
 */
class TimeoutInterrupter implements Runnable {

    private final Thread thread;
    private final long delayMillis;

    private TimeoutInterrupter(Thread thread, long delayMillis) {
        this.thread = thread;
        this.delayMillis = delayMillis;
    }

    /**
     * Targets the calling thread.
     */
    public static Thread interruptAfter(long delayMillis) {
        return interruptAfter(Thread.currentThread(), delayMillis);
    }

    @Override
    public void run() {
        // An interrupt during the sleep ends run without interrupting the target.
        try {
            Thread.sleep(delayMillis);
            thread.interrupt();
        } catch (final InterruptedException e) {
            // Interrupted
        }
    }


    public static Thread interruptAfter(Thread thread, long delayMillis) {
        // A zero or negative delay starts no timer and returns null, which interruptThread
        // accepts.
        if (delayMillis > 0) {
            final Runnable timer = new TimeoutInterrupter(thread, delayMillis);

            Thread ret = new Thread(timer, TimeoutInterrupter.class.getSimpleName());
            // Daemon, so a pending timer does not keep the JVM running.
            ret.setDaemon(true);
            ret.start();

            return ret;
        }

        return null;
    }

    public static void interruptThread(Thread thread) {
        if (null != thread) {
            thread.interrupt();
        }
    }
}
