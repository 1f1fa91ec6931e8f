package com.ralvivan;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

/**
 * The name under which SerializedSubscriber uses RxJava's {@link AppendOnlyLinkedArrayList}.
 *
 * @param <T> the value type
 */
final class AppendOnlyBuffer<T> extends AppendOnlyLinkedArrayList<T> {

    AppendOnlyBuffer(int capacity) {
        super(capacity);
    }
}
