/*
 * Wraps one FileChannel and moves bytes at an explicit file offset to or from an okio Buffer. Each
 * call repeats the positioned transfer, advancing the offset and shrinking the remaining count by
 * what each pass moved. The channel's own position is not used.
 */
package com.ralvivan;

import java.io.IOException;
import java.nio.channels.FileChannel;

import okio.Buffer;

/**
 * Moves bytes between a file channel and an okio Buffer, looping until the requested count has
 * been moved.
 */
final class ChannelTransfer {
    private final FileChannel fileChannel;

    ChannelTransfer(FileChannel fileChannel) {
        this.fileChannel = fileChannel;
    }

    public void read(long position, Buffer target, long byteCount) throws IOException {
        // A negative count is rejected. A count of zero returns without touching the channel.
        if (byteCount < 0) {
            throw new IndexOutOfBoundsException();
        }
        while (byteCount > 0) {
            long transferTo = this.fileChannel.transferTo(position, byteCount, target);
            position += transferTo;
            byteCount -= transferTo;
        }
    }

    public void write(long position, Buffer source, long byteCount) throws IOException {
        // Unlike read, the count is also checked against the bytes the source buffer currently
        // holds.
        if (byteCount < 0 || byteCount > source.size()) {
            throw new IndexOutOfBoundsException();
        }
        while (byteCount > 0) {
            long transferFrom = this.fileChannel.transferFrom(source, position, byteCount);
            position += transferFrom;
            byteCount -= transferFrom;
        }
    }
}
