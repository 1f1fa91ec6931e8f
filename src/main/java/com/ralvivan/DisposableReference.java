/*
 * Holds a non-null value until close swaps it out atomically and passes it to onDispose; isActive
 * stays true only while the value is held.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.functions.ObjectHelper;

abstract class DisposableReference<T> extends AtomicReference<T> implements Disposable2 {

    private static final long serialVersionUID = 6537757548749041217L;

    DisposableReference(T data) {
        super(ObjectHelper.requireNonNull(data, "value is null"));
    }

    protected abstract void onDispose(@NonNull T data);

    @Override
    public final boolean isActive() {
        return get() != null;
    }

    @Override
    public final void close() {
        if (get() == null)
            return;
        // getAndSet lets only one of several racing callers receive the value, so onDispose runs
        // once.
        T pre = getAndSet(null);
        if (pre == null)
            return;
        onDispose(pre);
    }
}
