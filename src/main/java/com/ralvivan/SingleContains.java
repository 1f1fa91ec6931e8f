/*
 * Emits, for each item of the source, a Boolean that tells whether comparer matches the item
 * against the fixed value; results pass downstream as items arrive. ContainsObserver wraps the
 * downstream observer and passes the upstream Disposable straight through. If the comparer throws,
 * fatal errors are rethrown. Otherwise the upstream is disposed and the error sent downstream.
 * After that, items are ignored and later errors go to RxJavaPlugins.onError.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 用于检查源发射的item是否与给定值相符
 *
 * @param <T> the value type
 */
public final class SingleContains<T> extends Source<Boolean> {

    final Subscribable<T> source;

    final Object value;

    final BiPredicate<Object, Object> comparer;

    public SingleContains(Subscribable<T> source, Object value, BiPredicate<Object, Object> comparer) {
        this.source = source;
        this.value = value;
        this.comparer = comparer;
    }

    @Override
    protected void subscribeActual(Observer2<? super Boolean> observer) {
        source.subscribe(new ContainsObserver(observer));
    }

    final class ContainsObserver implements Observer2<T> {

        private final Observer2<? super Boolean> downstream;

        Disposable upstream;

        boolean done;

        ContainsObserver(Observer2<? super Boolean> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.upstream = d;
            downstream.onSubscribe(d);
        }

        @Override
        public void onNext(T v) {
            if (done) {
                return;
            }
            boolean b;
            try {
                // The item is always the first argument and value the second, which matters for a
                // comparer that is not symmetric.
                b = comparer.test(v, value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                done = true;
                upstream.dispose();
                downstream.onError(ex);
                return;
            }
            downstream.onNext(b);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }
    }
}
