/*
 * Buffers timestamped items and, when the source ends, replays the ones still inside a time
 * window, capped by count. onNext stamps each item with the scheduler's clock and evicts from the
 * front anything older than time or beyond the newest count items. A terminal signal runs
 * drainLoop, which emits the survivors whose stamps are still in the window and then passes on the
 * error or completion. Without delayError, an error is passed on at once and the buffer is
 * dropped. Disposal stops the drain and clears the buffer.
 */
package com.ralvivan;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.Scheduler;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

public final class ObservableSkipLastTimed<T> extends FilterOperatorBase<T, T> {

    /**
     * Maximum number of items kept; Long.MAX_VALUE turns the cap off.
     */
    final long count;
    /**
     * Window length in unit; an item older than now minus time is dropped.
     */
    final long time;
    final TimeUnit unit;
    final Scheduler scheduler;
    final int bufferSize;
    final boolean delayError;

    public ObservableSkipLastTimed(ObservableSource<T> source,
                                   long count, long time, TimeUnit unit, Scheduler scheduler,
                                   int bufferSize, boolean delayError) {
        super(source);
        this.count = count;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        source.subscribe(
                new SkipLastTimedObserver<T>(t, count, time, unit, scheduler, bufferSize, delayError));
    }

    /**
     * The AtomicBoolean is claimed by whichever of drainLoop or dispose runs first, so the queue is
     * drained or cleared by only one of them.
     */
    static final class SkipLastTimedObserver<T> extends AtomicBoolean
            implements Observer<T>, Disposable {
        private static final long serialVersionUID = -5677354903406201275L;
        final Observer<? super T> downstream;
        final long count;
        final long time;
        final TimeUnit unit;
        final Scheduler scheduler;
        final SpscLinkedArrayQueue<Object> queue;
        final boolean delayError;

        Disposable upstream;

        /**
         * Written before drainLoop runs in the same terminal call, so the drain sees it on that
         * thread.
         */
        Throwable error;

        /**
         * Volatile so that a dispose on another thread stops the drain loop.
         */
        volatile boolean cancelled;

        SkipLastTimedObserver(Observer<? super T> downstream,
                              long count, long time, TimeUnit unit, Scheduler scheduler,
                              int bufferSize, boolean delayError) {
            this.downstream = downstream;
            this.count = count;
            this.time = time;
            this.unit = unit;
            this.scheduler = scheduler;
            this.queue = new SpscLinkedArrayQueue<Object>(bufferSize);
            this.delayError = delayError;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {

            SpscLinkedArrayQueue<Object> q = queue;

            long now = scheduler.now(unit);
            long time = this.time;
            long c = this.count;

            boolean unbounded = c == Long.MAX_VALUE;

            // the queue holds timestamp and value pairs
            q.offer(now, t);

            while (!q.isEmpty()) {
                // Each item takes two slots, timestamp then value, so size >> 1 is the item
                // count.
                long ts = (Long) q.peek();

                // Example with time 5 and count 2, stamps 1, 3 and 4 queued, and 7 arriving. Stamp
                // 1 is at or before 7 - 5 = 2, so it goes. Three items then exceed the cap, so
                // stamp 3 goes. Stamp 4 passes both tests and the loop stops, leaving 4 and 7.
                if (ts <= now - time || (!unbounded && (q.size() >> 1) > c)) {
                    q.poll();
                    q.poll();
                } else {
                    break;
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            drainLoop();
        }

        @Override
        public void onComplete() {
            drainLoop();
        }

        @SuppressWarnings("unchecked")
        void drainLoop() {

            // Only the first terminal event, or a dispose that has not yet claimed the flag, gets
            // past this point.
            if (!compareAndSet(false, true)) {
                return;
            }

            Observer<? super T> observer = downstream;
            SpscLinkedArrayQueue<Object> q = queue;
            boolean delayError = this.delayError;

            while (!cancelled) {
                // Without delayError, a stored error wins over any buffered items.
                if (!delayError) {
                    Throwable e = error;
                    if (e != null) {
                        q.clear();
                        observer.onError(e);
                        return;
                    }
                }

                Object tsObj = q.poll();

                boolean empty = tsObj == null;

                // An empty queue means every survivor has been sent, so the terminal signal
                // follows.
                if (empty) {
                    Throwable e = error;
                    if (e != null) {
                        observer.onError(e);
                    } else {
                        observer.onComplete();
                    }
                    return;
                }

                // The value is the second slot of the pair just started.
                Object objVal = q.poll();

                long ts = (Long) tsObj;

                // The cutoff uses the clock at drain time and is strict, so an item exactly at the
                // cutoff is kept here although onNext would have evicted it. Continuing the
                // example, completing at time 8 gives a cutoff of 3, and both 4 and 7 are emitted.
                if (ts < scheduler.now(unit) - time) {
                    continue;
                }

                observer.onNext((T) objVal);
            }
            // Reached only when dispose ended the loop; the buffer is emptied here because the
            // drain owns the queue.
            q.clear();
        }

        @Override
        public void dispose() {
            if (!cancelled) {
                cancelled = true;

                // Upstream is cut before the flag race, so no more items are queued.
                upstream.dispose();

                // If a drain already holds the flag, that drain clears the queue itself once it
                // sees cancelled.
                if (compareAndSet(false, true)) {
                    queue.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }
    }
}
