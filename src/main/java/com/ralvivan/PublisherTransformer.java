package com.ralvivan;

/**
 * Turns one TimedObservable into a PublisherSource; neither side may be null.
 */
public interface PublisherTransformer<Upstream, Downstream> {
  @NonNull
  PublisherSource<Downstream> transform(@NonNull TimedObservable<Upstream> upstream);
}
