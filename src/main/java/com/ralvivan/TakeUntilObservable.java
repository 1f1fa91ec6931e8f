/*
 * Forwards the main source's values only after the other source has emitted or completed, while
 * the main source's errors and completion pass through at any time. Both subscriptions sit in one
 * two-slot ArrayCompositeDisposable, slot 0 for the main source and slot 1 for the other. That
 * arbiter is the SerializedObserver's upstream, so disposing downstream cancels both. The other
 * source opens the volatile gate, and both observers write through the same SerializedObserver so
 * their events reach the child one at a time.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.observers.SerializedObserver;
import io.reactivex.internal.disposables.ArrayCompositeDisposable;

/**
 * Drops the source's events until the other observable emits or completes.
 *
 * @param <T> the value type of the main Observable
 * @param <U> the value type of the other Observable
 */
public final class TakeUntilObservable<T, U> extends FilterOperatorBase<T, T>
{
    final ObservableSource<U> other;

    public TakeUntilObservable(ObservableSource<T> source, ObservableSource<U> other)
    {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super T> child)
    {
        SerializedObserver<T> serial = new SerializedObserver<>(child);

        final ArrayCompositeDisposable arbiter = new ArrayCompositeDisposable(2);
        serial.onSubscribe(arbiter);

        final TakeUntilMainObserver<T> parent = new TakeUntilMainObserver<>(serial, arbiter);

        // The other source is subscribed first so the gate can open before the main source
        // produces its first value.
        other.subscribe(new OtherObserver(arbiter, parent, serial));

        source.subscribe(parent);
    }

    final class OtherObserver implements Observer<U>
    {
        private final ArrayCompositeDisposable                   arbiter;
        private final TakeUntilMainObserver<T> mainObserver;
        private final SerializedObserver<T>    serializedMain;
        Disposable upstream;

        OtherObserver(ArrayCompositeDisposable arbiter, TakeUntilMainObserver<T> mainObserver, SerializedObserver<T> serializedMain)
        {
            this.arbiter = arbiter;
            this.mainObserver = mainObserver;
            this.serializedMain = serializedMain;
        }

        @Override
        public void onSubscribe(Disposable d)
        {
            if (DisposableHelper.validate(this.upstream, d))
            {
                this.upstream = d;
                arbiter.setResource(1, d);
            }
        }

        @Override
        public void onNext(U t)
        {
            // Only the first value matters, so the other subscription is cancelled and the gate
            // stays open for good.
            upstream.dispose();
            mainObserver.gate = true;
        }

        @Override
        public void onError(Throwable t)
        {
            // An error from the other source cancels both subscriptions and ends the downstream
            // with that error.
            arbiter.dispose();
            serializedMain.onError(t);
        }

        @Override
        public void onComplete()
        {
            // Completion without any value also opens the gate; no dispose is needed because the
            // other source has already finished.
            mainObserver.gate = true;
        }
    }

    static final class TakeUntilMainObserver<T> implements Observer<T>
    {
        final Observer<? super T> downstream;

        final ArrayCompositeDisposable arbiter;
        Disposable upstream;

        /**
         * Volatile because it is written by the other source's observer, which may run on another
         * thread.
         */
        volatile boolean gate;

        /**
         * Latches once a value has passed the gate, so later values skip the volatile read.
         */
        boolean notified;

        TakeUntilMainObserver(Observer<? super T> downstream, ArrayCompositeDisposable arbiter)
        {
            this.downstream = downstream;
            this.arbiter = arbiter;
        }

        @Override
        public void onSubscribe(Disposable d)
        {
            if (DisposableHelper.validate(this.upstream, d))
            {
                this.upstream = d;
                arbiter.setResource(0, d);
            }
        }

        @Override
        public void onNext(T t)
        {
            if (notified)
            {
                downstream.onNext(t);
            }
            else
            {
                if (gate)
                {
                    notified = true;
                    downstream.onNext(t);
                }
            }
        }

        @Override
        public void onError(Throwable t)
        {
            arbiter.dispose();
            downstream.onError(t);
        }

        @Override
        public void onComplete()
        {
            arbiter.dispose();
            downstream.onComplete();
        }
    }
}
