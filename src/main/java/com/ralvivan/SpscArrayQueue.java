/*
 * Lock-free bounded queue for exactly one producer thread and one consumer thread. offer writes a
 * slot and then advances producerIndex; poll reads the slot, advances consumerIndex and nulls the
 * slot, so a null slot means free and fullness is judged by slots, not indices. Indices grow
 * without bound and are masked into the power-of-two array.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;
import io.reactivex.annotations.Nullable;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.util.Pow2;

/**
 * A Single-Producer-Single-Consumer queue backed by a pre-allocated buffer.
 */
public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements SimpleQueue<E> {
    private static final long serialId = -1296597691183856449L;

    private static final Integer lookaheadStep = Integer.getInteger(
            "jctools.spsc.max.lookahead.step", 4096);

    final int mask;
    final AtomicLong producerIndex;
    /**
     * Producer-only cache: indices below it are known free, so offer skips reading the array until
     * it reaches this limit.
     */
    long producerLimit;
    final AtomicLong consumerIndex;
    final int lookAheadStep;

    public SpscArrayQueue(int capacity) {
        // Capacity is rounded up to a power of two, e.g. 10 becomes 16, giving mask 15 so index 17
        // maps to slot 1.
        super(Pow2.roundToPowerOfTwo(capacity));
        this.mask = length() - 1;
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        // A quarter of the requested capacity, capped by the system property (4096 by default):
        // capacity 10 gives 2, capacity 2 gives 0.
        lookAheadStep = Math.min(capacity / 4, lookaheadStep);

    }

    /**
     * Not atomic: if e1 is accepted and e2 is not, e1 stays queued and false is returned.
     */
    @Override
    public boolean offer(E e1, E e2) {
        return offer(e1) && offer(e2);
    }

    void setConsumerIndex(long v) {
        consumerIndex.lazySet(v);
    }

    void setProducerIndex(long v) {
        producerIndex.lazySet(v);
    }

    @Override
    public void clear() {
        // Polls until a null result coincides with equal indices; it calls poll, so it belongs on
        // the consumer thread.
        while (poll() != null || !isEmpty()) {
        }
    }

    @Override
    public boolean isEmpty() {
        // The two indices are read separately, so under concurrent use the answer can be stale on
        // return.
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(final E e) {
        if (null == e) {
            throw new NullPointerException("Null is not a valid element");
        }

        final int mask = this.mask;

        final long producerIndex = this.producerIndex.get();

        int offset = wrapIndex(producerIndex, mask);

        // Example with 16 slots and step 4: at index 0 the producer checks slot 4; if free,
        // indices up to 3 need no more checks. If busy, only its own slot is checked, and offer
        // fails when that is still occupied.
        if (producerIndex >= producerLimit) {
            final long lookAheadElementOffset = producerIndex + lookAheadStep;
            if (null == lvElement(wrapIndex(lookAheadElementOffset, mask))) {// LoadLoad
                producerLimit = lookAheadElementOffset;
            } else {
                if (null != lvElement(offset)) {
                    return false;
                }
            }
        }

        // The element lands in its slot before producerIndex is published, both by ordered lazy
        // writes.
        soElement(offset, e); // StoreStore
        setProducerIndex(producerIndex + 1); // this ensures atomic write of long
                                             // on 32bit platforms
        return true;
    }

    @Nullable
    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex.get();
        final int offset = maskIndex(consumerIndex);
        final E e = lvElement(offset);// LoadLoad
        if (null == e) {
            return null;
        }
        // The producer tests only the slot, so it can reuse this place only after the null write
        // below.
        setConsumerIndex(consumerIndex + 1); // this ensures correct
                                             // write of long on 32bit
                                             // platforms
        soElement(offset, null);// StoreStore
        return e;
    }

    /**
     * Keeps the low bits of the truncated index; with a power-of-two length this equals the index
     * modulo the length, even past int overflow of the cast.
     */
    int maskIndex(long index) {
        return ((int) index) & mask;
    }

    E lvElement(int offset) {
        return get(offset);
    }

    void soElement(int offset, E e) {
        lazySet(offset, e);
    }

    int wrapIndex(long index, int mask) {
        return ((int) index) & mask;
    }
}
