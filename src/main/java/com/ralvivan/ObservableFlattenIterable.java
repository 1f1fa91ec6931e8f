/*
 * Observable that maps each upstream item to an Iterable and emits that iterable's elements
 * downstream. The inner observer either pushes elements in a loop, checking cancellation between
 * them, or, once the downstream has negotiated asynchronous fusion, parks the iterator in current
 * and signals with a null onNext so the consumer pulls through poll. Each onNext call drains its
 * iterable and then completes the downstream, and errors from the mapper or iterator go to
 * onError.
 */
package com.ralvivan;

import java.util.Iterator;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Function;
import io.reactivex.internal.observers.BasicIntQueueDisposable;
import io.reactivex.internal.functions.ObjectHelper;

public final class ObservableFlattenIterable<T, R> extends Observable<R> {

    final Subscribable<T> source;

    final Function<? super T, ? extends Iterable<? extends R>> mapper;

    public ObservableFlattenIterable(Subscribable<T> source,
                                     Function<? super T, ? extends Iterable<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Observer<? super R> s) {
        source.subscribe(new FlattenIterableObserver<T, R>(s, mapper));
    }

    static final class FlattenIterableObserver<T, R> extends BasicIntQueueDisposable<R>
            implements Observer2<T> {

        private static final long serialId = -8938804753851907758L;

        final Observer<? super R> downstream;

        final Function<? super T, ? extends Iterable<? extends R>> mapper;

        Disposable upstream;

        /**
         * Volatile because onNext sets it while poll and isEmpty read it on the consumer side in
         * fused mode.
         */
        volatile Iterator<? extends R> current;

        volatile boolean cancelled;

        boolean outputFused;

        FlattenIterableObserver(Observer<? super R> actual,
                                Function<? super T, ? extends Iterable<? extends R>> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription, so the downstream gets onSubscribe once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void clear() {
            current = null;
        }

        /**
         * cancelled is set first so a running emission loop stops at its next check.
         */
        @Override
        public void dispose() {
            cancelled = true;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isEmpty() {
            return current == null;
        }

        @Nullable
        @Override
        public R poll() throws Exception {
            Iterator<? extends R> it = current;
            if (it != null) {
                R r = ObjectHelper.requireNonNull(it.next(), "The iterator returned a null value");
                if (!it.hasNext()) {
                    current = null;
                }
                return r;
            }
            return null;
        }

        @Override
        public int requestFusion(int mode) {
            // 2 = asynchronous fusion, 0 = no fusion
            if ((mode & 2) != 0) {
                // Remembered so onNext hands over the iterator instead of pushing elements.
                outputFused = true;
                return 2;
            }
            return 0;
        }

        @Override
        public void onNext(T t) {
            Observer<? super R> actual = downstream;

            Iterator<? extends R> iterator;
            boolean hasNext;
            try {
                iterator = mapper.apply(t).iterator();

                hasNext = iterator.hasNext();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            // An empty iterable completes at once without emitting anything.
            if (!hasNext) {
                actual.onComplete();
                return;
            }
            if (outputFused) {
                current = iterator;
                // The null onNext tells the fused consumer that poll now has data; onComplete
                // follows while the elements still wait in current.
                actual.onNext(null);
                actual.onComplete();
                return;
            } else {
                // Cancellation is checked before each next and after each onNext, so a dispose
                // from inside the downstream stops emission promptly.
                for (; ; ) {
                    if (cancelled) {
                        break;
                    }

                    R r;

                    try {
                        r = iterator.next();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        actual.onError(ex);
                        break;
                    }

                    actual.onNext(r);

                    if (cancelled) {
                        break;
                    }

                    boolean more;

                    try {
                        more = iterator.hasNext();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        actual.onError(ex);
                        break;
                    }

                    if (!more) {
                        actual.onComplete();
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // The upstream has ended with the error, so it is marked disposed before forwarding.
            upstream = DisposableHelper.DISPOSED;
            downstream.onError(t);
        }
    }
}
