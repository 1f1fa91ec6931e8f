/*
 * Declares an emitter of values of type T built on RxJava's Cancellable and Disposable types. It
 * pushes values or errors, reports whether it is disposed, and accepts a cancellation hook or a
 * disposable resource.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Cancellable;
import io.reactivex.disposables.Disposable;

public abstract interface Emitter2<T>
{
  public abstract void emitError(@NonNull Throwable paramThrowable);
  
  public abstract void emit(@NonNull T paramT);
  
  public abstract boolean isDisposed();
  
  public abstract void setCancellable(@Nullable Cancellable paramC);
  
  public abstract void setDisposable(@Nullable Disposable paramDisposable);
  
  /**
   * Unlike emitError, this returns a boolean that tells the caller whether the error was taken.
   */
  public abstract boolean tryEmitError(@NonNull Throwable paramThrowable);
}
