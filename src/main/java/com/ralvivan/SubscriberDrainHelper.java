package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Observer;
import org.reactivestreams.Subscriber;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.util.AtomicThrowable;

/**
 * Helper methods that serialize onNext emissions with terminal signals
 * for Subscriber and Observer implementations.
 */
public final class SubscriberDrainHelper {

    /**
     * Utility class.
     */
    private SubscriberDrainHelper() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Emit a value to the Subscriber if no emission is in progress, dropping it otherwise,
     * and terminate the Subscriber if a terminal signal arrived meanwhile.
     * <p>
     * Only call from sequential context.
     *
     * @param <T>        the element type
     * @param subscriber the target Subscriber
     * @param value      the actual value to emit
     * @param wip        the work-in-progress counter
     * @param errors     the error collector
     */
    public static <T> void drainSubscriberNext(
            Subscriber<? super T> subscriber, T value, AtomicInteger wip, AtomicThrowable errors) {
        // wip 0 means idle; a value arriving while wip is non-zero is dropped, not queued.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.onNext(value);
            // A non-zero result means a terminal signal arrived during onNext, so this thread
            // delivers it.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = errors.terminate();
                if (ex != null) {
                    subscriber.onError(ex);
                } else {
                    subscriber.onComplete();
                }
            }
        }
    }

    /**
     * Add an error to the error collector and terminate the Subscriber
     * if there is no emission in progress.
     * <p>
     * Only call from sequential context.
     *
     * @param subscriber the target Subscriber
     * @param e          the error to emit or add to the collector
     * @param wip        the work-in-progress counter
     * @param errors     the error collector
     */
    public static void drainSubscriberError(Subscriber<?> subscriber, Throwable e, AtomicInteger wip, AtomicThrowable errors) {
        // false means the collector already terminated; the error goes to the global handler
        // instead of being lost.
        if (!errors.addThrowable(e)) {
            RxJavaPlugins.onError(e);
            return;
        }
        // 0 means no onNext is in flight. Otherwise the emitting thread terminates, and wip stays
        // non-zero so later values are dropped.
        if (wip.getAndIncrement() == 0) {
            subscriber.onError(errors.terminate());
        }
    }

    /**
     * Terminate the Subscriber with the collected error or a completion signal
     * if there is no emission in progress.
     * <p>
     * Only call from sequential context.
     *
     * @param subscriber the target Subscriber
     * @param wip        the work-in-progress counter
     * @param errors     the error collector
     */
    public static void drainSubscriberComplete(Subscriber<?> subscriber, AtomicInteger wip, AtomicThrowable errors) {
        // Raising wip blocks further values; terminate yields the collected error or null for
        // completion.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = errors.terminate();
            if (ex != null) {
                subscriber.onError(ex);
            } else {
                subscriber.onComplete();
            }
        }
    }

    /**
     * Emit a value to the Observer if no emission is in progress, dropping it otherwise,
     * and terminate the Observer if a terminal signal arrived meanwhile.
     * <p>
     * Only call from sequential context.
     *
     * @param <T>      the element type
     * @param observer the target Observer
     * @param value    the actual value to emit
     * @param wip      the work-in-progress counter
     * @param errors   the error collector
     */
    public static <T> void drainObserverNext(
            Observer<? super T> observer, T value, AtomicInteger wip, AtomicThrowable errors) {
        // Same protocol as drainSubscriberNext, for Observer.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            observer.onNext(value);
            if (wip.decrementAndGet() != 0) {
                Throwable ex = errors.terminate();
                if (ex != null) {
                    observer.onError(ex);
                } else {
                    observer.onComplete();
                }
            }
        }
    }

    /**
     * Add an error to the error collector and terminate the Observer
     * if there is no emission in progress.
     * <p>
     * Only call from sequential context.
     *
     * @param observer the target Observer
     * @param e        the error to emit or add to the collector
     * @param wip      the work-in-progress counter
     * @param errors   the error collector
     */
    public static void drainObserverError(Observer<?> observer, Throwable e, AtomicInteger wip, AtomicThrowable errors) {
        // Same protocol as drainSubscriberError, for Observer.
        if (!errors.addThrowable(e)) {
            RxJavaPlugins.onError(e);
            return;
        }
        if (wip.getAndIncrement() == 0) {
            observer.onError(errors.terminate());
        }
    }

    /**
     * Terminate the Observer with the collected error or a completion signal
     * if there is no emission in progress.
     * <p>
     * Only call from sequential context.
     *
     * @param observer the target Observer
     * @param wip      the work-in-progress counter
     * @param errors   the error collector
     */
    public static void drainObserverComplete(Observer<?> observer, AtomicInteger wip, AtomicThrowable errors) {
        // Same protocol as drainSubscriberComplete, for Observer.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = errors.terminate();
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }
}
