/*
 * Turns an RxJava Observable of T into a result of type R.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

public interface ResultMapper<T, R> {

    @NonNull
    R map(@NonNull final Observable<T> source);

}
