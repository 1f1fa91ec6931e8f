package com.ralvivan;

/**
 * Wraps each rail. Every value is passed to predicate, and when it throws, retryHandler is asked
 * with the attempt number and the error whether to retry, skip, stop or fail.
 */
public final class FlowableRetryPredicate<T> extends FlatMapSource<T> {

    final FlatMapSource<T> source;

    final Consumer<? super T> predicate;

    final Func2<? super Long, ? super Throwable, FailureHandling> retryHandler;

    public FlowableRetryPredicate(FlatMapSource<T> source,
                                  Consumer<? super T> predicate,
                                  Func2<? super Long, ? super Throwable, FailureHandling> retryHandler) {
        this.source = source;
        this.predicate = predicate;
        this.retryHandler = retryHandler;
    }

    @Override
    public void subscribeActual(ResultObserver<? super T>[] subscribers) {
        if (validate(subscribers)) {
            int n = subscribers.length;
            @SuppressWarnings("unchecked")
            ResultObserver<T>[] parents = new ResultObserver[n];
            for (int i = 0; i < n; i++) {
                ResultObserver<? super T> a = subscribers[i];
                // Conditional subscribers keep the tryOnNext path, so a rejected value can be
                // reported back instead of costing an extra request.
                if (a instanceof ConditionalResultObserver) {
                    parents[i] = new ConditionalRetrySubscriber<T>(
                            (ConditionalResultObserver<? super T>) a,
                            predicate,
                            retryHandler
                    );
                } else {
                    parents[i] = new RetrySubscriber<T>(
                            a,
                            predicate,
                            retryHandler
                    );
                }
            }

            source.subscribeActual(parents);
        }
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    static final class RetrySubscriber<T> implements ConditionalResultObserver<T>, SubscriptionHandle {

        final ResultObserver<? super T> downstream;

        final Consumer<? super T> predicate;

        final Func2<? super Long, ? super Throwable, FailureHandling> handler;

        SubscriptionHandle upstream;

        boolean done;

        RetrySubscriber(
                ResultObserver<? super T> actual,
                Consumer<? super T> predicate,
                Func2<? super Long, ? super Throwable, FailureHandling> handler) {
            this.downstream = actual;
            this.predicate = predicate;
            this.handler = handler;
        }


        @Override
        public void request(long n) {
            this.upstream.request(n);
        }


        @Override
        public void onNext(T t) {
            // A value that was not delivered is replaced by requesting one more, so upstream
            // demand stays at what downstream asked for.
            if (!tryOnNext(t)) {
                upstream.request(1);
            }
        }

        @Override
        public boolean tryOnNext(T t) {

            if (done) {
                return false;
            }

            // r counts failed attempts for this value only. If the predicate fails twice and then
            // passes, the handler sees 1 and then 2.
            long r = 0;
            for (; ; ) {

                try {
                    predicate.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    FailureHandling action;
                    try {
                        // If the handler itself throws or returns null, upstream is cancelled and
                        // both errors go downstream together.
                        action = (FailureHandling) ObjectHelper2.requireNonNull(handler.apply(++r, e),
                                "The errorHandler returned a null item");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        cancel();
                        onError(new CompositeException(e, exc));
                        return false;
                    }
                    switch (action) {
                        // RETRY runs the predicate again on the same value, with no limit other
                        // than the handler's answer.
                        case RETRY:
                            continue;
                        // STOP cancels upstream and completes downstream normally. SKIP drops only
                        // this value.
                        case STOP:
                            cancel();
                            onComplete();
                            break;
                        case SKIP:
                            break;
                        // Any other action ends the rail with the predicate's error.
                        default:
                            cancel();
                            onError(e);
                            break;
                    }
                    return false;
                }

                downstream.onNext(t);
                return true;
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void onSubscribe(SubscriptionHandle s) {
            if (ObjectHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            // done lets only one terminal signal through. A later error goes to RxJavaPlugins
            // instead.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }
    }

    static final class ConditionalRetrySubscriber<T> implements ConditionalResultObserver<T>, SubscriptionHandle {

        final ConditionalResultObserver<? super T> downstream;

        final Consumer<? super T> predicate;

        final Func2<? super Long, ? super Throwable, FailureHandling> handler;

        SubscriptionHandle upstream;

        boolean done;

        ConditionalRetrySubscriber(
                ConditionalResultObserver<? super T> actual,
                Consumer<? super T> predicate,
                Func2<? super Long, ? super Throwable, FailureHandling> handler) {
            this.downstream = actual;
            this.predicate = predicate;
            this.handler = handler;
        }


        @Override
        public void request(long n) {
            this.upstream.request(n);
        }


        @Override
        public void onNext(T t) {
            // Unlike the plain subscriber, no replacement is requested once a STOP or an error has
            // finished the rail.
            if (!tryOnNext(t) && !done) {
                upstream.request(1);
            }
        }

        @Override
        public boolean tryOnNext(T t) {

            if (done) {
                return false;
            }

            long r = 0;
            for (; ; ) {

                try {
                    predicate.accept(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    FailureHandling action;
                    try {
                        action = (FailureHandling) ObjectHelper2.requireNonNull(handler.apply(++r, e),
                                "The errorHandler returned a null item");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        cancel();
                        onError(new CompositeException(e, exc));
                        return false;
                    }
                    switch (action) {
                        case RETRY:
                            continue;
                        case STOP:
                            cancel();
                            onComplete();
                            break;
                        case SKIP:
                            break;
                        default:
                            cancel();
                            onError(e);
                            break;
                    }
                    return false;
                }

                // The downstream's answer is passed back, so a value it rejects is also replaced
                // by the caller.
                return downstream.tryOnNext(t);
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
        }

        @Override
        public void onSubscribe(SubscriptionHandle s) {
            if (ObjectHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }
    }
}
