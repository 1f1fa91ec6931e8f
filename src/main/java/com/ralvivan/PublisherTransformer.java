package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.Flowable;
import org.reactivestreams.Publisher;

/**
 * Turns one Flowable into a Publisher; neither side may be null.
 */
public interface PublisherTransformer<Upstream, Downstream> {
  @NonNull
  Publisher<Downstream> transform(@NonNull Flowable<Upstream> upstream);
}
