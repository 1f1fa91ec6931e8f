/*
 * Carries command and response traffic over a serial line. A Transceiver owns a DataConnector that
 * opens the port, plus a reader thread that waits for bytes, reads them and posts each chunk to a
 * Handler thread. CommandTransceiver connects that stream to its Dispatcher. The Dispatcher
 * appends bytes to one shared buffer, lets the ResponseParser cut responses out of it, and sends
 * each response by type either to a registered CommandExecutor on a single worker thread or to the
 * ResponseListener. start() clears the dispatcher's response routes, so CommandExecutor.dispatch
 * must run after it, and close() ends both the worker and the reader. ByteUtils, BitUtils and
 * Checks are static helpers for arrays, bit fields and null checks.
 */
package com.ralvivan.support.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ralvivan.support.util.SerialPort.Attribution;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Facade that ties one Transceiver to one Dispatcher. The type parameters fix the command-type
 * enum used as the key for registered executors, the response-type enum used to route parsed
 * responses, and the response class the parser produces. Instances come only from the static
 * create methods, and all public mutators are synchronized on the instance.
 */
public final class CommandTransceiver<CommandTypeL extends Enum<CommandTypeL>, ResponseTypeL extends Enum<ResponseTypeL>, BaseResponseL extends CommandTransceiver.Response<ResponseTypeL>> {
    /**
     * Static helpers for converting, printing, comparing and slicing byte arrays; none of them
     * keep state between calls.
     */
    public static class ByteUtils {
        /**
         * Pairs consecutive bytes into big-endian shorts through BitUtils.fromBytes, so an odd
         * byte count is rejected rather than leaving a half pair, and a null input gives null.
         */
        public static short[] toShortArray(byte... bytes) {
            if (bytes == null)
                return null;
            if (bytes.length % 2 != 0)
                throw new IllegalArgumentException();

            short[] result = new short[bytes.length / 2];
            for (int i = 0; i < result.length; i++) {
                // Byte 2i is the high half and byte 2i+1 the low half: {0x12, 0x34, 0xFF, 0xFF}
                // gives {0x1234, -1}.
                result[i] = BitUtils.fromBytes(bytes[i * 2], bytes[i * 2 + 1]);
            }
            return result;
        }

        /**
         * Same output as toHex, except that null fails fast instead of producing the text NULL.
         */
        public static String toHexNotNull(byte... bytes) {
            if (bytes == null)
                throw new NullPointerException();
            return toHex(bytes);
        }

        /**
         * Prints each char as four uppercase hex digits separated by single spaces, so the char
         * 0x00AF becomes 00AF.
         */
        public static String toHexString(char... value) {
            if (value == null) throw new NullPointerException();
            char[] dic = new char[0x10];
            dic[0] = "0".charAt(0);
            dic[1] = "1".charAt(0);
            dic[2] = "2".charAt(0);
            dic[3] = "3".charAt(0);
            dic[4] = "4".charAt(0);
            dic[5] = "5".charAt(0);
            dic[6] = "6".charAt(0);
            dic[7] = "7".charAt(0);
            dic[8] = "8".charAt(0);
            dic[9] = "9".charAt(0);
            dic[10] = "A".charAt(0);
            dic[11] = "B".charAt(0);
            dic[12] = "C".charAt(0);
            dic[13] = "D".charAt(0);
            dic[14] = "E".charAt(0);
            dic[15] = "F".charAt(0);

            char split = " ".charAt(0);
            // Four characters per value (four digits) plus the leading space is close to the final
            // length, so the buffer seldom grows.
            StringBuffer buffer = new StringBuffer(value.length * 4);
            buffer.append(split);
            for (int i = 0; value != null && i < value.length; i++) {
                char _val = value[i];
                // Nibbles are taken from the highest to the lowest, so the digits read in normal
                // most-significant-first order.
                buffer.append(dic[(_val >> 12) & 0xf]);
                buffer.append(dic[(_val >> 8) & 0xf]);
                buffer.append(dic[(_val >> 4) & 0xf]);
                buffer.append(dic[_val & 0xf]);
                buffer.append(split);
            }

            // trim removes the leading separator added before the loop and the trailing one added
            // after the last value; an empty array yields an empty string.
            return buffer.toString().trim();
        }

        /**
         * Boxes every byte into a new mutable list in the same order; a null array fails on the
         * length read.
         */
        public static List<Byte> toList(byte... bytes) {
            List<Byte> list = new ArrayList<Byte>();
            for (int i = 0; i < bytes.length; i++) {
                list.add(bytes[i]);
            }
            return list;
        }

        /**
         * Copies [start, end) with no argument checks, so out-of-range indexes fail inside the
         * array access, and end < start fails at the allocation; copyRange is the checked variant.
         */
        public static byte[] copyRangeRaw(byte[] fs, int start, int end) {
            byte[] copies = new byte[end - start];
            for (int i = start; i < end; i++) {
                copies[i - start] = fs[i];
            }
            return copies;
        }

        /**
         * Formats every byte separately with style (for example "%02X"), then wraps the result in
         * prefix and postfix; null style or bytes throws before anything is built.
         */
        public static String formatBytes(String prefix, String style, String postfix, byte[] bytes) {
            if (style == null || bytes == null)
                throw new NullPointerException();

            StringBuffer buffer = new StringBuffer();
            buffer.append(prefix);
            for (int i = 0; bytes != null && i < bytes.length; i++) {
                buffer.append(String.format(style, bytes[i]));
            }
            buffer.append(postfix);
            return buffer.toString();
        }

        /**
         * Produces uppercase two-digit hex for each byte, separated by spaces: {0x0A, (byte) 0xFF}
         * becomes "0A FF". A null array gives the literal text NULL instead of throwing.
         */
        public static String toHex(byte... bytes) {
            if (bytes == null)
                return "NULL";
            char[] dic = new char[0x10];
            dic[0] = "0".charAt(0);
            dic[1] = "1".charAt(0);
            dic[2] = "2".charAt(0);
            dic[3] = "3".charAt(0);
            dic[4] = "4".charAt(0);
            dic[5] = "5".charAt(0);
            dic[6] = "6".charAt(0);
            dic[7] = "7".charAt(0);
            dic[8] = "8".charAt(0);
            dic[9] = "9".charAt(0);
            dic[10] = "A".charAt(0);
            dic[11] = "B".charAt(0);
            dic[12] = "C".charAt(0);
            dic[13] = "D".charAt(0);
            dic[14] = "E".charAt(0);
            dic[15] = "F".charAt(0);

            char split = " ".charAt(0);
            StringBuffer buffer = new StringBuffer(bytes.length * 4);
            buffer.append(split);
            for (int i = 0; bytes != null && i < bytes.length; i++) {
                byte _val = bytes[i];
                // The right shift sign-extends a negative byte, but the & 0xf keeps only one
                // nibble, so (byte) 0xFF still prints as FF.
                buffer.append(dic[(_val >> 4) & 0xf]);
                buffer.append(dic[_val & 0xf]);
                buffer.append(split);
            }

            return buffer.toString().trim();
        }

        /**
         * List version of toHex. It does not trim, so the result keeps the leading and trailing
         * space, for example " 0A FF ", and an empty list gives " ". A null element fails when it
         * is unboxed.
         */
        public static String toHex(List<Byte> bytes) {
            if (bytes == null)
                return "NULL";
            char[] dic = new char[0x10];
            dic[0] = "0".charAt(0);
            dic[1] = "1".charAt(0);
            dic[2] = "2".charAt(0);
            dic[3] = "3".charAt(0);
            dic[4] = "4".charAt(0);
            dic[5] = "5".charAt(0);
            dic[6] = "6".charAt(0);
            dic[7] = "7".charAt(0);
            dic[8] = "8".charAt(0);
            dic[9] = "9".charAt(0);
            dic[10] = "A".charAt(0);
            dic[11] = "B".charAt(0);
            dic[12] = "C".charAt(0);
            dic[13] = "D".charAt(0);
            dic[14] = "E".charAt(0);
            dic[15] = "F".charAt(0);

            char split = " ".charAt(0);
            StringBuffer buffer = new StringBuffer(bytes.size() * 4);
            buffer.append(split);
            for (int i = 0; bytes != null && i < bytes.size(); i++) {
                byte _val = bytes.get(i);
                buffer.append(dic[(_val >> 4) & 0xf]);
                buffer.append(dic[_val & 0xf]);
                buffer.append(split);
            }

            return buffer.toString();
        }

        /**
         * Uses the 31-multiplier formula also used by java.util.Arrays.hashCode(byte[]), so {1, 2}
         * hashes to 31 * (31 * 1 + 1) + 2 = 994; null hashes to 0.
         */
        static public int hash(byte[] data) {
            if (data == null)
                return 0;
            int result = 1;
            for (byte element : data)
                result = 31 * result + element;
            return result;
        }

