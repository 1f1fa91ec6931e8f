/*
 * Base for Observable operators that wrap an upstream source: it stores the source once and
 * returns it through HasUpstreamObservableSource, so RxJava can look through the operator.
 */
package com.ralvivan;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.internal.fuseable.HasUpstreamObservableSource;

/**
 * Base class for operators with a source consumable pipeline (RxJava's AbstractObservableWithUpstream,
 * which RxJava keeps package-private, so the operator copies in this package use this one).
 *
 * @param <T> the input source type
 * @param <U> the output type
 */
abstract class FilterOperatorBase<T, U> extends Observable<U> implements HasUpstreamObservableSource<T> {

    /** The source consumable Observable. */
    protected final ObservableSource<T> source;

    /**
     * Package-private, so only operators in this package extend it.
     */
    FilterOperatorBase(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    public final ObservableSource<T> source() {
        return source;
    }
}
