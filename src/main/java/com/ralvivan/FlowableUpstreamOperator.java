/*
 * Gives a Flowable operator a fixed, non-null upstream, stored once in source and exposed through
 * HasUpstreamPublisher.source().
 */
package com.ralvivan;

import io.reactivex.Flowable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.HasUpstreamPublisher;

import org.reactivestreams.Publisher;

/**
 * Abstract base class for operators that take an upstream source Flowable (RxJava's
 * AbstractFlowableWithUpstream is package-private).
 *
 * @param <T> the upstream value type
 * @param <R> the output value type
 */
abstract class FlowableUpstreamOperator<T, R> extends Flowable<R> implements HasUpstreamPublisher<T> {

    /** The upstream source Flowable. */
    protected final Flowable<T> source;

    FlowableUpstreamOperator(Flowable<T> source) {
        // A null source fails here with a NullPointerException carrying "source is null", not
        // later when the operator is used.
        this.source = ObjectHelper.requireNonNull(source, "source is null");
    }

    /**
     * Final, so a subclass cannot report any upstream other than the one it was built with.
     */
    @Override
    public final Publisher<T> source() {
        return source;
    }
}
