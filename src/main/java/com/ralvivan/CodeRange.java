/*
 * Immutable pair of a type byte and a count, built from explicit values, as zeros, or by copying a
 * CodeRangeSource's fields.
 */
package com.ralvivan;

public final class CodeRange {
    public final byte type;
    public final int count;

    public CodeRange() {
        this((byte) 0, 0);
    }

    public CodeRange(byte type, int count) {
        this.type = type;
        this.count = count;
    }

    public CodeRange(CodeRangeSource codeRangeSource) {
        this(codeRangeSource.type, codeRangeSource.count);
    }
}
