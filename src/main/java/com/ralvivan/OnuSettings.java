/*
 * Declares one operation whose completion or failure is signalled to the given
 * CompletableObserver.
 */
package com.ralvivan;

import io.reactivex.CompletableObserver;
import io.reactivex.annotations.NonNull;

public interface OnuSettings {

    void configure(@NonNull CompletableObserver completableSink);
}
