/*
 * Runs a consumer on each upstream Disposable before the downstream observer sees it.
 * subscribeActual wraps the observer in DoOnSubscribeObserver and subscribes that wrapper to the
 * source. If the consumer throws a non-fatal error, the upstream is disposed and the error goes
 * downstream through EmptyDisposable.errorObserver. In that case the downstream onSubscribe is
 * never called with the upstream Disposable.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.Consumer;

public final class ObservableDoOnSubscribe<T> extends Source<T> {

    final Subscribable<T> source;

    final Consumer<? super Disposable> onSubscribeConsumer;

    public ObservableDoOnSubscribe(Subscribable<T> source, Consumer<? super Disposable> onSubscribeConsumer) {
        this.source = source;
        this.onSubscribeConsumer = onSubscribeConsumer;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new DoOnSubscribeObserver<T>(observer, onSubscribeConsumer));
    }

    static final class DoOnSubscribeObserver<T> implements Observer2<T> {

        final Observer2<? super T> downstream;

        final Consumer<? super Disposable> onSubscribeConsumer;

        boolean done;

        DoOnSubscribeObserver(Observer2<? super T> actual, Consumer<? super Disposable> onSubscribe) {
            this.downstream = actual;
            this.onSubscribeConsumer = onSubscribe;
        }

        @Override
        public void onSubscribe(Disposable s) {
            try {
                onSubscribeConsumer.accept(s);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Set first so that items still arriving are dropped and a later onError goes to
                // RxJavaPlugins rather than to a downstream that already received an error.
                done = true;
                s.dispose();
                EmptyDisposable.errorObserver(e, downstream);
                return;
            }

            downstream.onSubscribe(s);
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            downstream.onError(t);
        }

    }
}