        /**
         * Element-by-element equality where two nulls are equal, one null against a non-null is
         * unequal, and different lengths are unequal before any byte is compared.
         */
        public static final boolean arrayEquals(byte[] one, byte[] two) {
            if (one == null && two == null)
                return true;
            if ((one == null && two != null) || (one != null && two == null))
                return false;

            if (one.length != two.length)
                return false;

            for (int i = 0; i < two.length; i++) {
                if (one[i] != two[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Writes the lowest numOfbytes bytes of value, least significant byte first: 0x1234 with 2
         * bytes gives {0x34, 0x12}. A count of 0 gives an empty array and a negative count throws.
         */
        public static final byte[] toBytesLittleEndian(long value, int numOfbytes) {
            if (numOfbytes < 0)
                throw new IllegalArgumentException();

            if (numOfbytes == 0)
                return new byte[0];

            byte[] result = new byte[numOfbytes];
            for (int i = 0; i < result.length; i++) {
                result[i] = (byte) ((value >> (i * 8)) & 0xff);
            }
            return result;
        }

        /**
         * Same bytes as the little-endian form in reverse order, so 0x1234 with 2 bytes gives
         * {0x12, 0x34}.
         */
        public static final byte[] toBytesBigEndian(long value, int numOfbytes) {
            return reverse(toBytesLittleEndian(value, numOfbytes));
        }

        /**
         * Returns a new array and leaves the input untouched; null input fails on the length read.
         */
        public static final byte[] reverse(byte... bs) {
            byte[] result = new byte[bs.length];
            for (int i = 0; i < bs.length; i++) {
                result[i] = bs[bs.length - 1 - i];
            }
            return result;
        }

        /**
         * Reverses the bytes and then decodes them big-endian, so {0x34, 0x12} decodes to 0x1234.
         */
        public static Long toLongLittleEndian(byte... bs) {
            return toLongBigEndian(reverse(bs));
        }

        /**
         * Decodes up to eight bytes, most significant first, into a long. Shorter input is
         * right-aligned into an 8-byte zero buffer, so it reads as an unsigned value.
         */
        public static Long toLongBigEndian(byte... bs) {
            if (bs == null)
                return null;
            if (bs.length > 8)
                throw new IllegalArgumentException();

            final int numOfBytes = 8;
            byte[] bytes = new byte[numOfBytes];
            // With two input bytes the offset is 6, so {0x01, 0x02} lands in slots 6 and 7 and
            // decodes to 0x0102 = 258; an empty array decodes to 0.
            int offset = numOfBytes - bs.length;
            for (int i = 0; i < bs.length; i++) {
                bytes[offset + i] = bs[i];
            }

            long result = 0;
            // Each byte is masked with 0xff before shifting, so a negative byte adds only its own
            // eight bits and not a run of sign bits.
            long temp = bytes[0] & 0xff;
            result = result | (temp << 56);

            temp = bytes[1] & 0xff;
            result = result | (temp << 48);

            temp = bytes[2] & 0xff;
            result = result | (temp << 40);

            temp = bytes[3] & 0xff;
            result = result | (temp << 32);

            temp = bytes[4] & 0xff;
            result = result | (temp << 24);

            temp = bytes[5] & 0xff;
            result = result | (temp << 16);

            temp = bytes[6] & 0xff;
            result = result | (temp << 8);

            temp = bytes[7] & 0xff;
            result = result | (temp << 0);

            return result;
        }

        /**
         * Four-byte counterpart of toLongBigEndian: input is left-padded with zeros to four bytes,
         * so {0x01, 0x00} gives 256. The int methods below delegate to this one.
         */
        private static Integer toIntBigEndian(byte... bs) {
            if (bs == null)
                return null;
            if (bs.length > 4)
                throw new IllegalArgumentException();

            final int numOfBytes = 4;
            byte[] bytes = new byte[numOfBytes];
            int offset = numOfBytes - bs.length;
            for (int i = 0; i < bs.length; i++) {
                bytes[offset + i] = bs[i];
            }

            int result = 0;
            int temp = bytes[0] & 0xff;
            result = result | (temp << 24);

            temp = bytes[1] & 0xff;
            result = result | (temp << 16);

            temp = bytes[2] & 0xff;
            result = result | (temp << 8);

            temp = bytes[3] & 0xff;
            result = result | (temp << 0);

            return result;
        }

        /**
         * Null-rejecting wrapper over toLongLittleEndian; more than eight bytes still throws from
         * the decoder.
         */
        public static long toLongReversed(byte... value) {
            if (value == null)
                throw new IllegalArgumentException();

            return toLongLittleEndian(value);
        }

        /**
         * Null-rejecting wrapper over toLongBigEndian, with the same eight-byte limit.
         */
        public static long toLong(byte... value) {
            if (value == null)
                throw new IllegalArgumentException();

            return toLongBigEndian(value);
        }

        /**
         * Decodes one to four bytes big-endian. A single byte goes through the byte overload so it
         * is read as 0..255, and longer input is copied and handed to toIntBigEndian.
         */
        public static int toUnsignedInt(byte... value) {
            if (value == null)
                throw new IllegalArgumentException();

            if (value.length > 4)
                throw new IllegalArgumentException();

            if (value.length == 1)
                return toUnsignedInt(value[0]);

            byte[] tmps = new byte[value.length];
            for (int i = 0; i < tmps.length; i++) {
                tmps[i] = value[i];
            }

            return toIntBigEndian(tmps);
        }

        /**
         * The mask drops sign extension, so (byte) 0x80 becomes 128 rather than -128.
         */
        public static int toUnsignedInt(byte b) {
            return b & 0x000000FF;
        }

        /**
         * Reverses the input and decodes it big-endian: {0x34, 0x12} gives 0x1234; more than four
         * bytes throws.
         */
        public static int toIntLittleEndian(byte... value) {
            if (value == null)
                throw new IllegalArgumentException();

            if (value.length > 4)
                throw new IllegalArgumentException();

            return toIntBigEndian(reverse(value));
        }

        /**
         * Uppercase hex with a 0x prefix under a fixed locale, so 255 prints as 0xFF and -1 prints
         * as 0xFFFFFFFF.
         */
        public static String toHexLiteral(int value) {
            return String.format(Locale.ENGLISH, "0x%X", (value));
        }

        public static String toHexLiteral(long value) {
            return String.format(Locale.ENGLISH, "0x%X", value);
        }

        /**
         * Copies each primitive byte into a new Byte array; null input fails on the length read.
         */
        public static Byte[] box(byte... values) {
            Byte result[] = new Byte[values.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = values[i];
            }
            return result;
        }

        /**
         * Reverse of box. A null array gives null, but a null element throws because it has no
         * byte value.
         */
        public static byte[] unbox(Byte... values) {
            if (values == null)
                return null;
            byte[] results = new byte[values.length];
            for (int i = 0; i < results.length; i++) {
                if (values[i] == null)
                    throw new NullPointerException();
                results[i] = values[i];
            }
            return results;
        }

        /**
         * Flattens several Integer arrays into one int array in argument order. The first pass
         * sizes the result, the second copies into it with a running offset, and any null inner
         * array or element fails with a NullPointerException.
         */
        public static int[] concatInts(Integer[]... values) {
            if (values == null)
                return null;

            int size = 0;
            for (int i = 0; i < values.length; i++)
                size += values[i].length;

            int[] result = new int[size];

            int offset = 0;
            for (int i = 0; i < values.length; i++) {
                for (int newValue : values[i]) {
                    result[offset++] = newValue;
                }
            }

            return result;
        }

        /**
         * Boolean counterpart of concatInts, with the same two-pass sizing and the same failure on
         * null inner arrays or elements.
         */
        public static boolean[] concatBooleans(Boolean[]... values) {
            if (values == null)
                return null;

            int size = 0;
            for (int i = 0; i < values.length; i++)
                size += values[i].length;

            boolean[] result = new boolean[size];

            int offset = 0;
            for (int i = 0; i < values.length; i++) {
                for (boolean newValue : values[i]) {
                    result[offset++] = newValue;
                }
            }

            return result;
        }

        /**
         * Checks every part for null before appending anything, so a bad argument never produces a
         * partly built result. With no arguments the result is an empty array.
         */
        public static byte[] concat(byte[]... values) {
            if (values == null)
                return null;
            for (int i = 0; i < values.length; i++)
                if (values[i] == null)
                    throw new IllegalArgumentException();

            ByteBuilder builder = ByteUtils.newBuilder();
            for (int i = 0; i < values.length; i++)
                builder.append(values[i]);

            return builder.toByteArray();
        }

        /**
         * Boxed variant that rejects a null part or a null element up front, then appends each
         * part after unboxing it.
         */
        public static byte[] concat(Byte[]... values) {
            if (values == null)
                return null;

            for (int i = 0; i < values.length; i++) {
                if (values[i] == null)
                    throw new IllegalArgumentException();

                for (int j = 0; j < values[i].length; j++)
                    if (values[i][j] == null)
                        throw new IllegalArgumentException();
            }
            ByteBuilder builder = ByteUtils.newBuilder();
            for (int i = 0; i < values.length; i++)
                builder.append(unbox(values[i]));

            return builder.toByteArray();
        }

        /**
         * Bounds-checked copy of the half-open range [start, end); start == end gives an empty
         * array. A null original fails with a NullPointerException on the length check.
         */
        public static byte[] copyRange(byte[] original, int start, int end) {
            if (end < start)
                throw new IllegalArgumentException();
            if (start < 0)
                throw new IllegalArgumentException();
            if (end > original.length)
                throw new IllegalArgumentException();

            byte[] result = new byte[end - start];

            for (int i = 0; i < result.length; i++) {
                result[i] = original[start + i];
            }

            return result;
        }

        /**
         * Same range rules as the array version, applied to a list; a null element inside the
         * range throws instead of being copied.
         */
        public static byte[] copyRange(List<Byte> original, int start, int end) {
            if (end < start)
                throw new IllegalArgumentException();
            if (start < 0)
                throw new IllegalArgumentException();
            if (end > original.size())
                throw new IllegalArgumentException();

            byte[] result = new byte[end - start];

            for (int i = 0; i < result.length; i++) {
                Byte temp = original.get(start + i);
                if (temp == null)
                    throw new NullPointerException();
                result[i] = temp;
            }

            return result;
        }

        /**
         * Returns the first index at which compare appears in values, or -1 if it does not appear.
         * For example, {1, 2, 3, 2, 3} searched for {2, 3} gives 1, and an empty pattern is
         * rejected.
         */
        public static int indexOf(byte[] values, byte[] compare) {
            if (values == null || compare == null)
                throw new NullPointerException();

            if (compare.length == 0)
                throw new IllegalArgumentException();
            int newPosition = -1;

            // The loop runs only while at least compare.length bytes remain from i, so values[i +
            // j] never reads past the end.
            for (int i = 0, leftLengh = values.length; leftLengh >= compare.length; i++, leftLengh = values.length - i) {
                if (values[i] == compare[0]) {
                    for (int j = 0; j < compare.length; j++) {
                        if (values[i + j] != compare[j])
                            break;
                        // The index is recorded only when the last pattern byte matched; a
                        // mismatch breaks out of the inner loop first, so partial matches are
                        // never reported.
                        if (j == compare.length - 1)
                            newPosition = i;
                    }
                    if (newPosition != -1) {
                        break;
                    }
                }
            }
            return newPosition;
        }

        /**
         * Unboxes the list into a new array in order and rejects any null element.
         */
        public static byte[] listToBytes(List<Byte> list) {
            int length = list.size();
            byte[] results = new byte[length];
            for (int i = 0; i < results.length; i++) {
                if (list.get(i) == null)
                    throw new NullPointerException();
                results[i] = list.get(i);
            }
            return results;
        }

        /**
         * Thin append-only wrapper over ByteArrayOutputStream; get one from newBuilder or
         * newBuilderWithCapacity.
         */
        public static class ByteBuilder {
            private ByteArrayOutputStream bytes;

            private ByteBuilder(int expectedSize) {
                bytes = new ByteArrayOutputStream(expectedSize);
            }

            private ByteBuilder() {
                bytes = new ByteArrayOutputStream();
            }

            public ByteBuilder append(byte... values) {
                // The in-memory stream does not fail here; the catch only satisfies the checked
                // exception that OutputStream.write(byte[]) declares.
                try {
                    bytes.write(values);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return this;
            }

            /**
             * Returns a fresh copy of everything appended so far, so later appends do not change
             * arrays already returned.
             */
            public byte[] toByteArray() {
                return bytes.toByteArray();
            }
        }

        public static ByteBuilder newBuilder() {
            return new ByteBuilder();
        }

        public static ByteBuilder newBuilderWithCapacity(int expectedSize) {
            return new ByteBuilder(expectedSize);
        }
    }

    /**
     * Static helpers for masking, reading and setting bits, plus a builder for named bit-field
     * layouts over a long. Bit 0 is the least significant bit throughout.
     */
    public static class BitUtils {
        /**
         * Holds one long value and reads or writes named bit ranges within it. The layout comes
         * from BitsMapperBuilder and is fixed once built; setValue and setField change the value,
         * and the get methods read fields from it.
         */
        public static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {
            /**
             * Lookup from field to range, used by every get and set. If a field was added twice,
             * only the last range is kept here.
             */
            private HashMap<TOfMapper, BitField<TOfMapper>> ranges = new HashMap<TOfMapper, BitField<TOfMapper>>();
            /**
             * Ranges in the order they were added; used only by toString, so printed fields follow
             * the builder's order.
             */
            private ArrayList<BitField<TOfMapper>> rangeList = new ArrayList<BitField<TOfMapper>>();

            private long value = 0;

            public BitsMapper<TOfMapper> setValue(long value) {
                this.value = value;
                return this;
            }

            /**
             * Replaces one field's bits: it builds a mask as wide as the field, rejects values
             * that do not fit, clears the field's bits in value, then ORs in the shifted new bits.
             */
            public BitsMapper<TOfMapper> setField(TOfMapper field, long fieldValue) {
                BitField<TOfMapper> range = ranges.get(field);
                if (range == null)
                    throw new IllegalArgumentException();

                long maskFrom0 = 0;
                // Width is end - start + 1, so a field covering bits 4..7 gives the mask 0xF.
                for (int lowIndex = 0, lowIndexLimit = range.end - range.start + 1; lowIndex < lowIndexLimit; lowIndex++) {
                    maskFrom0 |= (((long) 1) << lowIndex);
                }

                // Any bit of fieldValue above the field width makes this throw, so putting 0x1F
                // into a 4-bit field fails instead of spilling into the neighbouring field.
                if ((fieldValue & (~maskFrom0)) != 0)
                    throw new IllegalArgumentException("TOfMapper:" + field + " putValueOrg:" + Long.toHexString(fieldValue) + " maskFrom0:" + Long.toHexString(maskFrom0) + " (putValueOrg&(~maskFrom0)):" + Long.toHexString((fieldValue & (~maskFrom0))));
                // Example for bits 4..7 when value is 0x1F: the shifted mask 0xF0 is cleared,
                // leaving 0x0F; with fieldValue 0xA the next step ORs in 0xA0, giving 0xAF.
                value = (0xffffffffffffffffL ^ (maskFrom0 << range.start)) & value;// 清空

                long masks = (fieldValue & maskFrom0) << range.start;//转为mask

                value = masks | value;

                return this;
            }

            /**
             * The copy shares the same field layout but its value starts at 0, because the private
             * constructor copies only the two range collections.
             */
            @Override
            public BitsMapper<TOfMapper> clone() {
                return new BitsMapper<TOfMapper>(rangeList, ranges);
            }

            /**
             * Only single-bit fields are accepted; wider fields throw rather than being tested for
             * non-zero.
             */
            public boolean getBoolean(TOfMapper field) {
                BitField<TOfMapper> range = ranges.get(field);
                if (range == null)
                    throw new IllegalArgumentException();
                if (range.start != range.end)
                    throw new IllegalArgumentException();

                return getLong(field) == 1;
            }

            /**
             * Rejects fields wider than 16 bits. A 16-bit field whose top bit is set comes back
             * negative after the narrowing cast.
             */
            public short getShort(TOfMapper field) {
                BitField<TOfMapper> range = ranges.get(field);
                if (range == null)
                    throw new IllegalArgumentException();
                if (range.end - range.start + 1 > 16)
                    throw new IllegalArgumentException();

                return (short) getLong(field);
            }

            /**
             * Rejects fields wider than 32 bits. A full 32-bit field can come back negative after
             * the cast.
             */
            public int getInt(TOfMapper field) {
                BitField<TOfMapper> range = ranges.get(field);
                if (range == null)
                    throw new IllegalArgumentException();
                if (range.end - range.start + 1 > 32)
                    throw new IllegalArgumentException();

                return (int) getLong(field);
            }

            /**
             * Builds a mask over bits start..end, keeps only those bits of value, and shifts them
             * down to bit 0.
             */
            public long getLong(TOfMapper field) {
                BitField<TOfMapper> range = ranges.get(field);
                if (range == null)
                    throw new IllegalArgumentException();
                if (range.end - range.start + 1 > 64)
                    throw new IllegalArgumentException();

                long masks = 0L;

                for (int start = range.start; start <= range.end; start++) {
                    masks |= (((long) 1) << start);
                }

                // The unsigned shift (>>>) keeps a field that reaches bit 63 from being
                // sign-extended. For example, value 0xAF with field bits 4..7 yields 0xA.
                long result = (value & masks) >>> range.start;

                return result;
            }

            /**
             * Keeps only the low 32 bits of the value; use getValue when the layout goes beyond
             * bit 31.
             */
            public int toInt() {
                return (int) value;
            }

            public long getValue() {
                return value;
            }

            /**
             * Prints the whole value in hex, then each field as name[start,end]:value in the order
             * it was added.
             */
            @Override
            public String toString() {
                StringBuilder fieldValues = new StringBuilder();
                fieldValues.append("BitsMapper:" + ByteUtils.toHexLiteral(getValue()) + "[");
                for (int i = 0; i < rangeList.size(); i++) {
                    BitField<TOfMapper> bitField = rangeList.get(i);
                    fieldValues.append(bitField.field.name() + "[" + bitField.start + "," + bitField.end + "]:" + ByteUtils.toHexLiteral(getLong(bitField.field)));
                    fieldValues.append("  ");
                }
                fieldValues.append("]");
                return fieldValues.toString();
            }

            /**
             * Copies the builder's list and map, so later addBits calls on the builder do not
             * reach mappers already built or cloned.
             */
            private BitsMapper(ArrayList<BitField<TOfMapper>> rangeList, Map<TOfMapper, BitField<TOfMapper>> ranges) {
                this.rangeList.addAll(rangeList);
                this.ranges.putAll(ranges);
            }

            /**
             * Immutable range holding inclusive bit numbers with 0 <= start <= end <= 63; the
             * constructor enforces this, so every field fits in a long.
             */
            private static class BitField<TOfMap extends Enum<TOfMap>> {
                private final TOfMap field;
                private final int start;
                private final int end;

                public BitField(TOfMap field, int start, int end) {
                    super();

                    if (field == null)
                        throw new IllegalArgumentException();
                    if (start < 0)
                        throw new IllegalArgumentException();
                    if (start > end)
                        throw new IllegalArgumentException();
                    if (end >= 64)
                        throw new IllegalArgumentException();

                    this.field = field;
                    this.start = start;
                    this.end = end;
                }

            }

            /**
             * Collects field ranges and produces BitsMapper instances. Created only through
             * BitUtils.newBuilder, and its add methods chain.
             */
            public static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
                private HashMap<TOfBuilder, BitField<TOfBuilder>> ranges = new HashMap<TOfBuilder, BitField<TOfBuilder>>();
                private ArrayList<BitField<TOfBuilder>> rangeList = new ArrayList<BitField<TOfBuilder>>();

                /**
                 * Zero-based, inclusive bit positions; addBits(F, 4, 7) covers the second nibble.
                 * Adding the same field again replaces its range in the map but adds a second
                 * entry to the list.
                 */
                public BitsMapperBuilder<TOfBuilder> addBits(TOfBuilder field, int start, int end) {
                    BitField<TOfBuilder> range = new BitField<TOfBuilder>(field, start, end);
                    ranges.put(field, range);
                    rangeList.add(range);
                    return this;
                }

                /**
                 * One-based, inclusive positions shifted down by one: addBitsFrom1(F, 1, 8) is the
                 * same as addBits(F, 0, 7). A start of 0 becomes -1 and is rejected by BitField.
                 */
                public BitsMapperBuilder<TOfBuilder> addBitsFrom1(TOfBuilder field, int start, int include_end) {
                    BitField<TOfBuilder> range = new BitField<TOfBuilder>(field, start - 1, include_end - 1);
                    ranges.put(field, range);
                    rangeList.add(range);
                    return this;
                }


                private BitsMapperBuilder() {

                }

                public BitsMapper<TOfBuilder> build() {
                    return new BitsMapper<TOfBuilder>(rangeList, ranges);//避免后继修改
                }
            }
        }

        /**
         * A byte always fits, and the 0xFF mask turns -1 into 255.
         */
        public static short toUnsignedShort(byte b) {
            if (!isUnsignedShort(b))
                throw new IllegalArgumentException();

            return (short) (b & 0xFF);
        }

        /**
         * Every char fits in 16 bits; the char 0xFFFF comes back as the short -1, which has the
         * same bit pattern.
         */
        public static short toUnsignedShort(char c) {
            if (!isUnsignedShort(c))
                throw new IllegalArgumentException();

            return (short) (c & 0xFFFF);
        }

        public static short toUnsignedShort(short s) {
            if (!isUnsignedShort(s))
                throw new IllegalArgumentException();

            return (short) (s & 0xFFFF);
        }

        /**
         * Accepts 0..65535 only. Values of 32768 and above come back as negative shorts that carry
         * the unsigned bit pattern, so 0xFFFF becomes -1.
         */
        public static short toUnsignedShort(int i) {
            if (!isUnsignedShort(i))
                throw new IllegalArgumentException();

            return (short) i;
        }

        /**
         * Same rule as the int overload: only 0..65535 passes the check.
         */
        public static short toUnsignedShort(long l) {
            if (!isUnsignedShort(l))
                throw new IllegalArgumentException();

            return (short) l;
        }

        /**
         * Every byte value counts as a byte here, including negative ones.
         */
        public static boolean isByte(byte b) {
            return true;
        }

        /**
         * True only for chars 0..255.
         */
        public static boolean isByte(char c) {
            return (c & 0xFFFFFF00) == 0;
        }

        /**
         * True only for shorts 0..255; a negative short has high bits set and fails.
         */
        public static boolean isByte(short s) {
            return (s & 0xFFFFFF00) == 0;
        }

        /**
         * True only for 0..255, so toByte(int) rejects -1 but accepts 200, which becomes the byte
         * -56 (pattern 0xC8).
         */
        public static boolean isByte(int i) {
            return (i & 0xFFFFFF00) == 0;
        }

        /**
         * The int mask literal is sign-extended when widened to long, so all bits above the low 8
         * are tested and only 0..255 passes.
         */
        public static boolean isByte(long l) {
            return (l & 0xFFFFFF00) == 0;
        }

        /**
         * Checked narrowing: anything outside 0..255 throws rather than being truncated.
         */
        public static byte toByte(int value) {
            if (!isByte(value))
                throw new IllegalArgumentException();

            return (byte) value;
        }

        public static byte toByte(long value) {
            if (!isByte(value))
                throw new IllegalArgumentException();

            return (byte) value;
        }

        public static byte toByte(byte b) {
            return b;
        }

        public static byte toByte(short s) {
            if (!isByte(s))
                throw new IllegalArgumentException();

            return (byte) s;
        }

        public static byte toByte(char c) {
            if (!isByte(c))
                throw new IllegalArgumentException();

            return (byte) c;
        }


        /**
         * Every byte, char or short counts as fitting; only the int and long overloads below check
         * a range.
         */
        public static boolean isUnsignedShort(byte s) {
            return true;
        }

        public static boolean isUnsignedShort(char b) {
            return true;
        }

        public static boolean isUnsignedShort(short b) {
            return true;
        }

        /**
         * True when the upper 16 bits are clear, that is 0..65535.
         */
        public static boolean isUnsignedShort(int b) {
            return (b & 0xFFFF0000) == 0;
        }

        public static boolean isUnsignedShort(long b) {
            return (b & 0xFFFFFFFFFFFF0000L) == 0;
        }


        /**
         * Entry point for BitsMapperBuilder, whose constructor is private.
         */
        public static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBuilder() {
            return new BitsMapper.BitsMapperBuilder<T>();
        }

        /**
         * Combines two unsigned bytes into 16 bits, high byte first: 0x12 and 0x34 give 0x1234,
         * and 0xFF and 0xFF give -1.
         */
        public static short fromBytes(byte high, byte low) {
            int h = high & 0xff;
            int l = low & 0xff;
            int tmp = (h << 8) | l;
            return (short) tmp;
        }

        /**
         * Tests one bit by shifting it to position 0; bit 0 is the least significant bit.
         */
        public static boolean getBit(long srcBinary, int bitNumberBySelf) {
            if (bitNumberBySelf < 0 || bitNumberBySelf > 64)
                throw new IllegalArgumentException();
            return ((srcBinary >> bitNumberBySelf) & 1) == 1;
        }


        /**
         * Int version of getBit, with the same numbering.
         */
        public static boolean getBit(int srcBinary, int bitNumberBySelf) {
            if (bitNumberBySelf < 0 || bitNumberBySelf > 32)
                throw new IllegalArgumentException();
            return ((srcBinary >> bitNumberBySelf) & 1) == 1;
        }

        /**
         * Returns the bits [start, endExclusive) moved down to bit 0. For 0xB4 with bits 2..5, the
         * shift gives 0x2D and the 3-bit mask 0x7 leaves 5.
         */
        public static int getBits(int srcBinary, int bitNumberStartBySelf,
                                  int bitNumberEndExcludeBySelf) {
            if (bitNumberStartBySelf < 0 || bitNumberStartBySelf > 31)
                throw new IllegalArgumentException();

            if (bitNumberEndExcludeBySelf < 0 || bitNumberEndExcludeBySelf > 32)
                throw new IllegalArgumentException();

            if (bitNumberStartBySelf > bitNumberEndExcludeBySelf)
                throw new IllegalArgumentException();
            // The mask is as wide as the range, so sign bits brought in by the arithmetic shift
            // are dropped.
            return (srcBinary >> bitNumberStartBySelf) & bitMask32(0,
                    bitNumberEndExcludeBySelf - bitNumberStartBySelf);
        }

        /**
         * Byte version of getBits. The byte is sign-extended before the shift, but the mask cuts
         * the result to the range: (byte) 0xB4 with bits 2..5 also gives 5.
         */
        public static byte getBits(byte srcBinary, int bitNumberStartBySelf,
                                   int bitNumberEndExcludeBySelf) {
            if (bitNumberStartBySelf < 0 || bitNumberStartBySelf > 7)
                throw new IllegalArgumentException();

            if (bitNumberEndExcludeBySelf < 0 || bitNumberEndExcludeBySelf > 8)
                throw new IllegalArgumentException();

            if (bitNumberStartBySelf > bitNumberEndExcludeBySelf)
                throw new IllegalArgumentException();
            return (byte) ((srcBinary >> bitNumberStartBySelf) & bitMask8(0,
                    bitNumberEndExcludeBySelf - bitNumberStartBySelf));
        }

        /**
         * Sets bits [start, endExclusive) of an 8-bit mask: bitMask8(2, 5) is 0b11100 = 0x1C, and
         * start == end gives 0.
         */
        public static byte bitMask8(int bitNumberStartBySelf,
                                    int bitNumberEndExcludeBySelf) {
            if (bitNumberStartBySelf < 0 || bitNumberStartBySelf > 7)
                throw new IllegalArgumentException();

            if (bitNumberEndExcludeBySelf < 0 || bitNumberEndExcludeBySelf > 8)
                throw new IllegalArgumentException();

            if (bitNumberStartBySelf > bitNumberEndExcludeBySelf)
                throw new IllegalArgumentException();

            int mask = 0;
            for (int currentBitNumberToSet = bitNumberStartBySelf; currentBitNumberToSet < bitNumberEndExcludeBySelf; currentBitNumberToSet++) {
                mask = (mask | (1 << currentBitNumberToSet));
                continue;
            }
            return (byte) mask;
        }

        /**
         * 32-bit version of bitMask8. A full range 0..32 sets every bit, giving -1.
         */
        public static int bitMask32(int bitNumberStartBySelf,
                                    int bitNumberEndExcludeBySelf) {
            if (bitNumberStartBySelf < 0 || bitNumberStartBySelf > 31)
                throw new IllegalArgumentException();

            if (bitNumberEndExcludeBySelf < 0 || bitNumberEndExcludeBySelf > 32)
                throw new IllegalArgumentException();

            if (bitNumberStartBySelf > bitNumberEndExcludeBySelf)
                throw new IllegalArgumentException();

            int mask = 0;
            for (int currentBitNumberToSet = bitNumberStartBySelf; currentBitNumberToSet < bitNumberEndExcludeBySelf; currentBitNumberToSet++) {
                mask = (mask | (1 << currentBitNumberToSet));
                continue;
            }
            return mask;
        }

        /**
         * Sets the bits [start, endExclusive) when setBitsOr0 is true, otherwise clears them. With
         * bits 2..5, 0x00 becomes 0x1C and 0xFF becomes 0xE3.
         */
        public static byte setBits(byte srcBinary, int bitNumberStartBySelf,
                                   int bitNumberEndExcludeBySelf, boolean setBitsOr0) {
            if (bitNumberStartBySelf < 0 || bitNumberStartBySelf > 7)
                throw new IllegalArgumentException();
            if (bitNumberEndExcludeBySelf < 0 || bitNumberEndExcludeBySelf > 8)
                throw new IllegalArgumentException();
            if (bitNumberStartBySelf > bitNumberEndExcludeBySelf)
                throw new IllegalArgumentException();

            int mask = bitMask8(bitNumberStartBySelf, bitNumberEndExcludeBySelf);

            if (setBitsOr0)
                srcBinary = (byte) (srcBinary | ((byte) mask));
            else
                srcBinary = (byte) (srcBinary & (byte) (~mask));

            return srcBinary;
        }

        /**
         * Prints each byte as exactly eight binary digits, left-padded with zeros, with fieldSplit
         * between bytes. For {0x05, 0xA0} with "[", "," and "]" the result is
         * "[00000101,10100000]".
         */
        public static String toBinaryString(byte[] srcBuffer, String fieldPrifix, String fieldSplit, String fieldSuffix) {
            StringBuilder builder = new StringBuilder();
            if (fieldPrifix != null)
                builder.append(fieldPrifix);

            for (int offset = 0; offset < srcBuffer.length; offset++) {
                // Masking first keeps Integer.toBinaryString from printing 32 digits for a
                // negative byte.
                int unsignedByte = srcBuffer[offset] & 0xff;
                String strByteToBinaryString = Integer.toBinaryString(unsignedByte);

                int zeroNumnberToAppend = 8 - strByteToBinaryString.length();
                for (int i = 0; i < zeroNumnberToAppend; i++) {
                    builder.append("0");
                }

                builder.append(strByteToBinaryString);
                if (offset != srcBuffer.length - 1)//最后一个字节去掉fieldSplit;
                    if (fieldSplit != null)
                        builder.append(fieldSplit);

            }
            builder.append(fieldSuffix);
            return builder.toString();
        }

    }

    /**
     * Small null-check helpers that return their argument so they can be used inline, plus a
     * chaining HashMap builder.
     */
    public static class Checks {
        public static <K, V> MapBuilder<K, V> newMapBuilder() {
            return new MapBuilder<K, V>();
        }

        public static <T> T checkState(T value) {
            if (value == null)
                throw new IllegalStateException();
            return value;
        }

        /**
         * Throws the exception object supplied by the caller, so the caller picks both the type
         * and the message.
         */
        public static <T, TOfThrow extends Throwable> T checkNotNull(T value, TOfThrow error) throws TOfThrow {
            if (value == null)
                throw error;
            return value;
        }

        public static <T> T checkArgument(T value) {
            if (value == null)
                throw new IllegalArgumentException();
            return value;
        }

        public static <T> T checkArgument(T value, String message) {
            if (value == null)
                throw new IllegalArgumentException(message);
            return value;
        }

        /**
         * Chaining builder for a HashMap; put with an existing key replaces that key's value.
         */
        public static class MapBuilder<K, V> {
            private final HashMap<K, V> map = new HashMap<K, V>();

            public MapBuilder<K, V> put(K key, V value) {
                map.put(key, value);
                return this;
            }

            private MapBuilder() {
            }

            /**
             * Returns the map this builder writes to, not a copy, so later put calls on the
             * builder also change the returned map.
             */
            public HashMap<K, V> build() {
                return map;
            }
        }
    }

    /**
     * Called by the Dispatcher with the whole accumulated byte buffer and an empty output list. It
     * should add each complete response to outputs in order; onBytes never removes bytes, so bytes
     * the parser leaves in inputs are offered again with the next data.
     */
    public static abstract class ResponseParser<MyResponse> {
        public abstract void parse(List<Byte> inputs, List<MyResponse> outputs);
    }

    /**
     * Receives each response that has no running executor registered for its type. It is called on
     * the thread that delivered the bytes.
     */
    public interface ResponseListener<MyResponse> {
        void onResponse(MyResponse response);
    }

    private ResponseParser<BaseResponseL> parser;
    private ResponseListener<BaseResponseL> responseListener;
    /**
     * The byte link; it is shared with every registered executor so their send calls reach the
     * same connection.
     */
    private final Transceiver mTransceiver;
    /**
     * Executors keyed by command type, used only for lookup through getExecutor; routing of
     * responses happens in the Dispatcher's separate map keyed by response type.
     */
    private final HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors;
    /**
     * null until start() succeeds, then true. The data listener also lets bytes through while it
     * is still null, so data arriving during start is not dropped.
     */
    private Boolean started;
    private final Dispatcher dispatcher;

    private CommandTransceiver(Transceiver mTransceiver) {
        this.executors = new HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();
        this.started = null;
        this.dispatcher = new Dispatcher();
        this.mTransceiver = mTransceiver;
    }

    /**
     * Wraps an existing Transceiver; the type parameters are inferred from the assignment target.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(
            Transceiver transceiver) {
        if (transceiver == null)
            throw new NullPointerException();
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver);
    }

    /**
     * Opens nothing yet: it builds a polling serial Transceiver whose port is opened by start().
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(
            String tty, int bandrate) {
        if (tty == null)
            throw new NullPointerException();
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(
                tty, bandrate));
    }

    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(
            String tty, int bandrate, int flags) {
        if (tty == null)
            throw new NullPointerException();
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(
                tty, bandrate, flags));
    }

    /**
     * Takes every port setting from the Attribution getters.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(
            Attribution attribution) {
        if (attribution == null)
            throw new NullPointerException();
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(
                attribution));
    }

    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> create(
            String tty, int bandrate, int flags, CSize csize, Parity parity, StopBits stopBits) {
        if (tty == null)
            throw new NullPointerException();
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(Transceiver.create(
                tty, bandrate, flags, csize, parity, stopBits));
    }

    /**
     * May be replaced at any time; onBytes reads the field on each chunk and skips parsing while
     * it is null.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> setParser(
            ResponseParser<BaseResponseL> parser) {
        this.parser = parser;
        return this;
    }

    /**
     * Rejects a second executor for the same command type. It gives the executor the shared
     * dispatcher and transceiver, which its send and dispatch methods need before they can work.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> register(
            CommandTypeL type, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor) {

        if (executors.containsKey(type))
            throw new IllegalArgumentException("this executor's type has been registred");

        executor.setDispatcher(dispatcher);
        executor.setTransceiver(mTransceiver);
        executors.put(type, executor);
        return this;
    }

    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> setResponseListener(
            ResponseListener<BaseResponseL> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    /**
     * Throws rather than returning null, so a missing registration shows up at the call site.
     */
    public synchronized final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> getExecutor(CommandTypeL commandType) {
        if (executors.get(commandType) == null)
            throw new IllegalStateException("no specified executor added");

        return executors.get(commandType);
    }

    /**
     * Can succeed only once per instance: started is set to true and close() never resets it, so a
     * later call throws. If the transceiver fails to start, close() runs and the IOException
     * propagates with started still null.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> start()
            throws IOException {

        if (started != null)
            throw new IllegalStateException();

        // The listener is installed before the transceiver starts, so the first bytes read already
        // have somewhere to go.
        mTransceiver.setDataListener(new Transceiver.DataListener() {
            @Override
            public void onData(byte[] data) {
                if (started == null || started) {
                    dispatcher.onBytes(data);
                }
            }
        });
        // The dispatcher starts before any bytes can flow, so its worker executor exists when the
        // first response is routed. This also clears any earlier response routes.
        dispatcher.start();
        boolean transceiverReady = false;
        try {
            // A transceiver that is already running is reused as it is rather than restarted.
            if (!mTransceiver.isRunning()) {
                mTransceiver.start();
            }
            transceiverReady = true;
        } finally {
            if (!transceiverReady) {
                close();
            }
        }
        started = true;
        return this;
    }


    /**
     * Turns raw bytes into routed responses. It runs on the transceiver's Handler thread: it
     * collects bytes, calls the parser, and hands each response either to one worker thread or to
     * the listener.
     */
    private class Dispatcher {

        ExecutorService executor;
        /**
         * Routes keyed by response type, filled by CommandExecutor.dispatch. A later registration
         * for the same type replaces the earlier one.
         */
        final HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors = new HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();
        /**
         * Bytes received but not yet consumed by the parser; it persists across chunks so a
         * response split over several reads can be completed.
         */
        final ArrayList<Byte> buffer = new ArrayList<Byte>();
        /**
         * Reused output list; it is cleared before each parse so responses are never delivered
         * twice.
         */
        final ArrayList<BaseResponseL> responses = new ArrayList<BaseResponseL>();

        public void onBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                buffer.add(bytes[i]);
            }
            responses.clear();//清空输出区
            if (parser != null) {
                parser.parse(buffer, responses);
                for (BaseResponseL response : responses) {
                    dispatch(response);
                }
            }

        }

        /**
         * The listener fallback covers three cases: no executor is routed for the type, the worker
         * has not been created yet, or the worker has been shut down by close().
         */
        public void dispatch(final BaseResponseL response) {

            final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> dest = executors.get(response.getType());
            if (dest == null || executor == null || executor.isShutdown()) {
                if (responseListener != null) {
                    responseListener.onResponse(response);
                }
            } else {
                // A single-thread executor runs executor callbacks one at a time in arrival order,
                // off the Handler thread, so a slow onResponse does not hold up reading and
                // parsing.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        dest.onResponse(response);
                    }
                });
            }
        }

