/*
 * Static helpers that convert between byte arrays, boxed byte lists, integers and hex text. The
 * integer readers right-align their input in a zeroed buffer and combine the bytes most
 * significant first. The little-endian variants reverse the bytes and reuse those readers, just as
 * longToBytesLE reverses longToBytes. ByteArrayBuilder chains appends onto a
 * ByteArrayOutputStream, and the other methods copy, slice, compare or search arrays.
 */
package com.ralvivan.support.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ByteUtils {
	/**
	 * String.format gets each byte as a Byte, and %X on a negative Byte prints its unsigned value,
	 * so pattern %02X with -1 gives FF. A null begin or end pattern is appended as the text null.
	 */
	public static String formatBytes(String beginPattern, String numPattern, String endPattern, byte[] buf) {
		if (numPattern == null || buf == null) {
			throw new NullPointerException();
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(beginPattern);
		for (byte b : buf) {
			stringBuilder.append(String.format(numPattern, b));
		}
		stringBuilder.append(endPattern);
		return stringBuilder.toString();
	}

	/**
	 * Each byte gives its high nibble, then its low nibble, then a space, and trim then drops the
	 * outer spaces: {0x0A, -1} gives "0A FF" and an empty array gives empty text. The 0x0F mask
	 * after the shift undoes sign extension, since -1 >> 4 is still -1.
	 */
	public static String toHexString(byte... bs) {
		if (bs == null) {
			return "NULL";
		}
		final char[] HEXARRAY = { "0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0),
				"5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0),
				"C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0), };
		char splitterC = " ".charAt(0);
		StringBuilder sb = new StringBuilder(bs.length * 4);
		sb.append(splitterC);
		for (byte b : bs) {
			sb.append(HEXARRAY[(b >> 4) & 0x0F]);
			sb.append(HEXARRAY[b & 0x0F]);
			sb.append(splitterC);
		}
		return sb.toString().trim();
	}

	/**
	 * The input is right-aligned in four zero bytes, so {0x01, 0x02} becomes 00 00 01 02 = 258 and
	 * an empty array gives 0. Four bytes with the top bit set give a negative int.
	 */
	private static Integer bytesToIntBE(byte... bs) {
		if (bs == null) {
			return null;
		}
		if (bs.length > 4) {
			throw new IllegalArgumentException();
		}
		{
			int ret = 0;
			byte[] bs2 = new byte[4];
			System.arraycopy(bs, 0, bs2, 4 - bs.length, bs.length);

			ret = ((bs2[0] & 0xFF) << 24) | ((bs2[1] & 0xFF) << 16) | ((bs2[2] & 0xFF) << 8) | (bs2[3] & 0xFF);
			return ret;
		}
	}

	public static String toHexStringChecked(byte... bs) {
		if (bs == null) {
			throw new NullPointerException();
		}
		return toHexString(bs);
	}

	/**
	 * One byte is returned unsigned, so {-1} gives 255. Inputs shorter than four bytes are also
	 * zero-padded and so never negative, while four bytes can be negative.
	 */
	public static int bytesToInt(byte... bs) {
		if (bs == null) {
			throw new IllegalArgumentException();
		}
		if (bs.length > 4) {
			throw new IllegalArgumentException();
		}
		if (bs.length == 1) {
			return toUnsigned(bs[0]);

		} else {
			byte[] bs2 = new byte[bs.length];
			System.arraycopy(bs, 0, bs2, 0, bs2.length);
			return bytesToIntBE(bs2);
		}
	}

	/**
	 * Reversal puts the first byte lowest, so {0x02, 0x01} reads as 0x0102 = 258.
	 */
	public static int bytesToIntLE(byte... bs) {
		if (bs == null) {
			throw new IllegalArgumentException();
		}
		if (bs.length > 4) {
			throw new IllegalArgumentException();
		}
		return bytesToIntBE(reverseBytes(bs));
	}

	public static List<Byte> toByteList(byte... bs) {
		ArrayList<Byte> ret = new ArrayList<Byte>();
		for (byte b : bs) {
			ret.add(b);
		}
		return ret;
	}

	public static long bytesToLongChecked(byte... bs) {
		if (bs == null) {
			throw new IllegalArgumentException();

		} else {
			return bytesToLong(bs);
		}
	}

	public static long bytesToLongLEChecked(byte... bs) {
		if (bs == null) {
			throw new IllegalArgumentException();

		} else {
			return bytesToLongLE(bs);
		}
	}

	public static Long bytesToLongLE(byte... bs) {
		return bytesToLong(reverseBytes(bs));
	}

	/**
	 * Output element i is built from bytes 2i and 2i+1. An odd length throws before any output is
	 * made, and null passes through as null.
	 */
	public static short[] toShortArray(byte... bs) {
		if (bs == null) {
			return null;
		}
		if (bs.length % 2 != 0) {
			throw new IllegalArgumentException();
		}
		short[] ret = new short[bs.length / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = BitUtils.toShort(bs[i * 2], bs[i * 2 + 1]);
		}
		return ret;
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	public static byte[] toPrimitive(Byte... bs) {
		byte[] ret = new byte[bs.length];
		for (int i = 0; i < bs.length; i++) {
			if (bs[i] == null) {
				throw new NullPointerException();
			}
			ret[i] = bs[i].byteValue();
		}
		return ret;
	}

	public static byte[] reverseBytes(byte... bs) {
		byte[] ret = new byte[bs.length];
		for (int i = 0; i < bs.length; i++) {
			ret[i] = bs[bs.length - i - 1];
		}
		return ret;
	}

	/**
	 * Uses the same padding as bytesToIntBE but at eight bytes, so fewer than eight bytes never
	 * give a negative value. Each byte is cast to long before shifting because an int shift takes
	 * its distance mod 32, which would turn << 56 into << 24.
	 */
	public static Long bytesToLong(byte... bs) {
		if (bs == null) {
			return null;
		}
		if (bs.length > 8) {
			throw new IllegalArgumentException();
		}
		{
			byte[] bs2 = new byte[8];
			System.arraycopy(bs, 0, bs2, 8 - bs.length, bs.length);

			return (((long) bs2[0] & 0xFF) << 56) | (((long) bs2[1] & 0xFF) << 48) | (((long) bs2[2] & 0xFF) << 40)
					| (((long) bs2[3] & 0xFF) << 32) | (((long) bs2[4] & 0xFF) << 24) | (((long) bs2[5] & 0xFF) << 16)
					| (((long) bs2[6] & 0xFF) << 8) | ((long) bs2[7] & 0xFF);
		}
	}

	/**
	 * end is exclusive, and start == end gives an empty array. A null element inside the range
	 * throws NullPointerException.
	 */
	public static byte[] sliceList(List<Byte> list, int start, int end) {
		if (end < start) {
			throw new IllegalArgumentException();
		}
		if (start < 0) {
			throw new IllegalArgumentException();
		}
		if (end > list.size()) {
			throw new IllegalArgumentException();
		}
		byte[] ret = new byte[end - start];
		for (int i = 0; i < ret.length; i++) {
			if (list.get(i + start) == null) {
				throw new NullPointerException();
			}
			ret[i] = list.get(i + start);
		}
		return ret;
	}

	/**
	 * Uses the same digits as toHexString but without the trim, so [0x0A] gives " 0A " and an
	 * empty list gives a single space.
	 */
	public static String listToHexString(List<Byte> bs) {
		if (bs == null) {
			return "NULL";
		}
		final char[] HEXARRAY = { "0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0),
				"5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0),
				"C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0), };
		char splitterC = " ".charAt(0);
		StringBuilder sb = new StringBuilder(bs.size() * 4);
		sb.append(splitterC);
		for (int i = 0; i < bs.size(); i++) {
			byte b = (byte) bs.get(i);
			sb.append(HEXARRAY[(b >> 4) & 0x0F]);
			sb.append(HEXARRAY[b & 0x0F]);
			sb.append(splitterC);
		}
		return sb.toString();
	}

	public static byte[] copyRange(byte[] b, int start, int end) {
		if (end < start) {
			throw new IllegalArgumentException();
		}
		if (start < 0) {
			throw new IllegalArgumentException();
		}
		if (end > b.length) {
			throw new IllegalArgumentException();
		}
		byte[] ret = new byte[end - start];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = b[i + start];
		}
		return ret;
	}

	/**
	 * This reverses longToBytes, so the result is little-endian: 0x0102 with size 2 gives {0x02,
	 * 0x01}.
	 */
	public static byte[] longToBytesLE(long l, int size) {
		return reverseBytes(longToBytes(l, size));
	}

	/**
	 * Writes the lowest size bytes of l with the most significant byte first, so the output is
	 * big-endian as bytesToLong reads it. For example 0x0102 with size 2 gives {0x01, 0x02}. From
	 * the ninth byte from the end on, shift distances wrap mod 64 and repeat later bytes.
	 */
	public static byte[] longToBytes(long l, int size) {
		if (size < 0) {
			throw new IllegalArgumentException();
		} else if (size == 0) {
			return new byte[0];

		} else {
			byte[] ret = new byte[size];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = (byte) (l >> ((ret.length - 1 - i) * 8));
			}
			return ret;
		}

	}

	public static ByteArrayBuilder newBuilder() {
		return new ByteArrayBuilder();
	}

	public static ByteArrayBuilder newBuilderSized(int capacity) {
		return new ByteArrayBuilder(capacity);
	}

	/**
	 * The constructors are private, so instances come only from newBuilder or newBuilderSized.
	 * toByteArray returns a new array of all bytes written so far, in write order.
	 */
	public static class ByteArrayBuilder {
		private ByteArrayOutputStream stream;

		public ByteArrayBuilder write(byte... bytes) {
			try {
				stream.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return this;
		}

		private ByteArrayBuilder() {
			stream = new ByteArrayOutputStream();
		}

		private ByteArrayBuilder(int capacity) {
			stream = new ByteArrayOutputStream(capacity);
		}

		public byte[] toByteArray() {
			return stream.toByteArray();
		}

	}

	public static boolean bytesEqual(byte[] b0, byte[] b1) {
		if (b0 == null && b1 == null) {
			return true;
		}
		if (b0 == null || b1 == null) {
			return false;
		}
		if (b0.length != b1.length) {
			return false;
		}
		for (int i = 0; i < b1.length; i++) {
			if (b0[i] != b1[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * len counts the bytes left from startFrom, so scanning stops once fewer than pattern.length
	 * remain, and every read stays in bounds. For val {1,2,3,2,3} and pattern {2,3}, start 0 fails
	 * on 1, start 1 matches both bytes, and 1 is returned. No match gives -1.
	 */
	public static int indexOfBytes(byte[] val, byte[] pattern) {
		if (val == null || pattern == null) {
			throw new NullPointerException();
		}
		if (pattern.length == 0) {
			throw new IllegalArgumentException();
		}
		int len = val.length;
		int startFrom = 0;
		int foundedIndex = -1;
		while (len >= pattern.length) {
			if (val[startFrom] == pattern[0]) {
				int comparePos = 0;
				while (comparePos < pattern.length) {
					if (val[startFrom + comparePos] == pattern[comparePos]) {
						if (comparePos == pattern.length - 1) {
							foundedIndex = startFrom;
							break;
						}

					} else {
						break;
					}
					comparePos++;
				}
				if (foundedIndex != -1) {
					return foundedIndex;
				}

			}
			len--;
			startFrom++;
		}
		return foundedIndex;
	}

	public static String hexOfInt(int i) {
		return String.format(Locale.ENGLISH, "0x%X", i);
	}

	public static String hexOfLong(long l) {
		return String.format(Locale.ENGLISH, "0x%X", l);
	}

	public static Byte[] toBoxed(byte... bytes) {
		Byte[] ret = new Byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			ret[i] = bytes[i];
		}
		return ret;
	}

	public static byte[] toByteArray(List<Byte> bytes) {
		byte[] ret = new byte[bytes.size()];
		for (int i = 0; i < ret.length; i++) {
			if (bytes.get(i) == null) {
				throw new NullPointerException();
			}
			ret[i] = bytes.get(i);
		}
		return ret;
	}

	public static String hexToString(String hex) {
		String result = "";
		for (int i = 0; i < hex.length() / 2; i++) {
			result += (char) Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
		}
		return result;
	}

}
