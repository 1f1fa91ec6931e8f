/*
 * Turns an upstream item into an Iterable and emits its elements to a Reactive Streams subscriber
 * under backpressure. onNext maps the item, stores the iterator in a volatile field and calls
 * drain; request adds to the demand counter and also calls drain. The int inherited from
 * BasicIntQueueSubscription serves as a work-in-progress counter, so one thread runs the drain
 * loop while concurrent calls only bump it. Downstream completes when the iterable is empty or its
 * last element is out; in fused mode the subscriber pulls elements through poll instead.
 */
package com.ralvivan;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;
import io.reactivex.Flowable;
import org.reactivestreams.Subscriber;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.internal.subscriptions.BasicIntQueueSubscription;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.annotations.Nullable;

/**
 * Maps each upstream item into an Iterable and emits
 * the contents of these iterables.
 *
 * @param <T> the input value type
 * @param <R> the type of the inner iterable sources and the output element type
 */
public final class FlattenIterableOperator<T, R> extends Flowable<R> {

    final Subscribable<T> source;

    final Function<? super T, ? extends Iterable<? extends R>> mapper;


    public FlattenIterableOperator(Subscribable<T> source,
                            Function<? super T, ? extends Iterable<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Subscriber<? super R> s) {
        this.source.subscribe(new FlattenIterableSubscriber<T, R>(s, mapper));
    }

    static final class FlattenIterableSubscriber<T, R> extends BasicIntQueueSubscription<R>
            implements Observer2<T> {


        private static final long serialVersionUID = -8938804753851907758L;


        final Subscriber<? super R> downstream;


        final Function<? super T, ? extends Iterable<? extends R>> mapper;


        /**
         * Outstanding downstream demand; Long.MAX_VALUE means unbounded and switches drain to the
         * path that does no counting.
         */
        final AtomicLong requested;


        Disposable upstream;


        /**
         * Written by onNext and read by drain and poll on other threads, hence volatile; poll and
         * clear set it to null once nothing is left.
         */
        volatile Iterator<? extends R> iterator;


        volatile boolean cancelled;


        /**
         * Set only by requestFusion; when true, drain signals availability instead of emitting
         * elements.
         */
        boolean fusedMode;


        FlattenIterableSubscriber(Subscriber<? super R> actual,
                                  Function<? super T, ? extends Iterable<? extends R>> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
            this.requested = new AtomicLong();
        }

        @Override
        public void onSubscribe(Disposable s) {
            if (DisposableHelper.validate(this.upstream, s)) {
                this.upstream = s;

                // Downstream receives this object as its Subscription only for the first valid
                // upstream; validate rejects a second onSubscribe.
                downstream.onSubscribe(this);
            }
        }


        @Override
        public int requestFusion(int mode) {
            // only fusion mode flag 2 is supported
            if ((mode & 2) != 0) {
                fusedMode = true;
                return 2;
            }
            return 0;
        }

        void drain() {
            // A nonzero counter means another thread is draining; the increment tells that thread
            // to loop once more.
            if (getAndIncrement() != 0) {
                return;
            }

            Subscriber<? super R> actual = this.downstream;
            Iterator<? extends R> iter = this.iterator;


            // In fused mode onNext(null) only tells the consumer to call poll, and completion
            // follows immediately.
            if (fusedMode && iter != null) {
                actual.onNext(null);
                actual.onComplete();
                return;
            }


            int missed = 1;

            for (; ; ) {

                if (iter != null) {

                    // Example: with 3 requested and 5 elements, three are emitted, 3 is subtracted
                    // from requested, and the loop waits for more demand.
                    long r = requested.get();
                    if (r == Long.MAX_VALUE) {
                        // Unbounded demand needs no counting, so drainIterator emits the whole
                        // iterator.
                        drainIterator(actual, iter);
                        return;
                    }

                    long e = 0L;

                    while (e != r) {
                        if (cancelled) {
                            return;
                        }

                        R v;

                        try {
                            // A null element becomes an error, as do exceptions from next or
                            // hasNext; fatal ones are rethrown.
                            v = ObjectHelper.requireNonNull(iter.next(), "The iterator returned a null value");
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            downstream.onError(ex);
                            return;
                        }

                        actual.onNext(v);

                        // Checked again because the subscriber may cancel from inside onNext.
                        if (cancelled) {
                            return;
                        }


                        e++;


                        boolean b;

                        try {
                            b = iter.hasNext();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            downstream.onError(ex);
                            return;
                        }

                        // hasNext is asked right after each emission, so an exhausted iterator
                        // completes after its last element without waiting for more demand.
                        if (!b) {
                            downstream.onComplete();
                            return;
                        }
                    }

                    if (e != 0L) {
                        BackpressureHelper.produced(requested, e);
                    }
                }

                // Subtracts the passes already handled; a nonzero result means drain was called
                // meanwhile, so the loop runs again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
                if (iter == null) {
                    // Picks up an iterator that onNext stored after this drain began, as when
                    // request arrived first.
                    iter = iterator;
                }
            }
        }

        @Override
        public void cancel() {
            // Set before disposing so a running drain loop stops at its next check.
            cancelled = true;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public void clear() {
            iterator = null;
        }

        @Override
        public boolean isEmpty() {
            return iterator == null;
        }

        @Nullable
        @Override
        public R poll() throws Exception {
            // Returns the next element, or null when no iterator is held; dropping the iterator
            // after its last element makes isEmpty true and ends fused consumption.
            Iterator<? extends R> it = iterator;
            if (it != null) {
                R v = ObjectHelper.requireNonNull(it.next(), "The iterator returned a null value");

                if (!it.hasNext()) {
                    iterator = null;
                }
                return v;
            }
            return null;
        }

        @Override
        public void onNext(T t) {
            Iterator<? extends R> it;

            boolean b;

            try {
                Iterable<? extends R> iterable = mapper.apply(t);

                it = iterable.iterator();

                b = it.hasNext();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                downstream.onError(e);
                return;
            }

            // An empty iterable completes downstream at once and never reaches drain.
            if (!b) {
                downstream.onComplete();
                return;
            }

            iterator = it;
            drain();
        }

        @Override
        public void onError(Throwable e) {
            // Replaces upstream with the DISPOSED marker, whose dispose does nothing, so a later
            // cancel leaves the finished upstream alone.
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        @Override
        public void request(long n) {
            // Non-positive amounts are rejected; valid ones are added with the total capped at
            // Long.MAX_VALUE, then drain runs.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        void drainIterator(Subscriber<? super R> actual, Iterator<? extends R> iter) {
            // Same loop as the counted path, but without the null check on elements and without
            // decrementing demand.
            for (; ; ) {
                if (cancelled) {
                    return;
                }

                R v;

                try {
                    v = iter.next();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    actual.onError(ex);
                    return;
                }

                actual.onNext(v);

                if (cancelled) {
                    return;
                }

                boolean b;

                try {
                    b = iter.hasNext();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    actual.onError(ex);
                    return;
                }

                if (!b) {
                    actual.onComplete();
                    return;
                }
            }
        }
    }
}
