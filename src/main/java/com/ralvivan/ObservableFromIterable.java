/*
 * Emits the items of an Iterable to each subscriber. subscribeActual gets a new iterator,
 * completes at once if it is empty, and otherwise hands the observer a FromIterableDisposable.
 * Unless the observer negotiated synchronous fusion during onSubscribe, drain then pushes the
 * items; a fused observer pulls them itself through poll.
 */
package com.ralvivan;

import java.util.Iterator;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.annotations.Nullable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.observers.BasicQueueDisposable;
import io.reactivex.internal.functions.ObjectHelper;

public final class ObservableFromIterable<T> extends Observable<T> {
  final Iterable<? extends T> source;

  public ObservableFromIterable(Iterable<? extends T> source) {
    this.source = source;
  }

  @Override
  public void subscribeActual(Observer<? super T> observer) {
    Iterator<? extends T> it;

    // Errors from iterator() or the first hasNext() are delivered through EmptyDisposable.error
    // and end the subscription.
    try {
      it = source.iterator();
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      EmptyDisposable.error(e, observer);
      return;
    }
    boolean b;
    try {
      b = it.hasNext();
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      EmptyDisposable.error(e, observer);
      return;
    }
    if (!b) {
      EmptyDisposable.complete(observer);
      return;
    }

    FromIterableDisposable<T> d = new FromIterableDisposable<T>(observer, it);
    observer.onSubscribe(d);

    // fastPath is set by requestFusion while onSubscribe runs; when it is set the downstream
    // polls, and drain must not also emit.
    if (!d.fastPath) {
      d.drain();
    }
  }

  static final class FromIterableDisposable<T> extends BasicQueueDisposable<T> {

    final Observer<? super T> downstream;

    final Iterator<? extends T> iterator;

    volatile boolean disposed;

    boolean fastPath;

    boolean empty;

    /**
     * Lets poll skip hasNext on its first call, because subscribeActual already confirmed that one
     * element exists.
     */
    boolean started;

    FromIterableDisposable(Observer<? super T> observer, Iterator<? extends T> iterator) {
      this.downstream = observer;
      this.iterator = iterator;
    }

    // only synchronous fusion (mode 1) is supported
    @Override
    public int requestFusion(int mode) {
      // Any requested mode with bit 1 set gets synchronous fusion; other requests get 0, and the
      // push path through drain is used.
      if ((mode & 1) != 0) {
        fastPath = true;
        return 1;
      }
      return 0;
    }

    void drain() {
      for (;;) {
        if (isDisposed()) {
          return;
        }

        T t;

        try {
          t = ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
        } catch (Throwable e) {
          Exceptions.throwIfFatal(e);
          downstream.onError(e);
          return;
        }

        downstream.onNext(t);

        // Checked again after onNext because the downstream may dispose during it; in that case
        // hasNext is not called.
        if (isDisposed()) {
          return;
        }

        boolean b;

        try {
          b = iterator.hasNext();
        } catch (Throwable e) {
          Exceptions.throwIfFatal(e);
          downstream.onError(e);
          return;
        }

        if (!b) {
          if (!isDisposed()) {
            downstream.onComplete();
          }
          return;
        }
      }
    }

    @Override
    public void clear() {
      empty = true;
    }

    @Override
    public void dispose() {
      disposed = true;
    }

    @Override
    public boolean isEmpty() {
      return empty;
    }

    @Nullable
    @Override
    public T poll() {
      if (empty) {
        return null;
      }
      if (!started) {
        started = true;
      } else
      if (!iterator.hasNext()) {
        // Once hasNext is false, empty stays true, so later polls return null without touching the
        // iterator.
        empty = true;
        return null;
      }
      return ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }
  }
}
