package com.ralvivan;

import org.apache.commons.io.IOCase;

/**
 * The case sensitivity FileNameComparator takes (the same choices as CaseSensitivity), backed by
 * commons-io's IOCase.
 */
public enum Bearer {
    SENSITIVE(IOCase.SENSITIVE),
    INSENSITIVE(IOCase.INSENSITIVE),
    /** Follows the file system: insensitive on Windows, sensitive elsewhere. */
    SYSTEM(IOCase.SYSTEM);

    private final IOCase ioCase;

    Bearer(IOCase ioCase) {
        this.ioCase = ioCase;
    }

    /** Compares two strings like String.compareTo, honouring this sensitivity. */
    public int compare(String str1, String str2) {
        return ioCase.checkCompareTo(str1, str2);
    }
}
