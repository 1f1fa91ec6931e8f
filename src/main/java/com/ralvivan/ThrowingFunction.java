package com.ralvivan;

/**
 * May throw any exception, checked ones included, which callers must handle.
 */
public interface ThrowingFunction {
    @NonNull
    CompletableSink transform(@NonNull CompletableSink sink) throws Exception;
}
