/*
 * Static byte helpers with no shared state: compare two array regions, check an offset and count
 * against an array length, rethrow any Throwable without a throws clause, and reverse the byte
 * order of int, short and long values.
 */
package com.ralvivan;

import java.nio.charset.Charset;

/**
 * Static methods that operate on bytes and byte arrays.
 */

final class ByteOps {
  private ByteOps() {
  }

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /** Byte equality. Returns true if the two regions are equal, false otherwise. */
  public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int size) {
    // No bounds checks here: both regions must fit their arrays or an
    // ArrayIndexOutOfBoundsException escapes; size 0 returns true.
    for (int i = 0; i < size; i++) {
      if (a[i + aOffset] != b[i + bOffset]) {
        return false;
      }
    }
    return true;
  }

  public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
    // OR-ing offset and count is negative when either one is, and subtracting avoids overflowing
    // offset + count. Example: length 10, offset 4, count 7 throws because 6 < 7.
    if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
      throw new ArrayIndexOutOfBoundsException(String.format(
          "size=%s offset=%s byteCount=%s", arrayLength, offset, count));
    }
  }

  public static void rethrow(Throwable throwable) {
    // With T fixed to Error, javac treats the throw as unchecked, so checked exceptions pass
    // through undeclared.
    ByteOps.<Error>sneakyThrow2(throwable);
  }

  /** Forces javac to acknowledge that the given checked exception can be thrown. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void sneakyThrow2(Throwable throwable) throws T {
    throw (T) throwable;
  }

  public static int reverseInt(int i) {
    // Example: 0x12345678 becomes 0x78563412; the top byte is shifted with >>> so the sign bit is
    // not copied down.
    return (((i & 0xff) << 24) | (((~0xffffff) & i) >>> 24) | ((0xff0000 & i) >>> 8)
        | ((0xff00 & i) << 8));
  }

  public static short reverseShort(short s) {
    int i = s & 0x0000ffff;
    return (short) (((i & 0xff) << 8) | ((0xff00 & i) >>> 8));
  }

  public static long reverseLong(long l) {
    return (((l & 0xff) << 56) | (((~0xffffffffffffffL) & l) >>> 56)
        | ((0xff000000000000L & l) >>> 40) | ((0xff0000000000L & l) >>> 24)
        | ((0xff00000000L & l) >>> 8) | ((0xff000000L & l) << 8) | ((0xff0000L & l) << 24)
        | ((0xff00L & l) << 40));
  }
}
