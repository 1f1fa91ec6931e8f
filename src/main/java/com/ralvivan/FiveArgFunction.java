/*
 * Declares a function taking five non-null arguments and returning a non-null result, which may
 * throw.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;

public abstract interface FiveArgFunction<T1, T2, T3, T4, T5, R>
{
  @NonNull
  public abstract R apply(@NonNull T1 paramT1, @NonNull T2 paramT2, @NonNull T3 paramT3, @NonNull T4 paramT4, @NonNull T5 paramT5)
    throws Exception;
}
