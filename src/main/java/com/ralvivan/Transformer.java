package com.ralvivan;

import io.reactivex.annotations.NonNull;

/**
 * Converts a source into a result.
 *
 * @param <T> element type of the source
 * @param <R> result type
 */
public interface Transformer<T, R> {

    @NonNull
    R apply(@NonNull Source<T> upstream);
}
