/*
 * Lists the optical wavelengths handled, each with its nanometre value and a numeric id equal to
 * its position in the declaration. fromCode and fromNanometers look up a constant by id or by
 * wavelength. fromSdk and toSdk map one to one between these constants and the same-named
 * StPonTest.WaveLength values.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StPonTest;

public enum WaveLengthType {
    WL850nm(850, 0), WL1300nm(1300, 1), WL1310nm(1310, 2), WL1490nm(1490, 3), WL1550nm(1550, 4), WL1625nm(1625, 5), WL1577nm(1577, 6), WL1270nm(1270, 7);

    private int mWaveLenthByNm;

    private int mId;

    WaveLengthType(int waveLengthNm, int mId) {
        this.mWaveLenthByNm = waveLengthNm;
        this.mId = mId;
    }

    /**
     * Codes 0 to 6 return directly, and 7 breaks out to the final return, giving WL1270nm; any
     * other byte, including negatives, throws IllegalArgumentException.
     */
    public static WaveLengthType fromCode(byte b) {
        switch (b) {
            default:
                throw new IllegalArgumentException();
            case 0:
                return WL850nm;
            case 1:
                return WL1300nm;
            case 2:
                return WL1310nm;
            case 3:
                return WL1490nm;
            case 4:
                return WL1550nm;
            case 5:
                return WL1625nm;
            case 6:
                return WL1577nm;
            case 7:
                break;
        }
        return WL1270nm;
    }

    public int getId() {
        return this.mId;
    }

    public int getWaveLengthNm() {
        return this.mWaveLenthByNm;
    }

    public static WaveLengthType fromNanometers(int nm) {
        int i = 0;
        // The array is in declaration order. A search for 1577 returns WL1577nm, while a value
        // with no match, such as 1600, returns null rather than throwing.
        WaveLengthType[] types = {WL850nm, WL1300nm, WL1310nm, WL1490nm, WL1550nm, WL1625nm, WL1577nm, WL1270nm};
        int key = types.length;
        while (i < key) {
            if (types[i].getWaveLengthNm() == nm)
                return types[i];
            i++;
        }
        return null;
    }

    /**
     * A null argument throws NullPointerException from the switch.
     */
    public static WaveLengthType fromSdk(StPonTest.WaveLength wl) {
        switch (wl) {
            case WL1577nm:
                return WL1577nm;
            case WL1625nm:
                return WL1625nm;
            case WL1550nm:
                return WL1550nm;
            case WL1490nm:
                return WL1490nm;
            case WL1310nm:
                return WL1310nm;
            case WL1300nm:
                return WL1300nm;
            case WL850nm:
                return WL850nm;
            case WL1270nm:
                return WL1270nm;
        }
        // Reached only for a WaveLength value not listed in the switch.
        throw new IllegalArgumentException();
    }

    public StPonTest.WaveLength toSdk() {
        switch (this) {
            case WL1270nm:
                return StPonTest.WaveLength.WL1270nm;
            case WL1625nm:
                return StPonTest.WaveLength.WL1625nm;
            case WL1490nm:
                return StPonTest.WaveLength.WL1490nm;
            case WL1550nm:
                return StPonTest.WaveLength.WL1550nm;
            case WL1310nm:
                return StPonTest.WaveLength.WL1310nm;
            case WL1300nm:
                return StPonTest.WaveLength.WL1300nm;
            case WL850nm:
                return StPonTest.WaveLength.WL850nm;

            case WL1577nm:
                return StPonTest.WaveLength.WL1577nm;

        }
        // Every current constant has a case, so this throw is reached only by a constant that has
        // no case.
        throw new IllegalArgumentException();
    }
}
