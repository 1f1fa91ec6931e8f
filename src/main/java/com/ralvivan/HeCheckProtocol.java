/*
 * Decodes device reply frames and hands each decoded value to the ProtocolListener given to the
 * constructor. onNotify switches on the low byte of cmd. For 0xE1 it passes the raw data on, for
 * 0xB5 it passes byte 9, and for 0xB6 it passes whether byte 9 equals 0x10. For 0xB7 it unpacks
 * 56-byte records into a list of HeCheckApi.HeCheckInfoBean. parseFrame maps byte 9 of a 0xB5
 * frame to a boolean on its own, and toHexString renders the hex part of each record's sn field.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.HeCheckApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HeCheckProtocol implements Protocol {

    /**
     * Only the constructor assigns this, so every onResult call in onNotify goes to the listener
     * passed there.
     */
    ProtocolListener listener;
    public static String LOG_TAG = "ProtocolHeCheck";

    public HeCheckProtocol(ProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListener(ProtocolListener listener) {
    }

    @Override
    public void onNotify(int cmd, int len, int dlen, Object data) {
        byte buf[] = new byte[len];
        // The cast runs before the switch, so data must be a byte array for every cmd value,
        // including 0xE1, which passes data on untouched.
        byte mid[] = (byte[]) data;
        // Narrowing to byte lets an int cmd such as 225 match the (byte) 0xE1 label. Only the low
        // 8 bits count, so 0x1E1 matches too.
        switch ((byte) cmd) {
            case (byte) 0xE1:
                listener.onResult(cmd, len, dlen, data);
                break;

            case (byte) 0xB5:
                listener.onResult(cmd, len, dlen, mid[9]);
                break;

            case (byte) 0xB6:
                if (mid[9] == 0x10) {
                    listener.onResult(cmd, len, dlen, true);
                } else
                    listener.onResult(cmd, len, dlen, false);
                break;

            case (byte) 0xB7:
                // Byte 8 is the record count. As a signed byte it can be negative, which is
                // clamped to 0. It is also capped at the number of whole records present: with a
                // 122-byte frame, (122 - 10) / 56 = 2, so a count of 5 becomes 2.
                int heToolsNum = mid.length > 9 ? mid[8] : 0;
                int heToolsAvailable = Math.max(0, (mid.length - 10) / 56);
                if (heToolsNum < 0) {
                    heToolsNum = 0;
                } else if (heToolsNum > heToolsAvailable) {
                    heToolsNum = heToolsAvailable;
                }
                int heToolsLen = heToolsNum * 56;
                byte heToolsMid[] = new byte[heToolsLen];
                // Records start at offset 10, right after the PON type byte at 9. The copy length
                // is the clamped count times 56.
                System.arraycopy(mid, 10, heToolsMid, 0, heToolsLen);
                String type = "";
                if (mid.length <= 9) {
                    type = "";
                } else if (mid[9] == 0x00) {
                    type = "EPON";
                } else if (mid[9] == 0x01) {
                    type = "GPON";
                }

                List<HeCheckApi.HeCheckInfoBean> heToolList = new ArrayList<HeCheckApi.HeCheckInfoBean>();
                int start = 0;
                for (int i = 0; i < heToolsNum; i++) {
                    HeCheckApi.HeCheckInfoBean heTool = new HeCheckApi.HeCheckInfoBean();
                    heTool.pon = type;
                    try {
                        // Each field in a record is empty when its first byte is 0xFF. Otherwise
                        // the fixed-width bytes are read as ISO-8859-1, so each byte becomes one
                        // char, trailing padding included.
                        if (heToolsMid[start] == (byte) 0xFF) {
                            heTool.sn = "";
                        } else {
                            // Record bytes 0-3 are taken as text and bytes 4-7 are appended as
                            // hex. For example, "ABCD" followed by 0x12 0x34 0x56 0x78 gives
                            // "ABCD12345678".
                            heTool.sn = new String(heToolsMid, start, 4, "iso8859-1")
                                    + toHexString(heToolsMid[start + 4], heToolsMid[start + 5], heToolsMid[start + 6], heToolsMid[start + 7]);
                        }
                        if (heToolsMid[start + 8] == (byte) 0xFF) {
                            heTool.pwd1 = "";
                        } else {
                            heTool.pwd1 = new String(heToolsMid, start + 8, 10, "iso8859-1");
                        }
                        if (heToolsMid[start + 18] == (byte) 0xFF) {
                            heTool.loid = "";
                        } else {
                            heTool.loid = new String(heToolsMid, start + 18, 24, "iso8859-1");
                        }
                        if (heToolsMid[start + 42] == (byte) 0xFF) {
                            heTool.pwd2 = "";
                        } else {
                            heTool.pwd2 = new String(heToolsMid, start + 42, 12, "iso8859-1");
                        }
                        if (heToolsMid[start + 54] == (byte) 0xFF) {
                            heTool.opm1 = "";
                        } else {
                            byte tmp[] = new byte[2];
                            System.arraycopy(heToolsMid, start + 54, tmp, 0, 2);
                            // The top bit of byte 54 gives the sign. The remaining 15 bits are a
                            // magnitude in hundredths: 0x81 0x2C gives "-" plus (0x01 << 8 | 0x2C)
                            // / 100 = 300 / 100, so the result is "-3.0".
                            if ((char) (tmp[0] & 0x80) == 0x80) {
                                heTool.opm1 = "-";
                            } else {
                                heTool.opm1 = "+";
                            }
                            heTool.opm1 += String.valueOf((double) (((tmp[0] & 0x7F) << 8) | (tmp[1] & 0xFF)) / 100);
                        }

                    } catch (UnsupportedEncodingException e) {
                        // iso8859-1 is a charset every Java platform must support. If this ever
                        // ran, the bean would keep only the fields set before the failure and
                        // would still be added to the list.
                        e.printStackTrace();
                    }
                    // The offset moves by one 56-byte record whether or not the fields decoded.
                    start += 56;
                    heToolList.add(heTool);
                }
                listener.onResult(cmd, len, dlen, heToolList);
                break;
        }
    }

    @Override
    public Object parseFrame(byte[] data) {
        // Only a frame whose byte 7 is 0xB5 can yield true. Byte 9 of 0x10 or 0x20 gives true.
        // Byte 9 of 0x11 or 0x21 gives false, and so does any other frame, after an error is
        // logged.
        if (data[7] == (byte) 0xB5) {
            if ((data[9] == 0x10) || (data[9] == 0x20)) {
                return true;
            } else if ((data[9] == 0x11) || (data[9] == 0x21)) {
                return false;
            }
        }
        Logger.error(LOG_TAG, "protocol err");
        return false;
    }


    final int code16 = 0x10;
    final int code17 = 0x11;
    final int code32 = 0x20;
    final int code33 = 0x21;
    // Byte数组转16进制字符串

    /**
     * HEX
     *
     * @param bytes - array to convert to a hex-string
     * @return generated hex string
     */
    public String toHexString(byte... bytes) {
        // A null array yields the literal "NULL" rather than throwing.
        if (bytes == null)
            return "NULL";
        final char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes
        ) {
            // Each byte becomes two uppercase digits, high nibble first, so 0x0A, 0xFF gives
            // "0AFF". The & 0xf masks keep negative bytes in the 0-15 index range.
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString().trim();

    }


}
