package com.ralvivan;

import io.reactivex.annotations.NonNull;
import io.reactivex.FlowableSubscriber;
import org.reactivestreams.Subscription;

/**
 * Narrows FlowableSubscriber so the subscription handle is always passed non-null.
 */
public interface SubscribeObserver<T> extends FlowableSubscriber<T> {
    @Override
    void onSubscribe(@NonNull Subscription s);
}
