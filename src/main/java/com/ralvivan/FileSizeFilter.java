package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * Filters files by comparing their length against a size threshold.
 */
public class FileSizeFilter extends AbstractFileFilter implements Serializable {

	/** The size threshold. */
	private final long sizeThreshold;
	/** The comparison that will be used. */
	private final boolean inclusive;

	/**
	 * <p>
	 * Constructs a new size file filter for files equal to or larger than a certain size.
	 * </p>
	 *
	 * @param size  the threshold size of the files
	 */
	public FileSizeFilter(final long size) {
		// Accepts files of at least size bytes.
		this(size, true);
	}

	/**
	 * <p>
	 * Checks to see if the size of the file is favorable.
	 * </p>
	 *
	 * @param file  the File to check
	 * @return true if the file size satisfies the threshold
	 */
	@Override
	public boolean accept(final File file) {
		// Strict less-than, so a file exactly at the threshold counts as larger: with 1024, a
		// 1024-byte file passes only when inclusive. A missing file reads as length 0.
		final boolean smaller = file.length() < sizeThreshold;
		return inclusive ? !smaller : smaller;
	}

	/**
	 * Converts the attributes to a string
	 *
	 * @return a string describing this filter
	 */
	@Override
	public String toString() {
		final String conditionText = inclusive ? ">=" : "<";
		return super.toString() + "(" + conditionText + sizeThreshold + ")";
	}

	/**
	 * Constructs a new size File filter for files based on a certain size threshold.
	 *
	 * @param size  the threshold size of the files
	 * @param acceptLarger if true, files larger (or equal) are accepted, otherwise smaller
	 */
	public FileSizeFilter(final long size, final boolean acceptLarger) {
		// Zero is allowed; with acceptLarger it passes every file.
		if (size < 0) {
			throw new IllegalArgumentException("The size must be non-negative");
		}
		this.sizeThreshold = size;
		this.inclusive = acceptLarger;
	}
}
