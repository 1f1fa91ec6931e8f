/*
 * Accepts a file when its name ends with any of a fixed set of suffixes, compared under a
 * CaseSensitivity rule. The constructors copy the given suffixes into a private array and replace
 * a null rule with CaseSensitivity.DEFAULT. Both accept overloads then scan that array in order
 * and stop at the first match.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import org.apache.commons.io.filefilter.AbstractFileFilter;

public class SuffixFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * The filter's own copy of the suffixes; an empty array makes every accept return false.
     */
    private final String[] suffixes;
    private final CaseSensitivity caseSensitivity;

    public SuffixFileFilter(String suffix) {
        this(suffix, CaseSensitivity.DEFAULT);
    }

    public SuffixFileFilter(String suffix, CaseSensitivity caseSensitivity) {
        if (suffix == null) {
            throw new IllegalArgumentException("The suffix must not be null");
        }
        this.suffixes = new String[] {suffix};
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.DEFAULT : caseSensitivity;
    }

    public SuffixFileFilter(String[] suffixes) {
        this(suffixes, CaseSensitivity.DEFAULT);
    }

    public SuffixFileFilter(String[] suffixes, CaseSensitivity caseSensitivity) {
        if (suffixes == null) {
            throw new IllegalArgumentException("The array of suffixes must not be null");
        }
        // Copies the array so that later changes by the caller do not alter this filter.
        this.suffixes = new String[suffixes.length];
        System.arraycopy(suffixes, 0, this.suffixes, 0, suffixes.length);
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.DEFAULT : caseSensitivity;
    }

    public SuffixFileFilter(List<String> suffixes) {
        this(suffixes, CaseSensitivity.DEFAULT);
    }

    public SuffixFileFilter(List<String> suffixes, CaseSensitivity caseSensitivity) {
        if (suffixes == null) {
            throw new IllegalArgumentException("The list of suffixes must not be null");
        }
        // toArray builds a new array from the list, so later changes to the list are not seen
        // here.
        this.suffixes = suffixes.toArray(new String[suffixes.size()]);
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.DEFAULT : caseSensitivity;
    }

    @Override
    public boolean accept(File file) {
        final String name = file.getName();
        for (final String suffix : this.suffixes) {
            if (this.caseSensitivity.checkEndsWith(name, suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(File dir, String name) {
        for (final String suffix : this.suffixes) {
            if (this.caseSensitivity.checkEndsWith(name, suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (suffixes != null) {
            for (int i = 0; i < suffixes.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(suffixes[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
