package com.ralvivan;

/**
 * Converts a source into a result.
 *
 * @param <T> element type of the source
 * @param <R> result type
 */
public interface Transformer<T, R> {

    @lz0
    R apply(@lz0 Source<T> upstream);
}
