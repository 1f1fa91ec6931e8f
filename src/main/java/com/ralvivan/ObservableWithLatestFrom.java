/*
 * Passes main items downstream until the other source emits an item, completes or fails, any of
 * which ends the stream. An item or completion from the other source disposes the main
 * subscription and completes downstream. An error from it disposes the main subscription and
 * errors downstream. Main completion or error disposes the other subscription. Every downstream
 * signal from either source goes through the drain helper, together with this observer, itself an
 * AtomicInteger, and one shared AtomicThrowable.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.AtomicThrowable;

public final class ObservableWithLatestFrom<T, U> extends FilterOperatorBase<T, T> {

    final ObservableSource<? extends U> other;

    public ObservableWithLatestFrom(ObservableSource<T> source, ObservableSource<? extends U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        final WithLatestFromObserver<T, U> wlf = new WithLatestFromObserver<T, U>(t);
        // Downstream gets the disposable first, and the other source is subscribed before the main
        // one. If the other source signals synchronously, mainDisposable is already disposed when
        // the main source subscribes.
        t.onSubscribe(wlf);
        other.subscribe(wlf.otherObserver);
        source.subscribe(wlf);
    }

    static final class WithLatestFromObserver<T, U>
            extends AtomicInteger
            implements Observer<T>, Disposable {

        private static final long serialVersionUID = 1418547743690811973L;

        final Observer<? super T> downstream;

        final AtomicReference<Disposable> mainDisposable;

        final WithLatestFromObserver<T, U>.OtherObserver otherObserver;

        final AtomicThrowable errors;

        WithLatestFromObserver(Observer<? super T> actual) {
            this.downstream = actual;
            this.mainDisposable = new AtomicReference<Disposable>();
            this.otherObserver = new OtherObserver();
            this.errors = new AtomicThrowable();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // replace disposes d at once if the other source already disposed the main side.
            DisposableHelper.replace(mainDisposable, d);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(mainDisposable.get());
        }

        void completeMain() {
            DisposableHelper.dispose(mainDisposable);
            SubscriberDrainHelper.drainObserverComplete(downstream, this, errors);
        }

        @Override
        public void dispose() {
            // Disposing cancels both subscriptions and sends nothing downstream.
            DisposableHelper.dispose(mainDisposable);
            DisposableHelper.dispose(otherObserver);
        }

        @Override
        public void onError(Throwable e) {
            DisposableHelper.dispose(otherObserver);
            SubscriberDrainHelper.drainObserverError(downstream, e, this, errors);
        }

        @Override
        public void onNext(T t) {
            SubscriberDrainHelper.drainObserverNext(downstream, t, this, errors);
        }

        void errorMain(Throwable e) {
            DisposableHelper.dispose(mainDisposable);
            SubscriberDrainHelper.drainObserverError(downstream, e, this, errors);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(otherObserver);
            SubscriberDrainHelper.drainObserverComplete(downstream, this, errors);
        }

        final class OtherObserver extends AtomicReference<Disposable> implements Observer<U> {

            private static final long serialVersionUID = -8693423678067375039L;

            @Override
            public void onSubscribe(Disposable p) {
                DisposableHelper.replace(this, p);
            }

            @Override
            public void onNext(U t) {
                // Any single item from the other source ends the stream; its value is ignored.
                DisposableHelper.dispose(this);
                completeMain();
            }

            @Override
            public void onError(Throwable t) {
                errorMain(t);
            }

            @Override
            public void onComplete() {
                completeMain();
            }
        }
    }
}
