package com.ralvivan;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link ThreadFactory} implementation with the following features:
 * <ul>
 * <li>Uses {@link Thread#NORM_PRIORITY} priority by default.</li>
 * <li>Uses a prefix string and an incrementing counter to generate the thread name.</li>
 * <li>Allows threads implementing {@link Callback} to be generated.</li>
 * <li>Names and priority can be overridden.</li>
 * <li>All generated threads are daemon threads.</li>
 * </ul>
 */
public final class NamedThreadFactory extends AtomicLong implements ThreadFactory {
    /**
     * Needed because AtomicLong is Serializable.
     */
    private static final long serialVersionUID = -7789753024099756196L;

    final String namePrefix;

    final int priority;

    final boolean nonBlocking;

    /**
     * Constructs a factory with the given name prefix.
     *
     * @param prefix the name prefix to use
     */
    public NamedThreadFactory(String prefix) {
        this(prefix, Thread.NORM_PRIORITY, false);
    }

    /**
     * Constructs a factory with the given prefix and priority.
     *
     * @param prefix   the name prefix
     * @param priority the priority of the generated threads
     */
    public NamedThreadFactory(String prefix, int priority) {
        this(prefix, priority, false);
    }

    /**
     * Constructs a factory with a custom prefix and priority that creates threads
     * implementing {@link Callback} if nonBlocking is true.
     *
     * @param prefix      the name prefix
     * @param priority    the priority of the generated threads
     * @param nonBlocking if true, threads implement {@link Callback}
     */
    public NamedThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.namePrefix = prefix;
        this.priority = priority;
        this.nonBlocking = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter is this AtomicLong itself, so names stay unique across threads: "prefix-1",
        // then "prefix-2", and so on.
        String name = namePrefix + '-' + incrementAndGet();
        Thread t;
        if (nonBlocking) {
            // With nonBlocking set, each created thread also implements Callback.
            t = new NamedWorkerThread(r, name);
        } else {
            t = new Thread(r, name);
        }
        // setPriority throws IllegalArgumentException outside Thread.MIN_PRIORITY..MAX_PRIORITY
        // (1..10), and is capped by the thread group maximum.
        t.setPriority(priority);
        // Daemon threads do not keep the JVM running once other threads end.
        t.setDaemon(true);
        return t;
    }

    @Override
    public String toString() {
        // Only the prefix is shown, not the counter or priority.
        return "RxThreadFactory[" + namePrefix + "]";
    }

    /**
     * A thread marked with {@link Callback}.
     */
    static final class NamedWorkerThread extends Thread implements Callback {
        /**
         * Constructs a thread with the given Runnable and name.
         *
         * @param run  the Runnable to run
         * @param name the name of the thread
         */
        NamedWorkerThread(Runnable run, String name) {
            super(run, name);
        }
    }
}
