package com.ralvivan;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observer;

/**
 * The name under which view observables call RxBinding's main-thread check.
 */
final class ObservableHelper {

    private ObservableHelper() {
        throw new AssertionError("No instances.");
    }

    /**
     * Returns true on the main thread; otherwise signals an IllegalStateException to the observer
     * (after an already disposed Disposable) and returns false.
     */
    static boolean checkSubscribe(Observer<?> observer) {
        return Preconditions.checkMainThread(observer);
    }
}
