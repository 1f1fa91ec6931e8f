/*
 * Holds the filesystem statistics decoded from a JSch Buffer and derives sizes in KB and a used
 * percentage from the block counts. An instance can only be built through readFrom, because the
 * constructor is private. readFrom reads eleven consecutive 64-bit values, and the size getters
 * multiply the block size by a block count and then divide by 1024.
 */
package com.ralvivan;

import com.jcraft.jsch.Buffer;

public class FsStat {
    private long fsType;
    private long blockSize;
    private long totalBlocks;
    private long freeBlocks;
    private long availableBlocks;
    private long totalInodes;
    private long freeInodes;
    private long nameMaxLength;
    private long fragmentSize;
    private long flags;
    private long maxFileSize;


    int reservedInt = 0;
    long reserved;
    int reservedN;
    int reservedO;
    int reservedP;
    int reservedQ;
    int reservedR;

    String names[] = null;

    private FsStat() {

    }

    /**
     * The reads must follow the wire order exactly, because each getLong consumes the next 64-bit
     * value. The flag word is the tenth value and comes before maxFileSize, so it is read into a
     * local first.
     */
    static FsStat readFrom(final Buffer r) {
        FsStat fs = new FsStat();
        fs.fsType = r.getLong();
        fs.blockSize = r.getLong();
        fs.totalBlocks = r.getLong();
        fs.freeBlocks = r.getLong();
        fs.availableBlocks = r.getLong();
        fs.totalInodes = r.getLong();
        fs.freeInodes = r.getLong();
        fs.nameMaxLength = r.getLong();
        fs.fragmentSize = r.getLong();
        // The flag word is truncated to int, and only its two lowest bits survive into flags. For
        // example, 0x7 gives 1 | 2 = 3.
        int in = (int) r.getLong();
        fs.maxFileSize = r.getLong();
        fs.flags = ((in & 1) != 0) ? 1 : 0;
        fs.flags = fs.flags | (((in & 2) != 0) ? 2 : 0);
        return fs;
    }

    public long getAvailableBlocks() {
        return availableBlocks;
    }

    /**
     * 获取可用空间:单位KB
     *
     * @return 可用空间:单位KB
     */
    public long getAvailableSize() {
        // This counts availableBlocks, while getFreeSize counts freeBlocks. For example, a block
        // size of 4096 with 100 blocks gives 409600 / 1024 = 400 KB.
        return getBlockSize() * getAvailableBlocks() / 1024;
    }

    public long getNameMaxLength() {
        return nameMaxLength;
    }

    public long getFsType() {
        return fsType;
    }

    public long getTotalBlocks() {
        return totalBlocks;
    }

    /**
     * 获取磁盘使用百分比
     *
     * @return 磁盘使用百分比
     */
    public int getUsedPercent() {
        // Used blocks are total minus free, and the product with 100 is taken before dividing. For
        // example, 1000 total and 250 free give 75000 / 1000 = 75. A totalBlocks of zero raises
        // ArithmeticException.
        return (int) ((getTotalBlocks() - getFreeBlocks()) * 100 / getTotalBlocks());
    }

    public long getFragmentSize() {
        return fragmentSize;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getFreeBlocks() {
        return freeBlocks;
    }

    public long getFreeInodes() {
        return freeInodes;
    }

    public long getTotalInodes() {
        return totalInodes;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * 获取文件系统总空间
     *
     * @return 文件系统总空间:单位KB
     */
    public long getTotalSize() {
        //结果单位KB
        return getBlockSize() * getTotalBlocks() / 1024;
    }

    /**
     * 获取文件系统使用空间
     *
     * @return 文件系统使用空间:单位KB
     */
    public long getUsedSize() {
        //结果单位KB
        return getBlockSize() * (getTotalBlocks() - getFreeBlocks()) / 1024;
    }

    /**
     * 获取文件系统空閑空间
     *
     * @return 文件系统空閑空间:单位KB
     */
    public long getFreeSize() {
        //结果单位KB
        return getBlockSize() * getFreeBlocks() / 1024;
    }
}
