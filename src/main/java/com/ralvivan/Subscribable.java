package com.ralvivan;

/**
 * 事件发射器
 */
public interface Subscribable<T> {
    /**
     * The subscriber may accept a supertype of T, so one subscriber can serve several emitters.
     */
    void subscribe(@NonNull Subscriber<? super T> subscriber);
}
