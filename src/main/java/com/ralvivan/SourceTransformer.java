/*
 * Converts a Source into a Subscribable; neither the argument nor the result may be null.
 */
package com.ralvivan;

import io.reactivex.annotations.NonNull;

public interface SourceTransformer<Upstream, Downstream> {
  @NonNull
  Subscribable<Downstream> transform(@NonNull Source<Upstream> upstream);
}
