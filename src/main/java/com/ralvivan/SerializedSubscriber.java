/*
 * Wraps a Subscriber so that onNext, onError and onComplete may be called from several threads
 * while the downstream still sees them one at a time and in order. The first caller emits
 * directly. Callers arriving while an emission is running append their signal to a small linked
 * queue. The emitting thread drains that queue after its own call before releasing the emitting
 * flag. request and cancel pass straight through to the upstream Subscription.
 */
package com.ralvivan;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

public final class SerializedSubscriber<T> implements SubscribeObserver<T>, Subscription {
    final Subscriber<? super T> downstream;
    final boolean delayError;

    /**
     * Capacity of each linked segment of the queue, which is created lazily on first contention.
     */
    static final int BUFFER_SIZE = 4;

    Subscription upstream;

    /**
     * Guarded by this object's monitor; true while some thread is delivering to downstream, and
     * only that thread may call it.
     */
    boolean emitting;
    AppendOnlyLinkedArrayList<Object> queue;
    /**
     * Volatile so the unlocked early checks can drop signals after a terminal event without taking
     * the lock; each check is repeated inside the lock.
     */
    volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> downstream) {
        this(downstream, false);
    }

    public SerializedSubscriber(Subscriber<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }

        // A null item cancels upstream and turns into an onError with NullPointerException.
        if (t == null) {
            upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(BUFFER_SIZE);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainQueue();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                reportError = false;
                if (emitting) {
                    done = true;
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<Object>(BUFFER_SIZE);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    if (delayError) {
                        q.add(err);
                    } else {
                        // Without delayError the error replaces the head of the queue, so queued
                        // items not yet delivered are skipped and the error comes next; with
                        // delayError it is appended and arrives after them.
                        q.setFirst(err);
                    }
                    return;
                }
                done = true;
                emitting = true;
            }
        }

        // A second terminal error cannot go downstream, so it is handed to RxJavaPlugins.onError.
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(BUFFER_SIZE);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }

        downstream.onComplete();

    }

    void drainQueue() {
        AppendOnlyLinkedArrayList<Object> q;

        for (; ; ) {

            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // accept replays queued signals in order and returns true once it delivers a terminal
            // one; the loop then stops with emitting still set, and done already blocks any later
            // signal.
            if (q.accept(downstream)) {
                return;
            }
        }
    }
}
