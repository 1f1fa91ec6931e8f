package com.ralvivan;

import io.reactivex.functions.BiFunction;

/**
 * The name under which some copies use RxJava's {@link BiFunction}.
 *
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <R> the result type
 */
public interface Func2<T1, T2, R> extends BiFunction<T1, T2, R> {
}
