/*
 * Bare list node with no methods. Each constructed segment gets a fresh 8192-byte array and starts
 * empty, with pos and limit both 0, not shared and unlinked.
 */
package com.ralvivan;

/**
 * A pooled 8 KiB block for SegmentPool: okio keeps its own Segment package-private, so the pool
 * copy uses this one. pos is the next byte to read, limit the first byte free for writing.
 * Segments live in a doubly-linked list (next/prev); a shared segment's data is also referenced
 * elsewhere and must not be recycled.
 */
final class PoolSegment {
    /** The size of every segment's data, in bytes (the pool counts 8192 per segment). */
    static final int SIZE = 8192;

    final byte[] data;

    /**
     * The readable bytes are data[pos, limit); for example, pos 100 and limit 300 leave 200 bytes.
     */
    int pos;

    int limit;

    boolean shared;

    PoolSegment next;

    PoolSegment prev;

    PoolSegment() {
        this.data = new byte[SIZE];
    }
}
