package com.ralvivan;

/**
 * Applies the mapper on every rail. Size matches the source, so each subscriber pairs with one
 * source rail.
 */
public final class FlatMapPublisher<T, R> extends FlatMapSource<R> {

    final FlatMapSource<T> source;
    final Function<? super T, ? extends PublisherSource<? extends R>> mapper;
    final boolean delayErrors;
    final int maxConcurrency;
    final int prefetch;

    public FlatMapPublisher(FlatMapSource<T> source, Function<? super T, ? extends PublisherSource<? extends R>> mapper, boolean delayErrors,
            int maxConcurrency, int prefetch) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.prefetch = prefetch;
    }

    @Override
    public int size() {
        return source.size();
    }

    @Override
    public void subscribeActual(ResultObserver<? super R>[] subscribers) {
        // Returns without subscribing the source when validation fails.
        if (!validate(subscribers)) {
            return;
        }

        int n = subscribers.length;
        ResultObserver[] parents = new ResultObserver[n];

        // Every subscriber gets its own wrapper with the same mapper, error mode, concurrency and
        // prefetch. parents[i] feeds subscribers[i].
        for (int i = 0; i < n; i++) {
            parents[i] = FlatMapOperator.createSubscriber(subscribers[i], mapper, delayErrors, maxConcurrency, prefetch);
        }

        source.subscribeActual(parents);
    }
}
