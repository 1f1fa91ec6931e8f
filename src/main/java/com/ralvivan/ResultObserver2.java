package com.ralvivan;

/**
 * Receiver of a {@link ResultEmitter}'s result: the value through onSuccess, or the error.
 *
 * @param <T> the value type
 */
public interface ResultObserver2<T> extends Observer2<T> {
}
