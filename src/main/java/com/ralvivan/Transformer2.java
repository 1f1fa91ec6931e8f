package com.ralvivan;

/**
 * Turns a non-null upstream TimedObservable into a non-null result of type R.
 */
public abstract interface Transformer2<T, R>
{
  @NonNull
  public abstract R transform(@NonNull TimedObservable<T> upstream);
}
