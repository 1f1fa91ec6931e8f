package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ArrayCompositeDisposable;

/**
 * A fixed number of Disposable slots disposed together (RxJava's ArrayCompositeDisposable).
 */
final class Arbiter implements Disposable {

    private final ArrayCompositeDisposable resources;

    Arbiter(int capacity) {
        resources = new ArrayCompositeDisposable(capacity);
    }

    /**
     * Sets the Disposable of the given slot, disposing the previous one. If the arbiter is already
     * disposed, the new Disposable is disposed and false is returned.
     */
    boolean setDisposable(int index, Disposable resource) {
        return resources.setResource(index, resource);
    }

    @Override
    public void dispose() {
        resources.dispose();
    }

    @Override
    public boolean isDisposed() {
        return resources.isDisposed();
    }
}
