package com.ralvivan;

import java.io.File;
import java.io.Serializable;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * This filter accepts {@link File}s that can be read.
 */
public class ReadableFileFilter extends AbstractFileFilter implements Serializable {

    /** Singleton instance of readable filter */
    public static final IOFileFilter READABLE_FILTER = new ReadableFileFilter();

    /** Singleton instance of not readable filter */
    public static final IOFileFilter NEGATED_READABLE_FILTER = new NotFileFilter(READABLE_FILTER);

    /** Readable filter combined with {@link FileFileFilter#INSTANCE}. */
    public static final IOFileFilter READABLE_AND_FILTER = new AndFileFilter(ReadableFileFilter.READABLE_FILTER,FileFileFilter.INSTANCE);

    /**
     * Restrictive consructor.
     */
    protected ReadableFileFilter() {
    }

    /**
     * Checks to see if the file can be read.
     * 
     * @param file  the File to check.
     * @return true if the file can be read.
     */
    @Override
    public boolean accept(File file) {
        // Delegates to File.canRead, so a missing file or one without read permission is rejected;
        // a null file throws.
        return file.canRead();
    }

}
