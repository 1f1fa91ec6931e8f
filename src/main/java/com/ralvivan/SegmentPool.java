package com.ralvivan;

import javax.annotation.Nullable;

/**
 * Shared free list of segments. Each one counts as 8192 bytes, so at most 8 fit under MAX_SIZE.
 */
final class SegmentPool {
    /**
     * The maximum number of bytes to pool.
     */
    static final long MAX_SIZE = 64 * 1024; // 64 KiB.

    /**
     * Singly-linked list of segments.
     */
    @Nullable
    static PoolSegment head;

    static long byteCount;

    static PoolSegment take() {
        synchronized (SegmentPool.class) {
            if (head != null) {
                final PoolSegment result = head;
                head = result.next;
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        // A fresh segment is allocated outside the lock.
        return new PoolSegment(); // Pool is empty.
    }

    static void recycle(PoolSegment segment) {
        // Only detached segments may be pooled. Shared ones are dropped rather than reused.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return; // This segment cannot be recycled.
        synchronized (SegmentPool.class) {
            if (byteCount + 8192L > MAX_SIZE) return; // Pool is full.
            byteCount += 8192L;
            segment.next = head;
            segment.pos = segment.limit = 0;
            head = segment;
        }
    }

    private SegmentPool() {
    }
}
