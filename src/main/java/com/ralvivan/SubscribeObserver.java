package com.ralvivan;

/**
 * Narrows Observer so the subscription handle is always passed non-null.
 */
public interface SubscribeObserver<T> extends Observer<T> {
    @Override
    void onSubscribe(@NonNull Disposable d);
}
