package com.ralvivan;

public final class SubscribeOperator<T> extends BaseCompletable {
    final EventPublisher<T> source;

    static final class WrapperObserver<T> implements SubscribeObserver<T>, Disposable {

        final CompletionObserver downstream;

        SubscriptionHandle subscription;

        WrapperObserver(CompletionObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(SubscriptionHandle subscription) {
            // Only the first subscription is accepted; the guard rejects a second one.
            if (SubscriptionGuard.validate(this.subscription, subscription)) {
                this.subscription = subscription;
                downstream.onSubscribe(this);
                // Every item is requested at once because items are dropped and only the end
                // signal matters.
                subscription.request(Long.MAX_VALUE);
            }
        }

        @Override
        public boolean isDisposed() {
            // Disposed means dispose has replaced the subscription with the cancelled marker.
            return subscription == SubscriptionGuard.CANCELLED;
        }

        @Override
        public void onNext(T t) {
            // ignored
        }

        @Override
        public void dispose() {
            // WrapperObserver itself is the Disposable
            subscription.cancel();
            subscription = SubscriptionGuard.CANCELLED;
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }

    public SubscribeOperator(EventPublisher<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletionObserver o) {
        source.subscribe(new WrapperObserver<T>(o));
    }
}
