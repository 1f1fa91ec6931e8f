package com.ralvivan;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * The name under which some copies call RxJava's {@link ObjectHelper#requireNonNull}.
 */
final class ObjectHelper2 {

    private ObjectHelper2() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Returns the object if it is not null, otherwise throws a NullPointerException with the message.
     */
    static <T> T requireNonNull(T object, String message) {
        return ObjectHelper.requireNonNull(object, message);
    }
}
