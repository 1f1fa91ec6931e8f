/*
 * Two static helpers that forward to FilenameUtils: a wildcard match with an optional case rule,
 * and a reduction of a path to its last element.
 */
package com.ralvivan;

import org.apache.commons.io.FilenameUtils;

/**
 * File name helpers of the filter and comparator copies, backed by commons-io's FilenameUtils.
 */
final class WildcardMatcher {
    private WildcardMatcher() {
    }

    /**
     * True when name matches the wildcard ('?' one character, '*' any run), honouring the case
     * sensitivity. A null name or wildcard matches only when both are null.
     */
    static boolean matches(String name, String wildcard, CaseSensitivity caseSensitivity) {
        // A null caseSensitivity is passed as a null IOCase, which FilenameUtils treats as
        // case-sensitive.
        return FilenameUtils.wildcardMatch(name, wildcard,
                caseSensitivity == null ? null : caseSensitivity.toIOCase());
    }

    /**
     * The part of a file name that name comparisons use: the last path element, so a name that
     * still carries a directory part compares by its file name only.
     */
    static String transformName(String name) {
        // For example, "logs/a.txt" gives "a.txt".
        return FilenameUtils.getName(name);
    }
}
