package com.ralvivan;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;

import java.io.File;
import java.io.Serializable;

/**
 * Accepts exactly the files the wrapped filter rejects (commons-io's NotFileFilter).
 */
public class NegatedFileFilter extends AbstractFileFilter implements Serializable {

    private final NotFileFilter negation;

    /** Throws IllegalArgumentException when filter is null. */
    public NegatedFileFilter(IOFileFilter filter) {
        this.negation = new NotFileFilter(filter);
    }

    @Override
    public boolean accept(File file) {
        return negation.accept(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return negation.accept(dir, name);
    }

    @Override
    public String toString() {
        return negation.toString();
    }
}
