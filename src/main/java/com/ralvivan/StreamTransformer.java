package com.ralvivan;

/**
 * Converts an upstream of one element type into a source of another.
 */
public interface StreamTransformer<Upstream, Downstream> {
    @NonNull
    ReactiveSource<Downstream> apply(@NonNull ReactiveStream<Upstream> upstream);
}
