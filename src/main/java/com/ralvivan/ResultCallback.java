/*
 * Reports non-null values, a non-null error, or completion through separate methods.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;

public interface ResultCallback<T> {
    void onResult(@NonNull T value);

    void onError(@NonNull Throwable error);

    void onComplete();
}
