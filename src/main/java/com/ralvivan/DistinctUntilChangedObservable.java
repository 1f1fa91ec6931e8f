/*
 * Filters a stream so that an item is dropped when its key, taken by keySelector, is judged
 * equivalent by comparer to the key of the item just before it. The work happens in
 * DistinctObserver on two paths. In normal push mode onNext filters. When the upstream has agreed
 * to fusion, poll filters instead. Both paths share lastKey and hasLastKey, so the comparison
 * always runs against the immediately preceding item, whichever path delivered it.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.observers.BasicFuseableObserver;
import io.reactivex.annotations.Nullable;

public final class DistinctUntilChangedObservable<T, K> extends FilterOperatorBase<T, T> {
    final Function<? super T, K> keySelector;

    final BiPredicate<? super K, ? super K> comparer;

    public DistinctUntilChangedObservable(ObservableSource<T> source, Function<? super T, K> keySelector, BiPredicate<? super K, ? super K> comparer) {
        super(source);
        this.keySelector = keySelector;
        this.comparer = comparer;
    }


    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Each subscription gets its own DistinctObserver, so lastKey state is never shared
        // between subscribers.
        source.subscribe(new DistinctObserver<T, K>(
                observer, keySelector, comparer));
    }

    static final class DistinctObserver<T, K> extends BasicFuseableObserver<T, T> {
        final Function<? super T, K> keySelector;
        final BiPredicate<? super K, ? super K> comparer;
        /**
         * Key of the previous item seen, whether or not that item was emitted; meaningful only
         * once hasLastKey is true, which lets a null key be stored as a real key.
         */
        K lastKey;
        boolean hasLastKey;

        DistinctObserver(Observer<? super T> actual,
                         Function<? super T, K> keySelector,
                         BiPredicate<? super K, ? super K> comparer) {
            super(actual);
            this.keySelector = keySelector;
            this.comparer = comparer;
        }

        @Override
        public void onNext(T value) {
            if (done) {
                return;
            }

            // A non-zero sourceMode means fusion was negotiated, so onNext is only a signal to
            // relay and the actual filtering is done in poll.
            if (sourceMode != 0) {
                downstream.onNext(value);
                return;
            }

            K key;
            try {
                key = keySelector.apply(value);
                if (hasLastKey) {
                    boolean equivalent = comparer.test(lastKey, key);

                    // The key is replaced even when the item is dropped, so keys A, A, B, A emit
                    // A, B, A: each item is compared with its direct predecessor.
                    lastKey = key;

                    if (equivalent) {
                        return;
                    }
                } else {
                    hasLastKey = true;
                    lastKey = key;
                }
            } catch (Throwable ex) {
                // A throwing keySelector or comparer ends the stream through the base class's
                // fail, and the item is not forwarded.
                fail(ex);
                return;
            }

            downstream.onNext(value);
        }

        @Override
        @Nullable
        public T poll() throws Exception {
            // Loops past equivalent items until one with a new key appears or the queue returns
            // null for empty; exceptions from keySelector or comparer propagate to the caller.
            for (; ; ) {
                T value = qd.poll();
                if (value == null) {
                    return null;
                }

                K key = keySelector.apply(value);

                if (!hasLastKey) {
                    hasLastKey = true;
                    lastKey = key;
                    return value;
                }

                if (!comparer.test(lastKey, key)) {
                    lastKey = key;
                    return value;
                }

                lastKey = key;
            }
        }

        @Override
        public int requestFusion(int mode) {
            // Negotiates the mode with the upstream queue and records the outcome in sourceMode,
            // which onNext checks.
            return transitiveBoundaryFusion(mode);
        }
    }
}
