/*
 * Maps the three case modes onto commons-io IOCase constants and forwards compare and suffix
 * checks to them.
 */
package com.ralvivan;

import org.apache.commons.io.IOCase;

/**
 * Case sensitivity of the file filter and comparator copies, backed by commons-io's IOCase.
 */
public enum CaseSensitivity {
    SENSITIVE(IOCase.SENSITIVE),
    INSENSITIVE(IOCase.INSENSITIVE),
    /** Follows the file system: insensitive on Windows, sensitive elsewhere. */
    SYSTEM(IOCase.SYSTEM);

    /** The sensitivity used when none is given: case-sensitive. */
    public static final CaseSensitivity DEFAULT = SENSITIVE;

    private final IOCase ioCase;

    CaseSensitivity(IOCase ioCase) {
        this.ioCase = ioCase;
    }

    /** The commons-io IOCase this sensitivity stands for. */
    public IOCase toIOCase() {
        return ioCase;
    }

    /** Compares two strings like String.compareTo, honouring this sensitivity. */
    public int compare(String str1, String str2) {
        // The result is negative, zero or positive, like compareTo; under INSENSITIVE, "abc" and
        // "ABC" compare as 0.
        return ioCase.checkCompareTo(str1, str2);
    }

    /** True when str ends with end, honouring this sensitivity. */
    public boolean checkEndsWith(String str, String end) {
        // Under INSENSITIVE, "photo.JPG" ends with ".jpg"; under SENSITIVE it does not.
        return ioCase.checkEndsWith(str, end);
    }
}
