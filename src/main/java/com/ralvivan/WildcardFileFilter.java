/*
 * Accepts a file when its name matches any of the stored wildcards under
 * FilenameUtils.wildcardMatch, using the stored case rule. The constructors take one wildcard, an
 * array or a list, throw on a null argument and keep their own array. Both accept overloads apply
 * the same test, and an empty array or list matches nothing.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * Filters files by matching their names against one or more wildcards.
 */
public class WildcardFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * Never null: every constructor replaces a null argument with IOCase.SENSITIVE.
     */
    final private IOCase caseSensitivity;
    /**
     * Never null, because each constructor throws on a null argument; null elements inside an
     * array or list are not checked.
     */
    private final String[] wildcards;

    public WildcardFileFilter(final String wildcard) {
        this(wildcard, null);
    }


    @Override
    public boolean accept(final File file) {
        // Only the final name is tested, so /tmp/a.txt matches "*.txt" whatever its directory.
        final String name = file.getName();
        for (final String wildcard : wildcards) {
            if (FilenameUtils.wildcardMatch(name, wildcard, caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces the parent's text followed by the wildcards in parentheses, e.g.
        // "(*.txt,*.log)" after it.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (wildcards != null) {
            for (int i = 0; i < wildcards.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(wildcards[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    public WildcardFileFilter(final String wildcard, final IOCase caseSensitivity) {
        // Only this constructor checks the wildcard itself for null.
        if (wildcard == null) {
            throw new IllegalArgumentException("The wildcard must not be null");
        }
        this.wildcards = new String[]{wildcard};
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }


    @Override
    public boolean accept(final File dir, final String name) {
        // The directory is ignored; the name is tested exactly as in accept(File).
        for (final String wildcard : wildcards) {
            if (FilenameUtils.wildcardMatch(name, wildcard, caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    public WildcardFileFilter(final String[] wildcards) {
        this(wildcards, null);
    }

    /**
     * Construct a new wildcard filter for an array of wildcards
     * specifying case-sensitivity.
     *
     * @param wildcards   the array of wildcards to match
     * @param caseSensitivity how to handle case sensitivity, null means the default
     * @throws IllegalArgumentException if the wildcard array is null
     */
    public WildcardFileFilter(final String[] wildcards, final IOCase caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The array of names must not be null");
        }
        this.wildcards = new String[wildcards.length];
        // Copying means later changes to the caller's array do not alter the filter.
        System.arraycopy(wildcards, 0, this.wildcards, 0, wildcards.length);
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    public WildcardFileFilter(final List<String> wildcards) {
        this(wildcards, null);
    }


    public WildcardFileFilter(final List<String> wildcards, final IOCase caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The list of names must not be null");
        }
        // The list is copied into a new array now, so later changes to the list are not seen.
        this.wildcards = wildcards.toArray(new String[wildcards.size()]);
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }
}
