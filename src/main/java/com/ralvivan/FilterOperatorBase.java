package com.ralvivan;

import io.reactivex.ObservableSource;

/**
 * The name under which most operator copies of this package extend
 * {@link AbstractObservableWithUpstream}.
 *
 * @param <T> the input source type
 * @param <U> the output type
 */
abstract class FilterOperatorBase<T, U> extends AbstractObservableWithUpstream<T, U> {

    FilterOperatorBase(ObservableSource<T> source) {
        super(source);
    }
}
