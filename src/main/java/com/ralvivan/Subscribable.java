package com.ralvivan;

import io.reactivex.annotations.NonNull;

/**
 * 事件发射器
 */
public interface Subscribable<T> {
    /**
     * Hands the subscriber to this source so it can receive emitted T values.
     */
    void subscribe(@NonNull Observer2<? super T> subscriber);
}
