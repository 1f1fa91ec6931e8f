/*
 * Drops the first count items of the source and relays the rest. SkipObserver keeps a countdown,
 * while errors, completion and disposal pass straight through to the downstream or the upstream.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Skips a specified number of elements from the beginning of the source observable.
 *
 * @param <T> the value type
 */

public final class ObservableSkip<T> extends FilterOperatorBase<T, T> {
  final long count;
  public ObservableSkip(ObservableSource<T> source, long count) {
    super(source);
    this.count = count;
  }

  @Override
  public void subscribeActual(Observer<? super T> s) {
    source.subscribe(new SkipObserver<T>(s, count));
  }

  static final class SkipObserver<T> implements Observer<T>, Disposable {
    final Observer<? super T> downstream;
    /**
     * Changed only from onNext, which is not synchronized, so it relies on the serial onNext calls
     * of the Observer contract.
     */
    long remaining;
    Disposable upstream;

    SkipObserver(Observer<? super T> actual, long count) {
      this.downstream = actual;
      this.remaining = count;
    }

    @Override
    public void onSubscribe(Disposable d) {
      if (DisposableHelper.validate(this.upstream, d)) {
        this.upstream = d;
        downstream.onSubscribe(this);
      }
    }

    @Override
    public void onNext(T t) {
      // Counts remaining down to zero before relaying: with count 2, items A, B, C give only C
      // downstream, and a count of 0 passes everything.
      if (remaining != 0L) {
        remaining--;
      } else {
        downstream.onNext(t);
      }
    }

    @Override
    public void onError(Throwable t) {
      downstream.onError(t);
    }

    @Override
    public void onComplete() {
      downstream.onComplete();
    }

    @Override
    public void dispose() {
      upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
      return upstream.isDisposed();
    }

  }
}
