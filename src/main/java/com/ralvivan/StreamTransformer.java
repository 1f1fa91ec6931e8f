/*
 * Turns an upstream RxJava Observable into an ObservableSource of another element type.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public interface StreamTransformer<Upstream, Downstream> {
    @NonNull
    ObservableSource<Downstream> apply(@NonNull Observable<Upstream> upstream);
}
