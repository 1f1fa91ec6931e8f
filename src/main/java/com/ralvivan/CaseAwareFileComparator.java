/*
 * Orders files by their full path string, with the case rule chosen per instance. Shared instances
 * cover sensitive, insensitive and system ordering, and each of these is also offered reversed by
 * wrapping it in ReverseFileComparator.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class CaseAwareFileComparator extends BaseFileComparator implements Serializable {
    public static final Comparator<File> NAME_COMPARATOR = new CaseAwareFileComparator();
    /**
     * These five are assigned in the static block below, which runs after NAME_COMPARATOR's
     * initializer, so the reverse wrapper is built around an already-set comparator.
     */
    public static final Comparator<File> NAME_REVERSE_COMPARATOR;
    public static final Comparator<File> NAME_INSENSITIVE_COMPARATOR;
    public static final Comparator<File> NAME_INSENSITIVE_REVERSE_COMPARATOR;
    public static final Comparator<File> NAME_SYSTEM_COMPARATOR;
    public static final Comparator<File> NAME_SYSTEM_REVERSE_COMPARATOR;
    private final CaseSensitivity caseSensitivity;

    public CaseAwareFileComparator() {
        this.caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    public CaseAwareFileComparator(CaseSensitivity caseSensitivity) {
        // A null rule falls back to SENSITIVE, the same as the no-argument constructor.
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    public int compare(File file1, File file2) {
        // Compares getPath rather than the bare name, so files with the same name in different
        // folders still order apart.
        return this.caseSensitivity.compare(file1.getPath(), file2.getPath());
    }

    public String toString() {
        return super.toString() + "[caseSensitivity=" + this.caseSensitivity + "]";
    }

    static {
        NAME_REVERSE_COMPARATOR = new ReverseFileComparator(NAME_COMPARATOR);
        NAME_INSENSITIVE_COMPARATOR = new CaseAwareFileComparator(CaseSensitivity.INSENSITIVE);
        NAME_INSENSITIVE_REVERSE_COMPARATOR = new ReverseFileComparator(NAME_INSENSITIVE_COMPARATOR);
        NAME_SYSTEM_COMPARATOR = new CaseAwareFileComparator(CaseSensitivity.SYSTEM);
        NAME_SYSTEM_REVERSE_COMPARATOR = new ReverseFileComparator(NAME_SYSTEM_COMPARATOR);
    }
}
