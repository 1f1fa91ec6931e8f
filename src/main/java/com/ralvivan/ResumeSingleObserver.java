/*
 * Keeps one cancellation handle across a switch to a new source. onSubscribe swaps the new
 * Disposable into the shared parent reference, and the value or error passes straight through to
 * downstream.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * An Observer2 that replaces the Disposable held by a parent AtomicReference with its own
 * upstream and forwards the value and the error to a downstream Observer2.
 *
 * @param <T> the value type
 */
final class ResumeSingleObserver<T> implements Observer2<T> {

    final AtomicReference<Disposable> parent;

    final Observer2<? super T> downstream;

    ResumeSingleObserver(AtomicReference<Disposable> parent, Observer2<? super T> downstream) {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // If parent already holds the disposed marker, replace disposes d instead of storing it;
        // otherwise the previous Disposable is swapped out without being disposed.
        DisposableHelper.replace(parent, d);
    }

    @Override
    public void onSuccess(T value) {
        // No checks of its own; downstream gets one terminal call whenever upstream sends one.
        downstream.onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        downstream.onError(e);
    }
}
