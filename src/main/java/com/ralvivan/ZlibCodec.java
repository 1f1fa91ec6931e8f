/*
 * Implements JSch's Compression using a JZlib ZStream: init prepares the stream for deflate or
 * inflate, and compress or uncompress then runs it with partial flushes through a reusable 4 KB
 * buffer. Each instance works in the one direction chosen by init, and the stream keeps state
 * across calls, so data must be passed in stream order. Both methods report their output size
 * through len[0] and return the array holding the result, which may be a new, larger array.
 */
package com.ralvivan;

import com.jcraft.jsch.Compression;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * 用于对数据进行zlib压缩和解压
 */
public class ZlibCodec implements Compression {

    private static final int BUFFER_SIZE = 1024 * 4;
    /**
     * When buf has to grow, at least this many spare bytes are kept after the compressed output.
     */
    private final int HEADER_LENGTH = 52;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private ZStream zStream = new ZStream();
    private int mode;
    /**
     * Created by init for inflate, grown as needed, and kept across uncompress calls.
     */
    private byte[] decompressBuffer;

    @Override
    public void init(int encrypt, int level) {
        // 1 selects deflate at the given level, 0 selects inflate; any other value leaves the
        // stream uninitialised.
        if (encrypt == 1) {
            zStream.deflateInit(level);
            mode = 1;
        } else if (encrypt == 0) {
            zStream.inflateInit();
            decompressBuffer = new byte[BUFFER_SIZE];
            mode = 0;
        }
    }

    @Override
    public byte[] compress(byte[] buf, int start,
                           int[] len) {

        zStream.next_in = buf;
        zStream.next_in_index = start;
        // Here len[0] is the end index of the input, not its length: start 5 and len[0] 105 mean
        // 100 input bytes.
        zStream.avail_in = len[0] - start;
        // Output is written back into buf from start on, so bytes before start are kept.
        int outputLen = start;
        int err;
        do {
            zStream.next_out = buffer;
            zStream.next_out_index = 0;
            zStream.avail_out = BUFFER_SIZE;
            err = zStream.deflate(JZlib.Z_PARTIAL_FLUSH);
            if (err != JZlib.Z_OK) {
                System.err.println("compress: deflate returnd " + err);
                // continue jumps to the loop test, so nothing is copied for this round.
                continue;
            }
            int compressed = BUFFER_SIZE - zStream.avail_out;
            //一个byte[] buffer 中存储的. 压缩后的数据
            int size = outputLen + compressed;
            /**
             * 拷贝到输入缓冲byte[] buf 中
             */
            if (buf.length < size + HEADER_LENGTH) {
                // Example: size 100 in a 120-byte buf is less than 152, so a new array of 304
                // bytes is made and the old contents copied in.
                byte[] b = new byte[(size + HEADER_LENGTH) * 2];
                System.arraycopy(buf, 0, b, 0, buf.length);
                buf = b;
            }
            System.arraycopy(buffer, 0, buf, outputLen, compressed);
            outputLen += compressed;
        } while (zStream.avail_out == 0);
        // len[0] becomes the end index of the output: 100 input bytes from start 5 compressing to
        // 60 give 65.
        len[0] = outputLen;
        return buf;
    }

    @Override
    public byte[] uncompress(byte[] buf, int start,
                             int[] len) {

        zStream.next_in = buf;
        zStream.next_in_index = start;
        // Unlike compress, len[0] here is the number of input bytes after start.
        zStream.avail_in = len[0];
        int err;
        int outputLen = 0;
        do {
            zStream.next_out = buffer;
            zStream.next_out_index = 0;
            zStream.avail_out = BUFFER_SIZE;
            err = zStream.inflate(JZlib.Z_PARTIAL_FLUSH);
            // Z_BUF_ERROR means inflate can make no further progress, which ends the loop
            // normally; any other non-OK result returns null.
            if (err == JZlib.Z_BUF_ERROR) {
                break;
            } else if (err != JZlib.Z_OK) {
                System.err.println("uncompress: inflate returnd " + err);
                return null;
            }
            if (decompressBuffer.length < (outputLen + BUFFER_SIZE) - zStream.avail_out) {
                // Grows to double the current size, or to the exact size needed if doubling falls
                // short: 4096 bytes holding 4096 with 4096 more produced need 8192, which doubling
                // gives.
                int decompress_size = decompressBuffer.length * 2;
                //扩充2倍不够的时候
                if (decompress_size < (outputLen + BUFFER_SIZE) - zStream.avail_out) {
                    decompress_size = (outputLen + BUFFER_SIZE) - zStream.avail_out;
                }
                byte[] b = new byte[decompress_size];
                System.arraycopy(decompressBuffer, 0, b, 0, outputLen);
                decompressBuffer = b ;
            }
            System.arraycopy(buffer, 0, decompressBuffer, outputLen, BUFFER_SIZE - zStream.avail_out);
            outputLen += BUFFER_SIZE - zStream.avail_out;
            len[0] = outputLen;
        } while (true);
        // The result goes into buf at start, keeping the bytes before it; if it does not fit, a
        // new array of start plus output length is made, e.g. start 5 and 100 output bytes give
        // 105.
        if (outputLen > buf.length - start) {
            byte[] tmp = new byte[outputLen + start];
            System.arraycopy(buf, 0, tmp, 0, start);
            System.arraycopy(decompressBuffer, 0, tmp, start, outputLen);
            buf = tmp;
        } else {
            System.arraycopy(decompressBuffer, 0, buf, start, outputLen);
        }
        // len[0] becomes the count of decompressed bytes, not counting start.
        len[0] = outputLen;
        return buf;
    }
}
