/*
 * Packs enum-keyed bit fields into one long, and also offers static helpers for masks, bit
 * extraction and range-checked narrowing. A BitsMapperBuilder collects inclusive bit ranges, and
 * build() hands them to a BitsMapper. That mapper holds a single long value: putValue writes
 * fields into it, and the getters read them back out. Ranges are kept in a map for lookup by key
 * and in a list that preserves insertion order for toString. The static mask, extract and set
 * helpers take a lower bit position that is included and an upper position that is excluded,
 * unlike the mapper's inclusive ranges.
 */
package com.ralvivan.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BitUtils {
	private static class BitsMapper<TOfMapper extends Enum<TOfMapper>>
			implements Cloneable {

		/**
		 * Rejects fields wider than 32 bits; a 32-bit field whose top bit is set comes back
		 * negative after the cast.
		 */
		int getIntValue(TOfMapper key) {
			BitRange br = ranges.get(key);
			if (br == null)
				throw new IllegalArgumentException();
			if (br.end - br.start + 1 > 32)
				throw new IllegalArgumentException();
			return (int) this.getValue(key);
		}

		/**
		 * Positions are inclusive and 0 is the least significant bit; the constructor enforces 0
		 * <= start <= end <= 63, so every range fits in one long.
		 */
		private static class BitRange<TOfMap extends Enum<TOfMap>> {
			BitRange(TOfMap key, int start, int end) {
				if (key == null)
					throw new IllegalArgumentException();
				if (start < 0)
					throw new IllegalArgumentException();
				if (start > end)
					throw new IllegalArgumentException();
				if (end >= 64)
					throw new IllegalArgumentException();
				this.key = key;
				this.start = start;
				this.end = end;
			}

			TOfMap key;
			int start;
			int end;
		}

		private HashMap<TOfMapper, BitRange<TOfMapper>> ranges = new HashMap<TOfMapper, BitRange<TOfMapper>>();
		private ArrayList<BitRange<TOfMapper>> rangeList = new ArrayList<BitUtils.BitsMapper.BitRange<TOfMapper>>();

		/**
		 * Copies both collections into this instance's own list and map, so later builder calls do
		 * not change an already built mapper.
		 */
		private BitsMapper(ArrayList<BitRange<TOfMapper>> rangeList,
				Map<TOfMapper, BitRange<TOfMapper>> ranges) {
			this.rangeList.addAll(rangeList);
			this.ranges.putAll(ranges);
		}

		@Override
		protected BitsMapper<TOfMapper> clone() {
			// The copy gets the same ranges but not the packed value, which stays at its initial
			// 0.
			return new BitsMapper<TOfMapper>(this.rangeList, this.ranges);
		}

		private long value = 0;

		BitsMapper<TOfMapper> withValue(long value) {
			this.value = value;
			return this;
		}

		long getBits() {
			return this.value;
		}

		BitsMapper<TOfMapper> putValue(TOfMapper key, long value) {
			BitRange br = ranges.get(key);
			if (br == null)
				throw new IllegalArgumentException();

			// Builds a right-aligned mask of len ones first, so the value can be checked before it
			// is shifted into place.
			long mask = 0;
			long len = br.end - br.start + 1;
			for (int i = 0; i < len; i++) {
				mask |= 1l << i;
			}
			long invmValue = value & (~mask);
			// Any bit of value outside the field width makes this nonzero; for a 4-bit field, 0x12
			// & ~0xF is 0x10, so it throws.
			if (invmValue != 0)
				throw new IllegalArgumentException("TOfMapper:" + key
						+ " putValueOrg:" + Long.toHexString(value)
						+ " maskFrom0:" + Long.toHexString(mask)
						+ " (putValueOrg&(~maskFrom0)):"
						+ Long.toHexString(invmValue));

			// Moves mask and value to the field's position. The next line clears that field (mask
			// XOR all ones is ~mask, and & binds tighter than |) and ORs the new bits in. With
			// this.value 0xFF, range [4,7] and value 0x3: mask 0xF0, cleared 0x0F, result 0x3F.
			mask = mask << br.start;
			value = value << br.start;
			this.value = (mask ^ (0xffffffffffffffffl)) & this.value | value;
			return this;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("BitsMapper:" + ByteUtils.hexOfLong(this.getBits()));
			sb.append("[");
			for (int i = 0; i < rangeList.size(); i++) {
				BitRange<TOfMapper> br = rangeList.get(i);
				sb.append(br.key.name() + "[" + br.start + "," + br.end + "]"
						+ ":" + ByteUtils.hexOfLong(getValue(br.key)) + "  ");
			}
			sb.append("]");
			return sb.toString();
		}

		long getValue(TOfMapper key) {
			BitRange br = ranges.get(key);
			if (br == null)
				throw new IllegalArgumentException();

			long mask = 0;
			long len;

			len = (br.end - br.start + 1);
			if (len > 64)
				throw new IllegalArgumentException();

			// Sets bits start..end inclusive; masking and then an unsigned shift leaves the field
			// right-aligned with no sign bits. For range [4,7] and value 0xAB the result is 0xA.
			for (long i = br.start; i <= br.end; i++) {
				mask |= 1l << i;
			}
			return (value & mask) >>> br.start;
		}

		short getShortValue(TOfMapper key) {
			BitRange br = ranges.get(key);
			if (br == null)
				throw new IllegalArgumentException();
			if (br.end - br.start + 1 > 16)
				throw new IllegalArgumentException();
			return (short) this.getValue(key);
		}

		int getIntBits() {
			return (int) this.value;
		}

		boolean getBoolean(TOfMapper key) {
			BitRange br = ranges.get(key);
			if (br == null)
				throw new IllegalArgumentException();
			// Only single-bit ranges are accepted, so the value read back is 0 or 1.
			if (br.start != br.end)
				throw new IllegalArgumentException();

			return this.getValue(key) == 1;
		}

		/**
		 * Adding a key again replaces its map entry, so lookups use the newest range for that key.
		 */
		static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
			private HashMap<TOfBuilder, BitRange<TOfBuilder>> ranges = new HashMap<TOfBuilder, BitRange<TOfBuilder>>();
			private ArrayList<BitRange<TOfBuilder>> rangeList = new ArrayList<BitUtils.BitsMapper.BitRange<TOfBuilder>>();

			BitsMapperBuilder<TOfBuilder> add(TOfBuilder key, int start,
					int end) {
				BitRange br = new BitRange<TOfBuilder>(key, start, end);
				this.ranges.put(key, br);
				this.rangeList.add(br);
				return this;
			}

			/**
			 * Takes 1-based positions and stores them 0-based, so addShifted(k, 1, 8) becomes
			 * [0,7]; a start of 0 becomes -1 and the BitRange constructor throws.
			 */
			BitsMapperBuilder<TOfBuilder> addShifted(TOfBuilder key, int start,
					int end) {
				BitRange br = new BitRange<TOfBuilder>(key, start - 1, end - 1);
				this.ranges.put(key, br);
				this.rangeList.add(br);
				return this;
			}

			BitsMapper<TOfBuilder> build() {
				return new BitsMapper<TOfBuilder>(this.rangeList, this.ranges);
			}

			private BitsMapperBuilder() {
			}
		}
	}

	static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> builder() {
		return new BitsMapper.BitsMapperBuilder<T>();
	}

	/**
	 * Sets bits from the first argument inclusive to the second exclusive: (2, 5) gives 0x1C,
	 * equal arguments give 0, and (0, 8) gives all ones, which is -1 as a byte.
	 */
	static byte byteMask(int msbPosFromLsbZero, int lsbPosFromLsbZero) {
		if (msbPosFromLsbZero < 0 || msbPosFromLsbZero > 7)
			throw new IllegalArgumentException();
		if (lsbPosFromLsbZero < 0 || lsbPosFromLsbZero > 8)
			throw new IllegalArgumentException();
		if (msbPosFromLsbZero > lsbPosFromLsbZero)
			throw new IllegalArgumentException();
		byte mask = 0x0;
		for (int i = msbPosFromLsbZero; i < lsbPosFromLsbZero; i++) {
			mask |= 0b1 << i;
		}
		return mask;
	}

	static int intMask(int msbPosFromLsbZero, int lsbPosFromLsbZero) {
		if (msbPosFromLsbZero < 0 || msbPosFromLsbZero > 31)
			throw new IllegalArgumentException();
		if (lsbPosFromLsbZero < 0 || lsbPosFromLsbZero > 32)
			throw new IllegalArgumentException();
		if (msbPosFromLsbZero > lsbPosFromLsbZero)
			throw new IllegalArgumentException();
		int mask = 0x0;
		for (int i = msbPosFromLsbZero; i < lsbPosFromLsbZero; i++) {
			mask |= 0b1 << i;
		}
		return mask;
	}

	static byte extractBits(byte value, int msbPosFromLsbZero,
			int lsbPosFromLsbZero) {
		if (msbPosFromLsbZero < 0 || msbPosFromLsbZero > 7)
			throw new IllegalArgumentException();
		if (lsbPosFromLsbZero < 0 || lsbPosFromLsbZero > 8)
			throw new IllegalArgumentException();
		if (msbPosFromLsbZero > lsbPosFromLsbZero)
			throw new IllegalArgumentException();
		// The arithmetic shift can pull in copies of the sign bit, and the width mask drops them.
		// For 0xB4 with (2, 5): shifted 0xED, masked with 0x07, result 5.
		return (byte) ((byte) (value >> msbPosFromLsbZero) & byteMask(0,
				lsbPosFromLsbZero - msbPosFromLsbZero));
	}

	static int extractBits(int value, int msbPosFromLsbZero,
			int lsbPosFromLsbZero) {
		if (msbPosFromLsbZero < 0 || msbPosFromLsbZero > 31)
			throw new IllegalArgumentException();
		if (lsbPosFromLsbZero < 0 || lsbPosFromLsbZero > 32)
			throw new IllegalArgumentException();
		if (msbPosFromLsbZero > lsbPosFromLsbZero)
			throw new IllegalArgumentException();
		// Same as the byte version; (0, 32) yields an all-ones mask and keeps every bit.
		return (int) (value >> msbPosFromLsbZero) & intMask(0,
				lsbPosFromLsbZero - msbPosFromLsbZero);
	}

	static byte setBits(byte value, int msbPosFromLsbZero,
			int lsbPosFromLsbZero, boolean bitValue) {
		if (msbPosFromLsbZero < 0 || msbPosFromLsbZero > 7)
			throw new IllegalArgumentException();
		if (lsbPosFromLsbZero < 0 || lsbPosFromLsbZero > 8)
			throw new IllegalArgumentException();
		if (msbPosFromLsbZero > lsbPosFromLsbZero)
			throw new IllegalArgumentException();

		// Bits in [first, second) are set when bitValue is true and cleared otherwise; other bits
		// are kept.
		byte mask = byteMask(msbPosFromLsbZero, lsbPosFromLsbZero);

		if (bitValue) {
			return (byte) (mask | value);
		} else {
			return (byte) (~mask & value);
		}
	}

	/**
	 * 测试某个int型值的某个bit位是否设置
	 * 
	 * @param bit
	 *            0-31
	 */
	static boolean testBit(int value, int bit) {
		if (bit < 0 || bit > 32)
			throw new IllegalArgumentException();
		return (value >> bit & 0x1) == 1;
	}

	/**
	 * 测试某个long型值的某个bit位是否设置
	 * 
	 * @param bit
	 *            0-63
	 */
	static boolean testBit(long value, int bit) {
		if (bit < 0 || bit > 64)
			throw new IllegalArgumentException();
		return (value >> bit & 0x1) == 1;
	}

	static boolean fitsInByte(byte value) {
		return true;
	}

	static boolean fitsInShort(byte value) {
		return true;
	}

	static boolean fitsInByte(short value) {
		// The short is sign-extended before masking, so any negative value fails; only 0..255
		// passes.
		return (value & 0xff00) == 0x0000;
	}

	static boolean fitsInShort(short value) {
		return true;
	}

	static boolean fitsInByte(int value) {
		return (value & 0xffffff00) == 0x00000000;
	}

	static boolean fitsInShort(int value) {
		// Accepts 0..65535, so toShort(int) can return a negative short: 0xFFFF becomes -1.
		return (value & 0xffff0000) == 0x00000000;
	}

	static boolean fitsInByte(long value) {
		return (value & 0xffffffffffffff00l) == 0x0000000000000000l;
	}

	static boolean fitsInShort(long value) {
		return (value & 0xffffffffffff0000l) == 0x0000000000000000l;
	}

	static boolean fitsInByte(char value) {
		return (value & 0xff00) == 0x0000;
	}

	static boolean fitsInShort(char value) {
		return true;
	}

	static byte toByte(byte value) {
		return value;
	}

	static byte toByte(short value) {
		if (!fitsInByte(value))
			throw new IllegalArgumentException();
		// Values 128..255 pass the check and wrap to negative bytes, e.g. 200 becomes -56.
		return (byte) value;
	}

	static byte toByte(int value) {
		if (!fitsInByte(value))
			throw new IllegalArgumentException();
		return (byte) value;
	}

	static byte toByte(long value) {
		if (!fitsInByte(value))
			throw new IllegalArgumentException();
		return (byte) value;
	}

	static byte toByte(char value) {
		if (!fitsInByte(value))
			throw new IllegalArgumentException();
		return (byte) value;
	}

	static short toShort(byte value) {
		if (!fitsInShort(value))
			throw new IllegalArgumentException();
		// Masking reads the byte as unsigned, so (byte) -1 becomes 255.
		return (short) (value & 0xff);
	}

	static short toShort(short value) {
		if (!fitsInShort(value))
			throw new IllegalArgumentException();
		return (short) (value & 0xffff);
	}

	static short toShort(int value) {
		if (!fitsInShort(value))
			throw new IllegalArgumentException();
		return (short) value;
	}

	static short toShort(long value) {
		if (!fitsInShort(value))
			throw new IllegalArgumentException();
		return (short) value;
	}

	static short toShort(char value) {
		if (!fitsInShort(value))
			throw new IllegalArgumentException();
		return (short) (value & 0xffff);
	}

	static short toShort(byte byte1, byte byte0) {
		// byte1 is the high byte, so 0x12, 0x34 gives 0x1234. Masking both bytes stops sign
		// extension; without it, a byte0 of 0x80 would set every high bit.
		return (short) ((short) ((short) (byte1 & 0xff) << 8) | (byte0 & 0xff));
	}

	static String toBinary(byte[] value, String prefix, String separator,
			String suffix) {
		StringBuilder sb = new StringBuilder();
		if (prefix != null)
			sb.append(prefix);
		for (int i = 0; i < value.length; i++) {
			// Masking gives the unsigned value, so negative bytes print as 8 digits rather than
			// 32; the loop below left-pads with zeros, e.g. 5 becomes 00000101.
			String binaryStr = Integer.toBinaryString((int) value[i] & 0x000000ff);
			// 不够8位补0
			for (int j = 0; j < 8 - binaryStr.length(); j++) {
				sb.append("0");
			}
			sb.append(binaryStr);
			// A separator only goes between bytes, never after the last one; a null prefix or
			// separator is skipped.
			if (i != value.length - 1 && separator != null)
				sb.append(separator);
		}

		sb.append(suffix);
		return sb.toString();
	}
}
