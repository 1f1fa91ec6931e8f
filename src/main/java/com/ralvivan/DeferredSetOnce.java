package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscription;

/**
 * The name under which some copies call RxJava's {@link SubscriptionHelper}.
 */
final class DeferredSetOnce {

    private DeferredSetOnce() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Returns true for a positive request amount; otherwise reports the error and returns false.
     */
    static boolean isValidRequest(long n) {
        return SubscriptionHelper.validate(n);
    }

    /**
     * Sets the Subscription once and requests the given amount from it.
     */
    static boolean setOnce(AtomicReference<Subscription> field, Subscription s, long request) {
        return SubscriptionHelper.setOnce(field, s, request);
    }

    /**
     * Atomically swaps in the cancelled marker and cancels the previous Subscription.
     */
    static boolean cancel(AtomicReference<Subscription> field) {
        return SubscriptionHelper.cancel(field);
    }
}
