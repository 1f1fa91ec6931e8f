package com.ralvivan;

/**
 * Applies settings and signals the outcome through the sink, which must not be null.
 */
public interface OnuSettings {

    void configure(@NonNull CompletableSink completableSink);
}
