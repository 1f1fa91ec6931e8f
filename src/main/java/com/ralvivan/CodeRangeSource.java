/*
 * Holds one list header's element wire type and element count as fixed public fields.
 */
package com.ralvivan;

/**
 * A list header: the wire type of its elements and their count (Thrift's TList).
 */
public final class CodeRangeSource {
    public final byte type;
    public final int count;

    public CodeRangeSource(byte type, int count) {
        this.type = type;
        this.count = count;
    }
}
