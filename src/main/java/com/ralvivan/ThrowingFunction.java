/*
 * Wraps a downstream CompletableObserver in another, and may throw a checked exception.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.CompletableObserver;

public interface ThrowingFunction {
    @NonNull
    CompletableObserver transform(@NonNull CompletableObserver sink) throws Exception;
}
