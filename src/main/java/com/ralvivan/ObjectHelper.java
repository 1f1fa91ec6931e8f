package com.ralvivan;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscription;

/**
 * The helper calls some copies make under this name: requireNonNull from RxJava's ObjectHelper and
 * the Subscription checks of RxJava's {@link SubscriptionHelper}.
 */
final class ObjectHelper {

    /** The cancelled Subscription marker. */
    static final Subscription CANCELLED = SubscriptionHelper.CANCELLED;

    private ObjectHelper() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Returns the object if it is not null, otherwise throws a NullPointerException with the message.
     */
    static <T> T requireNonNull(T object, String message) {
        return io.reactivex.internal.functions.ObjectHelper.requireNonNull(object, message);
    }

    /**
     * Returns true if current is null and next is not; otherwise cancels next and reports the
     * error.
     */
    static boolean validate(Subscription current, Subscription next) {
        return SubscriptionHelper.validate(current, next);
    }

    /**
     * Sets the Subscription once, cancelling it and reporting if the field was already set.
     */
    static boolean setOnce(AtomicReference<Subscription> field, Subscription s) {
        return SubscriptionHelper.setOnce(field, s);
    }

    /**
     * Atomically swaps in the cancelled marker and cancels the previous Subscription.
     *
     * @return true if this call cancelled it
     */
    static boolean cancel(AtomicReference<Subscription> field) {
        return SubscriptionHelper.cancel(field);
    }
}
