/*
 * Spreads the items of one Publisher over several rail Subscribers, giving each item to the next
 * rail in round-robin order that has unmet demand and is not cancelled. RunOnSubscriber buffers
 * items in its own bounded queue or in a fused upstream queue. A single drain loop, serialized by
 * the AtomicInteger value the subscriber extends, moves items to the rails, and onNext, onError,
 * onComplete and rail requests all enter through drain. Rail demand, cancel flags and the
 * live-rail count share one AtomicLongArray with the RailSubscriptions, and upstream demand is
 * refilled in batches of limit items.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.BackpressureHelper;

public final class ParallelRunOn<T> extends ParallelFlowable<T> {

    final Publisher<? extends T> source;

    final int parallelism;

    final int prefetch;

    public ParallelRunOn(Publisher<? extends T> source, int parallelism, int prefetch) {
        this.source = source;
        this.parallelism = parallelism;
        this.prefetch = prefetch;
    }

    @Override
    public int parallelism() {
        return parallelism;
    }

    @Override
    public void subscribe(Subscriber<? super T>[] subscribers) {
        // validate rejects an array whose length differs from parallelism() and signals an error
        // to each subscriber; the source is then not subscribed.
        if (!validate(subscribers)) {
            return;
        }

        source.subscribe(new RunOnSubscriber<T>(subscribers, prefetch));
    }

    /**
     * Its own int value is the drain work counter: 0 means no drain is running, and each drain
     * call made while one runs adds 1 so the running loop goes around again.
     */
    static final class RunOnSubscriber<T> extends AtomicInteger implements SubscribeObserver<T> {

        private static final long serialVersionUID = -4470634016609963609L;

        final Subscriber<? super T>[] subscribers;

        final AtomicLongArray requested;

        final long[] emitted;

        final int prefetch;

        final int limit;

        Subscription upstream;

        SimpleQueue<T> queue;

        Throwable error;

        volatile boolean done;

        int index;

        volatile boolean cancelled;

        int produced;

        int sourceMode;

        /**
         * Number of rails whose onSubscribe has begun. RailSubscription.request drains only once
         * this equals the rail count, so a rail that requests inside its onSubscribe cannot start
         * delivery before the remaining rails are subscribed.
         */
        final AtomicInteger startedRails = new AtomicInteger();

        RunOnSubscriber(Subscriber<? super T>[] subscribers, int prefetch) {
            this.subscribers = subscribers;
            this.prefetch = prefetch;
            // Refill threshold of three quarters of prefetch: with prefetch 128 it is 128 - 32 =
            // 96, so after 96 items reach the rails another 96 are requested.
            this.limit = prefetch - (prefetch >> 2);

            int n = subscribers.length;

            this.emitted = new long[n];

            // slots 0..n-1: requested per rail, n..2n-1: rail cancel flags, 2n: rails not yet cancelled
            this.requested = new AtomicLongArray(n + n + 1);
            // Seeding the live-rail count with n means the upstream is cancelled only after all n
            // rails have cancelled.
            requested.lazySet(n + n, n);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                if (s instanceof QueueSubscription) {
                    @SuppressWarnings("unchecked")
                    QueueSubscription<T> qs = (QueueSubscription<T>) s;

                    int m = qs.requestFusion(7);

                    // Mode 1 makes the fused queue the whole sequence: done is set at once,
                    // nothing is requested, and drainSync completes the rails when the queue runs
                    // dry.
                    if (m == 1) {
                        sourceMode = m;
                        queue = qs;
                        done = true;

                        subscribeRails();
                        drain();
                        return;
                    } else if (m == 2) {
                        sourceMode = m;
                        queue = qs;

                        subscribeRails();

                        s.request(prefetch);
                        return;
                    }
                }

                queue = new SpscArrayQueue<>(prefetch);

                subscribeRails();

                s.request(prefetch);
            }
        }

        @Override
        public void onNext(T t) {
            if (sourceMode == 0) {
                // A failed offer means the upstream sent more than was requested; the upstream is
                // cancelled and the error reaches the rails through drain.
                if (!queue.offer(t)) {
                    upstream.cancel();
                    onError(new ApiRuntimeException("Queue is full?"));
                    return;
                }
            }
            drain();
        }

        /**
         * Async delivery loop, run only by the caller that won drain. It resumes at the rail saved
         * in index and serves a rail only when its requested count differs from emitted and its
         * cancel flag is 0. A pass ends when n rails in a row could not take an item or when the
         * queue is empty.
         */
        void drainAsync() {
            int missed = 1;

            SimpleQueue<T> q = queue;
            Subscriber<? super T>[] a = subscribers;
            AtomicLongArray r = requested;
            long[] e = emitted;
            int n = e.length;
            // The cursor and consumed count stay in locals during the loop and are written back
            // only when leaving through the missed check, so the next drain resumes at the same
            // rail.
            int idx = index;
            int consumed = produced;

            for (;;) {

                int notReady = 0;

                for (;;) {
                    if (cancelled) {
                        q.clear();
                        return;
                    }

                    boolean d = done;

                    // The error is checked before emptiness, so it reaches every rail at once and
                    // the items still queued are discarded.
                    if (d) {
                        Throwable ex = error;
                        if (ex != null) {
                            q.clear();

                            for (Subscriber<? super T> s : a) {
                                s.onError(ex);
                            }
                            return;
                        }
                    }

                    boolean empty = q.isEmpty();
                    if (d && empty) {
                        for (Subscriber<? super T> s : a) {
                            s.onComplete();
                        }
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    long ridx = r.get(idx);
                    long eidx = e[idx];

                    if (ridx != eidx) {
                        if (r.get(n + idx) == 0) {

                            T v;

                            try {
                                v = q.poll();
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                upstream.cancel();
                                for (Subscriber<? super T> s : a) {
                                    s.onError(ex);
                                }
                                return;
                            }

                            if (v == null) {
                                break;
                            }

                            a[idx].onNext(v);

                            e[idx] = eidx + 1;

                            // Example: with limit 96, the 96th delivered item triggers request(96)
                            // and the count restarts at 0.
                            if (++consumed == limit) {
                                upstream.request(consumed);
                                consumed = 0;
                            }

                            notReady = 0;
                        } else {
                            notReady++;
                        }
                    } else {
                        notReady++;
                    }

                    idx++;
                    if (idx == n) {
                        idx = 0;
                    }

                    // Example with n = 2: rail 0 has requested 5 and emitted 5, and rail 1 is
                    // cancelled; two consecutive skips make notReady 2 and the pass ends.
                    if (notReady == n) {
                        break;
                    }
                }

                // If no drain call arrived during the pass, w equals missed and is subtracted, and
                // a zero result releases the loop. Otherwise w becomes the new count and the pass
                // repeats without releasing.
                int w = get();
                if (w == missed) {
                    index = idx;
                    produced = consumed;
                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        break;
                    }
                } else {
                    missed = w;
                }
            }
        }

        /**
         * Drain for mode 1 fusion, where the queue already holds every item: an empty queue or a
         * null poll completes all rails, and no upstream request is made.
         */
        void drainSync() {
            int missed = 1;

            SimpleQueue<T> q = queue;
            Subscriber<? super T>[] a = subscribers;
            AtomicLongArray r = requested;
            long[] e = emitted;
            int n = e.length;
            int idx = index;

            for (;;) {

                int notReady = 0;

                for (;;) {
                    if (cancelled) {
                        q.clear();
                        return;
                    }

                    if (q.isEmpty()) {
                        for (Subscriber<? super T> s : a) {
                            s.onComplete();
                        }
                        return;
                    }

                    long ridx = r.get(idx);
                    long eidx = e[idx];

                    if (ridx != eidx) {
                        if (r.get(n + idx) == 0) {

                            T v;

                            try {
                                v = q.poll();
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                upstream.cancel();
                                for (Subscriber<? super T> s : a) {
                                    s.onError(ex);
                                }
                                return;
                            }

                            if (v == null) {
                                for (Subscriber<? super T> s : a) {
                                    s.onComplete();
                                }
                                return;
                            }

                            a[idx].onNext(v);

                            e[idx] = eidx + 1;

                            notReady = 0;
                        } else {
                            notReady++;
                        }
                    } else {
                        notReady++;
                    }

                    idx++;
                    if (idx == n) {
                        idx = 0;
                    }

                    if (notReady == n) {
                        break;
                    }
                }

                int w = get();
                if (w == missed) {
                    index = idx;
                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        break;
                    }
                } else {
                    missed = w;
                }
            }
        }

        /**
         * Subscribes rails in index order and bumps startedRails before each onSubscribe, so the
         * last rail's own requests already see the full count; it stops early if cancellation
         * happens midway.
         */
        void subscribeRails() {
            Subscriber<? super T>[] a = subscribers;
            int n = a.length;

            for (int i = 0; i < n; i++) {
                if (cancelled) {
                    return;
                }
                startedRails.lazySet(i + 1);

                a[i].onSubscribe(new RailSubscription(i, n));
            }
        }

        /**
         * Called with index 2n to count one rail out. When the last live rail cancels, upstream is
         * cancelled, and if no drain is running this call takes the work counter and clears the
         * queue. Because the counter is never released, later drain calls return at once.
         */
        void cancelRail(int i) {
            if (requested.decrementAndGet(i) == 0L) {
                cancelled = true;
                upstream.cancel();

                if (getAndIncrement() == 0) {
                    queue.clear();
                }
            }
        }

        /**
         * Only the caller that raises the counter from 0 runs the loop; the others just add to it
         * so the running loop repeats.
         */
        void drain() {
            if (getAndIncrement() != 0) {
                return;
            }
            if (sourceMode == 1) {
                drainSync();
            } else {
                drainAsync();
            }
        }

        @Override
        public void onError(Throwable t) {
            // error is written before the volatile done, so a drain that reads done as true also
            // sees the error.
            error = t;
            done = true;

            drain();
        }

        @Override
        public void onComplete() {
            done = true;

            drain();
        }

        final class RailSubscription implements Subscription {

            final int index;

            final int rails;

            RailSubscription(int index, int rails) {
                this.index = index;
                this.rails = rails;
            }

            @Override
            public void request(long n) {
                // validate rejects n <= 0. The CAS loop adds n with addCap, so counts saturate: 5
                // plus Long.MAX_VALUE stays Long.MAX_VALUE, and a rail already at that value
                // returns without draining.
                if (SubscriptionHelper.validate(n)) {
                    AtomicLongArray r = requested;
                    for (;;) {
                        long ra = r.get(index);
                        if (ra == Long.MAX_VALUE) {
                            return;
                        }
                        long u = BackpressureHelper.addCap(ra, n);
                        if (r.compareAndSet(index, ra, u)) {
                            break;
                        }
                    }
                    if (startedRails.get() == rails) {
                        drain();
                    }
                }
            }

            @Override
            public void cancel() {
                AtomicLongArray r = requested;
                int n = rails;
                // The CAS from 0 to 1 makes cancel idempotent per rail, so a second cancel cannot
                // lower the live-rail count again; the drain loops skip rails whose flag is 1.
                if (r.compareAndSet(index + n, 0L, 1L)) {
                    cancelRail(n + n);
                }
            }

        }
    }
}
