/*
 * Handles a stream that delivers one of success, error or completion, forwarding each to a
 * supplied callback. The AtomicReference it extends holds the upstream Disposable, and each
 * callback path first marks it disposed, so isDisposed reports true once any callback starts.
 * Exceptions from a callback never reach the caller: fatal ones are rethrown, and all others go to
 * RxJavaPlugins.onError.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.observers.LambdaConsumerIntrospection;

public final class LambdaObserver<T> extends AtomicReference<Disposable>
        implements MaybeSink<T>, Disposable, LambdaConsumerIntrospection {

    private static final long serialVersionUID = -6076952298809384986L;
    final Consumer<? super T> onNextAction;

    final Consumer<? super Throwable> onErrorAction;

    final ThrowingRunnable onCompleteAction;

    public LambdaObserver(Consumer<? super T> actual, Consumer<? super Throwable> actual2, ThrowingRunnable actual3) {
        this.onNextAction = actual;
        this.onErrorAction = actual2;
        this.onCompleteAction = actual3;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // setOnce rejects a second Disposable, so only the first upstream is kept.
        DisposableHelper.setOnce(this, d);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    @Override
    public boolean hasCustomOnError() {
        // True unless the error callback is the library's placeholder for a missing handler.
        return onErrorAction != Functions.ON_ERROR_MISSING;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public void onNext(T t) {
        // Replaces the upstream reference without disposing it, since the stream has already
        // delivered its value.
        lazySet(DisposableHelper.DISPOSED);
        try {
            onNextAction.accept(t);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }

    @Override
    public void onError(Throwable t) {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorAction.accept(t);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Pairs the original error with the callback's failure so neither is lost.
            RxJavaPlugins.onError(new CompositeException(t, ex));
        }
    }

    @Override
    public void onComplete() {
        lazySet(DisposableHelper.DISPOSED);
        try {
            onCompleteAction.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }
}
