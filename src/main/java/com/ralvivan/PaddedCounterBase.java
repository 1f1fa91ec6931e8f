package com.ralvivan;

/**
 * Root of the padded counter layout: {@link PaddedCounters} adds its padding fields after the
 * fields of this class, and subclasses of PaddedCounters put their counters after the padding.
 */
class PaddedCounterBase {
}
