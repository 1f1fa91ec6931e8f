package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Provides a mechanism for receiving push-based notifications.
 */

public interface Observer<T> extends io.reactivex.Observer<T> {
    /**
     * Called when the source finishes normally.
     */
    void onComplete();

    /**
     * Called with the {@code Disposable} of the connection to the source.
     */
    void onSubscribe(@NonNull Disposable d);

    /**
     * Called when the source fails with the given error.
     */
    void onError(@NonNull Throwable e);

    /**
     * Called once upstream signals a value.
     */
    void onNext(@NonNull T t);

}
