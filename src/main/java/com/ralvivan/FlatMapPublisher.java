/*
 * Runs a flatMap on each rail of a parallel flow. subscribe wraps each downstream subscriber in a
 * FlowableFlatMap subscriber built from the mapper and settings, then subscribes the source with
 * those wrappers, index for index.
 */
package com.ralvivan;

import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.flowable.FlowableFlatMap;

/**
 * Applies the mapper on every rail. Parallelism matches the source, so each subscriber pairs with one
 * source rail.
 */
public final class FlatMapPublisher<T, R> extends ParallelFlowable<R> {

    final ParallelFlowable<T> source;
    final Function<? super T, ? extends Publisher<? extends R>> mapper;
    final boolean delayErrors;
    /**
     * Caps how many inner publishers one rail subscribes to at once.
     */
    final int maxConcurrency;
    /**
     * Number of items requested up front from each inner publisher.
     */
    final int prefetch;

    public FlatMapPublisher(ParallelFlowable<T> source, Function<? super T, ? extends Publisher<? extends R>> mapper, boolean delayErrors,
            int maxConcurrency, int prefetch) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.prefetch = prefetch;
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    @Override
    public void subscribe(Subscriber<? super R>[] subscribers) {
        // validate fails when the array length differs from parallelism(); it has then already
        // signalled the error to the subscribers.
        if (!validate(subscribers)) {
            return;
        }

        int n = subscribers.length;
        Subscriber[] parents = new Subscriber[n];

        for (int i = 0; i < n; i++) {
            parents[i] = FlowableFlatMap.subscribe(subscribers[i], mapper, delayErrors, maxConcurrency, prefetch);
        }

        source.subscribe(parents);
    }
}
