/*
 * Declares subscribing an observer, notifying a given observer of a success value or an error, and
 * cancelling.
 */
package com.ralvivan;

/**
 * 结果发射器
 *
 * @param <T> 发射的泛类
 */
public  interface ResultEmitter<T> {
    void subscribe(ResultObserver2<T> resultObserver);
    void notifySuccess(ResultObserver2<T> resultObserver, T t);

    void notifyError(ResultObserver2<T> resultObserver, Throwable t);

    void cancel();
}
