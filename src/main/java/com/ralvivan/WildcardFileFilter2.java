/*
 * Accepts a file when its name matches any stored wildcard pattern under the chosen case rule.
 * Patterns are checked in order, and the check stops at the first match. Every constructor rejects
 * a null pattern source and falls back to SENSITIVE for a null case rule.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import org.apache.commons.io.filefilter.AbstractFileFilter;

public class WildcardFileFilter2 extends AbstractFileFilter implements Serializable {
    private final String[] wildcards;
    private final CaseSensitivity caseSensitivity;

    public WildcardFileFilter2(String wildcard) {
        this(wildcard, CaseSensitivity.SENSITIVE);
    }

    public WildcardFileFilter2(String wildcard, CaseSensitivity caseSensitivity) {
        if (wildcard == null) {
            throw new IllegalArgumentException("The wildcard must not be null");
        } else {
            // A single pattern is stored as a one-element array, so both accept methods take the
            // same path.
            this.wildcards = new String[]{wildcard};
            this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
        }
    }

    public WildcardFileFilter2(String[] wildcards) {
        this(wildcards, CaseSensitivity.SENSITIVE);
    }

    public WildcardFileFilter2(String[] wildcards, CaseSensitivity caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard array must not be null");
        } else {
            this.wildcards = new String[wildcards.length];
            // The array is copied, so later changes to the caller's array do not change the
            // filter.
            System.arraycopy(wildcards, 0, this.wildcards, 0, wildcards.length);
            this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
        }
    }

    public WildcardFileFilter2(List<String> wildcards) {
        this(wildcards, CaseSensitivity.SENSITIVE);
    }

    public WildcardFileFilter2(List<String> wildcards, CaseSensitivity caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard list must not be null");
        } else {
            // toArray fills a new array, and null elements in the list are kept as they are.
            this.wildcards = (String[])wildcards.toArray(new String[wildcards.size()]);
            this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
        }
    }

    /**
     * Tests only the given name and ignores dir; an empty pattern set accepts nothing.
     */
    public boolean accept(File dir, String name) {
        String[] patterns = this.wildcards;
        int count = patterns.length;

        for(int i = 0; i < count; ++i) {
            String wildcard = patterns[i];
            if (WildcardMatcher.matches(name, wildcard, this.caseSensitivity)) {
                return true;
            }
        }

        return false;
    }

    public boolean accept(File file) {
        // Only the last path element is tested, so the same file name gets the same answer in any
        // folder.
        String name = file.getName();
        String[] patterns = this.wildcards;
        int count = patterns.length;

        for(int i = 0; i < count; ++i) {
            String wildcard = patterns[i];
            if (WildcardMatcher.matches(name, wildcard, this.caseSensitivity)) {
                return true;
            }
        }

        return false;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        // Patterns print in order between parentheses, joined by commas, after the superclass
        // text; the patterns *.txt and *.log give (*.txt,*.log).
        if (this.wildcards != null) {
            for(int i = 0; i < this.wildcards.length; ++i) {
                if (i > 0) {
                    buffer.append(",");
                }

                buffer.append(this.wildcards[i]);
            }
        }

        buffer.append(")");
        return buffer.toString();
    }
}
