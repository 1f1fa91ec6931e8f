package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;

/**
 * This filter accepts writable files.
 * <p>
 * For example, to print out all writable files in the
 * current directory:
 * <pre>
 * File dir = new File(".");
 * String[] files = dir.list( WritableFileFilter.WRITABLE );
 *
 * for ( int i = 0; i &lt; files.length; i++ ) {
 *     System.out.println(files[i]);
 * }
 * </pre>
 */
public class WritableFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * Singleton instance of writable filter.
     */
    public static final IOFileFilter WRITABLE = new WritableFileFilter();

    /**
     * Singleton instance of not writable filter.
     */
    public static final IOFileFilter NOT_WRITABLE =
            new NotFileFilter(WRITABLE);

    /**
     * Restrictive consructor.
     */
    protected WritableFileFilter() {
    }

    /**
     * Checks to see if the file can be written to.
     *
     * @param file the File to check
     * @return <code>true</code> if the file can be written to.
     */
    @Override
    public boolean accept(File file) {
        // File.canWrite also returns false for a file that does not exist. NOT_WRITABLE therefore
        // accepts missing files.
        return file.canWrite();
    }

}
