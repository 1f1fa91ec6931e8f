package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.Flowable;

/**
 * Turns a non-null upstream Flowable into a non-null result of type R.
 */
public abstract interface Transformer2<T, R>
{
  @NonNull
  public abstract R transform(@NonNull Flowable<T> upstream);
}
