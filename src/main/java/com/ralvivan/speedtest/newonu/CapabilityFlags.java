/*
 * Turns a bit mask of capability flags into a letter suffix, and joins three integer codes from
 * the application meta-data with slashes. buildSuffix tests bits in a fixed order, so letters
 * always come out as A, G, G7, H, X, O, D, W, T, Q, S regardless of bit position. Bits that have
 * no letter, such as BIT13, BIT14, BIT17 and BIT24, add nothing.
 */
package com.ralvivan.speedtest.newonu;

import android.os.Bundle;

import com.ralvivan.speedtest.SpeedTestApplication;

public class CapabilityFlags {
    public static final int FLAG_A = 1;//这里是第0个bit
    @Deprecated
    public static final int FLAG_BARCODE = 2;//这里是第一个bit
    public static final int FLAG_G = 4;
    /**
     * Bit 20, far above the others, yet buildSuffix appends it right after G.
     */
    public static final int FLAG_G7 = 0x100000;
    public static final int FLAG_H = 8;
    public static final int FLAG_X = 16;
    public static final int FLAG_S = 32;
    public static final int FLAG_Q = 64;
    public static final int FLAG_D = 2048;
    public static final int FLAG_O = 4096;
    public static final int FLAG_BIT13 = 8192;
    public static final int FLAG_W = 32768;
    public static final int FLAG_BIT14 = 16384;
    public static final int FLAG_T = 0x00010000;
    public static final int FLAG_BIT17 = 0x00020000;
    public static final int FLAG_BIT24 = 0x01000000;

    /**
     * Example: 0x1005 sets bits 0, 2 and 12, giving "A", then "G", then "O", so the result is
     * "AGO".
     */
    String buildSuffix(int flag) {
        String result = "";
        if ((flag & FLAG_A) == FLAG_A) {
            result = result + "A";
        }
        if ((flag & FLAG_BARCODE) == FLAG_BARCODE) {
            // Any mask containing bit 1 throws before any later letter is added.
            throw new IllegalArgumentException("非法的输入参数，请确认Manifest中的versionCode没有体现条码功能号");
        }
        if ((flag & FLAG_G) == FLAG_G) {
            result = result + "G";
        }
        if ((flag & FLAG_G7) == FLAG_G7) {
            result = result + "G7";
        }
        if ((flag & FLAG_H) == FLAG_H) {
            result = result + "H";
        }
        if ((flag & FLAG_X) == FLAG_X) {
            result = result + "X";
        }
        if ((flag & FLAG_O) == FLAG_O) {
            result = result + "O";
        }

        if ((flag & FLAG_D) == FLAG_D) {
            result = result + "D";
        }

        if ((flag & FLAG_W) == FLAG_W) {
            result = result + "W";
        }

        if ((flag & FLAG_T) == FLAG_T) {
            result = result + "T";
        }

        if ((flag & FLAG_Q) == FLAG_Q) {
            result = result + "Q";
        }
        if ((flag & FLAG_S) == FLAG_S) {
            result = result + "S";
        }
        return result;
    }

    String intToString(int code) {
        return String.valueOf(code);
    }

    String getSvnVersions() {
        Bundle bundle = SpeedTestApplication.getMetaData();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent code shows as 0, e.g.
            // "12/0/7".
            long test_svn_code = bundle.getInt("TEST_SVN_CODE");
            long IAM_SVN_CODE = bundle.getInt("IAM_SVN_CODE");
            long COMMON_SVN_CODE = bundle.getInt("COMMON_SVN_CODE");
            return String.valueOf(test_svn_code) + "/" + String.valueOf(IAM_SVN_CODE) + "/" + String.valueOf(COMMON_SVN_CODE);
        }
        return "";
    }
}