        /**
         * Maps each listed response type to the executor, replacing any previous owner of that
         * type.
         */
        public void register(CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor,
                             ResponseTypeL... mEsponseTypes) {
            for (ResponseTypeL responseType : mEsponseTypes) {
                executors.put(responseType, executor);
            }
        }

        /**
         * shutdown lets callbacks already queued finish but accepts no new ones; later responses
         * then fall back to the listener.
         */
        public void stop() {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
        }

        /**
         * Refuses to start while a worker is still active, then creates a fresh worker and clears
         * the buffer, the outputs and all routes.
         */
        public void start() {
            if (executor != null && !executor.isShutdown()) {
                throw new IllegalStateException("分发器当前仍在工作");
            }
            executor = Executors.newSingleThreadExecutor();
            buffer.clear();
            responses.clear();
            executors.clear();
        }
    }

    /**
     * True only before start() has completed successfully.
     */
    boolean isNotStarted() {
        return started == null;
    }

    /**
     * Shuts down the response worker first, then the transceiver, which interrupts the reader and
     * waits for it and the Handler thread to end.
     */
    public synchronized void close() {
        dispatcher.stop();
        mTransceiver.stop();
    }

    /**
     * An enum with no constants, so NULL can never hold anything but null.
     */
    public static enum NullValue {
        ;

        public static NullValue NULL;
    }

    /**
     * Base type for parsed responses; getType is the key the Dispatcher uses to choose an
     * executor.
     */
    public static abstract class Response<MyResponseType> extends BaseMessage {

        public abstract MyResponseType getType();

    }

    public static abstract class ByteResponse extends BaseMessage {
        public abstract byte[] toBytes();
    }

    /**
     * The package-private constructor means only classes in this package extend BaseMessage
     * directly; other code extends Response or ByteResponse.
     */
    public static abstract class BaseMessage {
        BaseMessage() {
        }
    }

    /**
     * Handles one kind of command. execute performs it, typically by writing through send.
     * Responses whose types were given to the constructor reach onResponse on the dispatcher's
     * worker thread once dispatch() has been called. The transceiver and dispatcher are set by
     * CommandTransceiver.register.
     */
    public static abstract class CommandExecutor<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends Response<ResponseTypeE>, ParameterE, ResultE> {
        private CommandTransceiver<?, ResponseTypeE, MyResponseE>.Dispatcher dispatcher;
        private Transceiver transceiver;
        private final ResponseTypeE[] responseTypes;
        protected final boolean hasResponseTypes;

        /**
         * The types are copied, so later changes to the caller's array do not change the routing.
         * No types, or null, means the executor never claims any response.
         */
        public CommandExecutor(ResponseTypeE... mEsponses) {
            if (mEsponses != null && mEsponses.length != 0) {
                this.responseTypes = mEsponses.clone();
                hasResponseTypes = true;
            } else {
                this.responseTypes = null;
                hasResponseTypes = false;
            }
        }

        private final CommandExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> setTransceiver(Transceiver transceiver) {
            this.transceiver = transceiver;
            return this;
        }

        /**
         * Writes straight to the shared transceiver. Before register has set the transceiver, the
         * field is null and the call fails.
         */
        protected final void send(byte[] bytes) throws IOException {//用于响应后继通信
            transceiver.send(bytes);
        }

        private final void setDispatcher(CommandTransceiver<?, ResponseTypeE, MyResponseE>.Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        /**
         * Claims this executor's response types in the dispatcher. It must run after
         * CommandTransceiver.start(), which clears all routes, and after register, which sets the
         * dispatcher.
         */
        protected final void dispatch() {
            if (responseTypes != null && responseTypes.length > 0) {
                dispatcher.register(this, responseTypes);
            }
        }

        protected abstract void onResponse(MyResponseE response);

        public abstract ResultE execute(ParameterE command) throws IOException, InterruptedException, Exception;
    }

    /**
     * Owns the serial connection and the two threads that serve it: a reader thread that blocks on
     * the connector, and a Handler thread on which DataListener callbacks run. Concrete instances
     * come from the static create methods.
     */
    public static abstract class Transceiver {
        private static String TAG = "Transceiver";

        public synchronized Transceiver stop() {//不能在本身的线程中关闭
            // Interrupting the reader makes the connector's waitForData throw
            // InterruptedException, which ends the read loop and closes the connector.
            if (readerThread != null) {
                readerThread.interrupt();
                {
                    // The caller's own interrupt flag is cleared first so that join can block, and
                    // it is restored afterwards, so the caller still sees a pending interrupt.
                    boolean interrupted = Thread.interrupted();
                    while (true) {
                        try {
                            readerThread.join();
                            break;
                        } catch (InterruptedException e) {
                            if (DebugLog.isEnabled()) {
                                e.printStackTrace();
                            }
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }


            }
            if (handler != null) {
                // Quitting the Looper ends the HandlerThread; joining it means no DataListener
                // callback is still running when stop returns. Messages still queued are dropped.
                handler.getLooper().quit();
                {
                    boolean interrupted = Thread.interrupted();
                    while (true) {
                        try {
                            handler.getLooper().getThread().join();
                            break;
                        } catch (InterruptedException e) {
                            if (DebugLog.isEnabled()) {
                                e.printStackTrace();
                            }
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }

            }
            return this;
        }

        /**
         * Fields are copied to locals once because this method is not synchronized and they can
         * change during the check. Running means the reader is alive and not interrupted and the
         * Handler thread is alive.
         */
        public boolean isRunning() {
            Thread theReadingThread = readerThread;
            Handler theDispatcher = handler;
            return theReadingThread != null && theReadingThread.isAlive() && !theReadingThread.isInterrupted() && theDispatcher != null && theDispatcher.getLooper().getThread().isAlive();
        }

        /**
         * Sets up the Handler thread first, then opens the connector, then starts the reader. If
         * open throws, the reader is never started but the new Handler thread stays alive, so a
         * later start throws until stop() quits it.
         */
        public synchronized Transceiver start() throws IOException {
            if (handler != null && handler.getLooper().getThread().isAlive())
                throw new IllegalStateException("已经启用了");

            final Handler dispatcher = this.handler = createHandler();
            connector.open();

            // The field is assigned before the thread starts, so the read of readerThread inside
            // run sees this thread.
            final Thread connectionIoThread = readerThread = new Thread() {

                @Override
                public void run() {
                    if (DebugLog.isEnabled()) {
                        DebugLog.verbose(TAG, "Transceiver:readingThread launched");
                    }
                    Thread reading = readerThread;
                    try {
                        while (true) {
                            // Waits with the largest int timeout; if it expires without data, read
                            // returns an empty array and an empty chunk is posted.
                            connector.waitForData(reading, Integer.MAX_VALUE);
                            final byte[] bytes = connector.read();
                            if (DebugLog.isEnabled()) {
                                DebugLog.verbose(TAG, "Transceiver:readingThread NewDataReceived[" + bytes.length + "]" + ByteUtils.toHex(bytes));
                            }
                            // The listener is read once per chunk, so a listener swapped in later
                            // takes effect from the next chunk.
                            final DataListener listener = dataListener;
                            // Once the Handler thread has ended there is nowhere to deliver data,
                            // so the reader leaves the loop and closes the connector instead of
                            // reading into nothing.
                            if (dispatcher.getLooper().getThread().isAlive()) {

                                dispatcher.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.verbose(TAG, "Transceiver:dispatch:[" + bytes.length + "]" + ByteUtils.toHex(bytes));
                                        }
                                        try {
                                            listener.onData(bytes);
                                        } catch (Exception e) {//必须补获异常，否则变成无故退出工作循环
                                            e.printStackTrace();
                                        }
                                        Thread.interrupted();// 清除监听器留下的中断标志
                                    }
                                });
                            } else {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.error(TAG, "Transceiver:readingThread check out the dispatcher has been quit");
                                }
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "Transceiver:readingThread interrupted");
                        }
                    } catch (Exception e) {
                        if (DebugLog.isEnabled()) {
                            e.printStackTrace();
                        }
                        ErrorListener theErrorListener = errorListener;
                        if (theErrorListener != null) {
                            theErrorListener.onError(e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every exit path, so the port is closed whether the loop ended by
                    // interrupt, by error or because the Handler thread had ended.
                    connector.close();
                    if (DebugLog.isEnabled()) {
                        DebugLog.error(TAG, "Transceiver:readingThread quit");
                    }
                }
            };
            connectionIoThread.start();
            return this;
        }

        private Transceiver() {

        }

        /**
         * Only one connector per Transceiver; subclasses call this once from their constructor.
         */
        protected final synchronized void setConnector(DataConnector connector) {
            if (this.connector != null) {
                throw new IllegalStateException("DataConnector has been set");
            }
            this.connector = connector;

        }

        public interface ErrorListener {
            void onError(Exception e);
        }

        public interface DataListener {
            void onData(byte[] data);
        }

        private DataConnector connector;
        private Thread readerThread;
        private DataListener dataListener;
        private ErrorListener errorListener;
        private Handler handler;

        /**
         * Starts a HandlerThread and blocks until its Looper is ready, so the Handler is built on
         * a prepared Looper.
         */
        protected Handler createHandler() {
            final AtomicBoolean isLoopReady = new AtomicBoolean(false);
            HandlerThread dispatcherThread = new HandlerThread("Transceiver") {
                @Override
                protected void onLooperPrepared() {
                    isLoopReady.set(true);
                }
            };
            dispatcherThread.start();
            // Busy-waits, yielding through sleep(0), on a flag set from onLooperPrepared.
            while (!isLoopReady.get()) {
                SystemClock.sleep(0);
            }

            return new Handler(dispatcherThread.getLooper());
        }

        protected DataListener getDataListener() {
            return dataListener;
        }

        protected DataConnector getConnector() {
            return connector;
        }

        public void setDataListener(DataListener dataListener) {
            this.dataListener = dataListener;
        }

        public void setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
        }

        protected ErrorListener getErrorListener() {
            return errorListener;
        }

        /**
         * Null or empty data is ignored without touching the port. Synchronized, so concurrent
         * senders do not interleave their bytes.
         */
        public synchronized void send(byte[] data) throws IOException {
            if (data == null || data.length == 0)
                return;
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "Transceiver:send--> " + ByteUtils.toHex(data));
            }
            connector.write(data);
        }

        /**
         * Port operations used by Transceiver: open once, then waitForData and read on the reader
         * thread, write from send, and close when the reader exits.
         */
        private abstract static class DataConnector {

            protected abstract boolean isOpen();

            protected abstract void open() throws IOException, IllegalStateException;

            protected abstract void close();

            protected abstract byte[] read() throws IOException, IllegalStateException;

            protected abstract void write(byte[] bytes) throws IOException, IllegalStateException;

            /**
             * Blocks until bytes are available (true) or timeout milliseconds pass (false); throws
             * InterruptedException when the given thread has been interrupted.
             */
            protected abstract boolean waitForData(Thread interrupted, int timeout)
                    throws IllegalStateException, InterruptedException, IOException;

            /**
             * Connector that waits for data by calling SerialPort.selectForReading repeatedly,
             * bounded by its own timeout on each pass.
             */
            public static class SerialPortSelectConnector extends DataConnector {
                /**
                 * Passed as-is to SerialPort.selectForReading on each waiting pass; the overall
                 * deadline is the timeout argument of waitForData.
                 */
                private final long timeout;
                private static String TAG = "Transceiver:DataConnectionSerialPortBlockBySelectSimple";
                private final String path;
                private final int flags;
                private final int bandrate;
                private final CSize csize;
                private final Parity parity;
                private final StopBits stopBits;
                private FileDescriptor fd;
                private FileInputStream input;
                private FileOutputStream output;

                private SerialPortSelectConnector(long timeout, String path, int bandrate, int flags, CSize csize, Parity parity,
                                                  StopBits stopBits) {
                    super();

                    this.path = path;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.csize = csize;
                    this.parity = parity;
                    this.stopBits = stopBits;
                    this.timeout = timeout;
                }

                /**
                 * Uses the fixed flags value 386 and passes null for csize, parity and stop bits
                 * to SerialPort.open.
                 */
                public static SerialPortSelectConnector create(long timeout, String path, int bandrate) {
                    return create(timeout, path, bandrate, 386);
                }

                public static SerialPortSelectConnector create(long timeout, String path, int bandrate, int flags) {
                    return create(timeout, path, bandrate, flags, null, null, null);
                }

                public static SerialPortSelectConnector create(long timeout, String path, int bandrate, int flags, CSize csize, Parity parity,
                                                               StopBits stopBits) {
                    return new SerialPortSelectConnector(timeout, path, bandrate, flags, csize, parity, stopBits);
                }


                @Override
                protected synchronized boolean isOpen() {
                    return fd != null;
                }

                /**
                 * Fails if already open; after close() clears fd, the port can be opened again.
                 */
                @Override
                protected synchronized void open() throws IOException, IllegalStateException {
                    if (isOpen())
                        throw new IllegalStateException("has been opened");

                    fd = SerialPort.open(path, bandrate, flags, csize, parity, stopBits);
                    input = new FileInputStream(fd);
                    output = new FileOutputStream(fd);
                    if (DebugLog.isEnabled()) {
                        DebugLog.verbose(TAG, "open " + path + " ok");
                    }
                }

                /**
                 * Closes the descriptor only if open, so repeated calls do nothing.
                 */
                @Override
                protected synchronized void close() {
                    if (isOpen()) {
                        SerialPort.close(fd);
                        fd = null;
                        if (DebugLog.isEnabled()) {
                            DebugLog.verbose(TAG, "close " + path + " ok");
                        }
                    }
                }

                /**
                 * Reads only what available() reports, so it never blocks. With nothing pending it
                 * returns an empty array, not null.
                 */
                @Override
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpen())
                        throw new IllegalStateException("has not been opened");

                    int availabeLength = input.available();// 若没有打开或已经被关闭，则抛出异常
                    if (availabeLength > 0) {
                        byte[] buffer = new byte[availabeLength];
                        input.read(buffer);

                        if (DebugLog.isEnabled()) {
                            final String strMessageSend = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + availabeLength;
                            // The log level rises with the chunk size in steps of 50 bytes: under
                            // 50 verbose, 50 to 149 debug, 150 to 299 info, 300 to 499 warn, and
                            // 500 or more error.
                            switch (availabeLength / 50) {
                                case 0:
                                    DebugLog.verbose(TAG, strMessageSend);
                                    break;
                                case 1:
                                case 2:
                                    DebugLog.debug(TAG, strMessageSend);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    DebugLog.info(TAG, strMessageSend);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    DebugLog.warn(TAG, strMessageSend);
                                    break;
                                default:
                                    DebugLog.error(TAG, strMessageSend);
                            }
                        }

                        return buffer;
                    } else {
                        return new byte[0];
                    }

                }

                /**
                 * Flushes after each write so the bytes are handed to the descriptor before send
                 * returns.
                 */
                @Override
                protected void write(byte[] bytes) throws IOException, IllegalStateException {
                    if (!isOpen())
                        throw new IllegalStateException("has not been opened");
                    output.write(bytes);
                    output.flush();

                }

                /**
                 * Loops until data is available or the overall timeout passes, checking the
                 * reader's interrupt flag on each pass so that stop() can end the wait.
                 */
                @Override
                protected boolean waitForData(Thread interrupted, int timeout) throws IllegalStateException, InterruptedException, IOException {
                    long systemTime = SystemClock.elapsedRealtime();

                    while (true) {
                        if (interrupted.isInterrupted()) {
                            throw new InterruptedException();
                        } else {
                            // Each pass blocks for at most the connector's own timeout before
                            // availability is checked.
                            SerialPort.selectForReading(fd, this.timeout);
                            int availabeLength = input.available();// 若没有打开或已经被关闭，则抛出异常
                            if (availabeLength < 0) {
                                throw new IOException("has not been opened or has been cloased ");
                            } else if (availabeLength > 0) {
                                return true;// 读取到数据
                            } else {// 没读到数据
                                // The deadline is counted from entry: with timeout 100, the first
                                // empty check made more than 100 ms after the call returns false.
                                if (SystemClock.elapsedRealtime() > systemTime + timeout) {
                                    return false;
                                }
                                continue;
                            }

                        }
                    }
                }

            }

            /**
             * Connector that polls available() every 10 ms instead of using select; otherwise it
             * opens, reads, writes and closes the same way as SerialPortSelectConnector.
             */
            public static class SerialPortConnector extends DataConnector {

                private static String TAG = "Transceiver:DataConnectionSerialPortSimple";

                private final String path;
                private final int flags;
                private final int bandrate;
                private final CSize csize;
                private final Parity parity;
                private final StopBits stopBits;

                private FileDescriptor fd;
                private FileInputStream input;
                private FileOutputStream output;

                private SerialPortConnector(String path, int bandrate, int flags, CSize csize, Parity parity,
                                            StopBits stopBits) {
                    super();

                    this.path = path;
                    this.bandrate = bandrate;
                    this.flags = flags;
                    this.csize = csize;
                    this.parity = parity;
                    this.stopBits = stopBits;
                }

                /**
                 * Same fixed flags value 386 and null framing options as the select connector's
                 * short factory.
                 */
                public static SerialPortConnector create(String path, int bandrate) {
                    return create(path, bandrate, 386);
                }

                public static SerialPortConnector create(String path, int bandrate, int flags) {
                    return create(path, bandrate, flags, null, null, null);
                }

                public static SerialPortConnector create(String path, int bandrate, int flags, CSize csize, Parity parity,
                                                         StopBits stopBits) {
                    return new SerialPortConnector(path, bandrate, flags, csize, parity, stopBits);
                }


                @Override
                protected synchronized boolean isOpen() {
                    return fd != null;
                }

                @Override
                protected synchronized void open() throws IOException, IllegalStateException {
                    if (isOpen())
                        throw new IllegalStateException("has been opened");

                    fd = SerialPort.open(path, bandrate, flags, csize, parity, stopBits);
                    input = new FileInputStream(fd);
                    output = new FileOutputStream(fd);
                    if (DebugLog.isEnabled()) {
                        DebugLog.verbose(TAG, "open " + path + " ok");
                    }
                }

                @Override
                protected synchronized void close() {
                    if (isOpen()) {
                        SerialPort.close(fd);
                        fd = null;
                        if (DebugLog.isEnabled()) {
                            DebugLog.verbose(TAG, "close " + path + " ok");
                        }
                    }
                }

                @Override
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpen())
                        throw new IllegalStateException("has not been opened");

                    int availabeLength = input.available();// 若没有打开或已经被关闭，则抛出异常
                    if (availabeLength > 0) {
                        byte[] buffer = new byte[availabeLength];
                        input.read(buffer);

                        if (DebugLog.isEnabled()) {
                            final String strMessageSend = "read: " + " time:" + SystemClock.elapsedRealtime() + " length:" + availabeLength;
                            switch (availabeLength / 50) {
                                case 0:
                                    DebugLog.verbose(TAG, strMessageSend);
                                    break;
                                case 1:
                                case 2:
                                    DebugLog.debug(TAG, strMessageSend);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    DebugLog.info(TAG, strMessageSend);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    DebugLog.warn(TAG, strMessageSend);
                                    break;
                                default:
                                    DebugLog.error(TAG, strMessageSend);
                            }
                        }

                        return buffer;
                    } else {
                        return new byte[0];
                    }

                }

                @Override
                protected void write(byte[] bytes) throws IOException, IllegalStateException {
                    if (!isOpen())
                        throw new IllegalStateException("has not been opened");
                    output.write(bytes);
                    output.flush();

                }

                /**
                 * Same interrupt, available and deadline logic as the select connector, but it
                 * sleeps between checks.
                 */
                @Override
                protected boolean waitForData(Thread interrupted, int timeout) throws IllegalStateException, InterruptedException, IOException {
                    long systemTime = SystemClock.elapsedRealtime();

                    while (true) {
                        if (interrupted.isInterrupted()) {
                            throw new InterruptedException();
                        } else {
                            int availabeLength = input.available();// 若没有打开或已经被关闭，则抛出异常
                            if (availabeLength < 0) {
                                throw new IOException("has not been opened or has been cloased ");
                            } else if (availabeLength > 0) {
                                return true;// 读取到数据
                            } else {// 没读到数据
                                if (SystemClock.elapsedRealtime() > systemTime + timeout) {
                                    return false;
                                }
                                // Sleeping also makes an interrupt take effect at once:
                                // Thread.sleep throws InterruptedException when the reader is
                                // interrupted.
                                Thread.sleep(10);
                                continue;
                            }

                        }
                    }
                }

            }

        }

        /**
         * Factories without a timeout build a SerialTransceiver on the polling
         * SerialPortConnector.
         */
        public static Transceiver create(String tty, int bandrate) {
            return new SerialTransceiver(tty, bandrate);

        }

        public static Transceiver create(String tty, int bandrate, int flags) {
            return new SerialTransceiver(tty, bandrate, flags);
        }

        public static Transceiver create(String tty, int bandrate, int flags, CSize csize, Parity parity, StopBits stopBits) {
            return new SerialTransceiver(tty, bandrate, flags, csize, parity, stopBits);
        }

        public static Transceiver create(Attribution attribution) {
            return new SerialTransceiver(attribution.path(),
                    attribution.bandrate(),
                    attribution.flags(),
                    attribution.csize(),
                    attribution.parity(),
                    attribution.stopBits());
        }

        /**
         * Factories with a timeout build a SerialTransceiver on SerialPortSelectConnector, passing
         * the timeout through for the select calls.
         */
        public static Transceiver create(long timeout, String tty, int bandrate) {
            return new SerialTransceiver(timeout, tty, bandrate);
        }

        public static Transceiver create(long timeout, String tty, int bandrate, int flags) {
            return new SerialTransceiver(timeout, tty, bandrate, flags);
        }

        public static Transceiver create(long timeout, String tty, int bandrate, int flags, CSize csize, Parity parity, StopBits stopBits) {
            return new SerialTransceiver(timeout, tty, bandrate, flags, csize, parity, stopBits);
        }

        public static Transceiver create(long timeout, Attribution attribution) {
            return new SerialTransceiver(timeout, attribution.path(),
                    attribution.bandrate(),
                    attribution.flags(),
                    attribution.csize(),
                    attribution.parity(),
                    attribution.stopBits());
        }

        /**
         * Concrete Transceiver whose constructors only choose and install a connector; all
         * threading is inherited from Transceiver.
         */
        private static class SerialTransceiver extends Transceiver {

            public SerialTransceiver(String tty, int bandrate) {
                super();
                setConnector(DataConnector.SerialPortConnector.create(tty, bandrate));
            }

            public SerialTransceiver(String tty, int bandrate, int flags) {
                super();
                setConnector(DataConnector.SerialPortConnector.create(tty, bandrate, flags));
            }

            public SerialTransceiver(String tty, int bandrate, int flags, CSize csize, Parity parity, StopBits stopBits) {
                super();
                setConnector(DataConnector.SerialPortConnector.create(tty, bandrate, flags, csize, parity, stopBits));
            }

            public SerialTransceiver(long timeout, String tty, int bandrate) {
                super();
                setConnector(DataConnector.SerialPortSelectConnector.create(timeout, tty, bandrate));
            }

            public SerialTransceiver(long timeout, String tty, int bandrate, int flags) {
                super();
                setConnector(DataConnector.SerialPortSelectConnector.create(timeout, tty, bandrate, flags));
            }

            public SerialTransceiver(long timeout, String tty, int bandrate, int flags, CSize csize, Parity parity, StopBits stopBits) {
                super();
                setConnector(DataConnector.SerialPortSelectConnector.create(timeout, tty, bandrate, flags, csize, parity, stopBits));
            }
        }
    }

}
