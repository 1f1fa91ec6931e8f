/*
 * Waits for another publisher to emit an item or complete, and only then subscribes the downstream
 * observer to source. The first item from the other publisher cancels that publisher and is
 * handled as completion. An error from the other publisher goes to downstream instead, and source
 * is never subscribed. The same subscriber object is also the Disposable that downstream receives.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public final class TakeUntilFlowable<T, U> extends Source<T> {

    final Subscribable<T> source;

    final Publisher<U> other;

    public TakeUntilFlowable(Subscribable<T> source, Publisher<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> child) {
        TakeUntilSubscriber<T, U> parent = new TakeUntilSubscriber<T, U>(child, source);
        // Only the other publisher is subscribed at this point. Source waits until that publisher
        // signals.
        other.subscribe(parent);
    }

    static final class TakeUntilSubscriber<T, U>
            extends AtomicReference<Disposable> implements SubscribeObserver<U>, Disposable {

        private static final long serialVersionUID = -8565274649390031272L;

        final Observer2<? super T> downstream;

        final Subscribable<T> source;

        Subscription upstream;

        boolean done;

        TakeUntilSubscriber(Observer2<? super T> actual, Subscribable<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate refuses a second subscription, so only the first upstream is kept and
            // downstream's onSubscribe is called at most once.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // Demand is unbounded because only the first signal matters.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(U t) {
            // The first item cancels the other publisher and then follows the same path as
            // completion.
            upstream.cancel();
            onComplete();
        }

        @Override
        public void dispose() {
            upstream.cancel();
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onError(Throwable t) {
            // After done, late errors go to RxJavaPlugins instead of downstream so it sees at most one
            // terminal signal.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;

            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // The done flag ensures that source is subscribed at most once, even when onNext is
            // followed by onComplete.
            if (done) {
                return;
            }
            done = true;

            // Hands off to source through a ResumeSingleObserver built from this subscriber and
            // downstream.
            source.subscribe(new ResumeSingleObserver<T>(this,downstream));
        }


    }
}
