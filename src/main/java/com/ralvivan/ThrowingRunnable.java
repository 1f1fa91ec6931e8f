/*
 * RxJava Action whose run may throw any exception.
 */
package com.ralvivan;

/**
 * 抛出异常的Runnable，相对{@link Runnable}，{@link #run()}方法会抛出异常
 */
public
interface ThrowingRunnable extends io.reactivex.functions.Action {
    void run() throws Exception;

}
