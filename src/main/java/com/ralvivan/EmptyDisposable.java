/*
 * Enum singleton disposable that also serves as an always-empty fusion queue. The static helpers
 * pass INSTANCE to an observer through onSubscribe and then immediately signal completion or the
 * given error. INSTANCE reports itself disposed and NEVER does not, while dispose does nothing for
 * either constant.
 */
package com.ralvivan;

import io.reactivex.Observer;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.annotations.Nullable;

/** An empty disposable that can be used to signal immediate completion to an observer. */
public enum EmptyDisposable implements QueueDisposable<Object> {
  INSTANCE,
  NEVER;

  public static void completeSubscriber(Observer<?> s) {
    // onSubscribe is sent before the terminal signal, the order observers expect.
    s.onSubscribe(INSTANCE);
    s.onComplete();
  }

  @Override
  public boolean isDisposed() {
    return this == INSTANCE;
  }

  @Override
  public boolean offer(Object value) {
    // The queue is always empty and accepts nothing, so any offer is rejected.
    throw new UnsupportedOperationException("Should not be called!");
  }

  public static void completeMaybe(MaybeSink<?> s) {
    s.onSubscribe(INSTANCE);
    s.onComplete();
  }

  public static void errorSubscriber(Throwable e, Observer<?> s) {
    s.onSubscribe(INSTANCE);
    s.onError(e);
  }

  public static void completeCompletable(CompletableObserver s) {
    s.onSubscribe(INSTANCE);
    s.onComplete();
  }

  public static void errorCompletable(Throwable e, CompletableObserver s) {
    s.onSubscribe(INSTANCE);
    s.onError(e);
  }

  public static void errorObserver(Throwable e, Observer2<?> s) {
    s.onSubscribe(INSTANCE);
    s.onError(e);
  }

  public static void errorMaybe(Throwable e, MaybeSink<?> s) {
    s.onSubscribe(INSTANCE);
    s.onError(e);
  }

  @Override
  public boolean offer(Object v1, Object v2) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  /**
   * Worked values: a requested mode of 3 returns 2, and a mode of 1 returns 0.
   */
  @Override
  public int requestFusion(int mode) {
    // only the asynchronous fusion flag is kept
    return mode & 2;
  }

  @Override
  @Nullable
  public Object poll() throws Exception {
    // Always null, consistent with isEmpty always returning true.
    return null;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public void clear() {
    // nothing to do
  }

  @Override
  public void dispose() {
    // nothing to do
  }
}
