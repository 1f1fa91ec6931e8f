/*
 * Adds one AtomicLong byte counter, starting at zero, to the inherited PaddedCounters fields.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;

class ProgressState extends PaddedCounters {

    final AtomicLong byteCount = new AtomicLong();

}
