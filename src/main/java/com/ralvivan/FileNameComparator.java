package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Static fields initialise in textual order, so each reversed constant must stay below the
 * comparator it wraps or it would wrap null.
 */
public class FileNameComparator extends BaseFileComparator implements
		Serializable {

	/**
	 * Case sensitive name file comparator instance
	 */
	public static final Comparator<File> CASE_SENSITIVE = new FileNameComparator();

	/**
	 * Reverse case sensitive name file comparator instance
	 */
	public static final Comparator<File> CASE_SENSITIVE_REVERSED = new ReverseFileComparator(
			CASE_SENSITIVE);

	/**
	 * Case insensitive name file comparator instance
	 */
	public static final Comparator<File> CASE_INSENSITIVE = new FileNameComparator(
			CaseSensitivity.INSENSITIVE);

	/**
	 * Reverse case insensitive name file comparator instance
	 */
	public static final Comparator<File> CASE_INSENSITIVE_REVERSED = new ReverseFileComparator(
			CASE_INSENSITIVE);

	/**
	 * System sensitive name file comparator instance
	 */
	public static final Comparator<File> SYSTEM_ORDER = new FileNameComparator(
			CaseSensitivity.SYSTEM);

	/**
	 * Reverse case system sensitive name file comparator instance
	 */
	public static final Comparator<File> SYSTEM_ORDER_REVERSED = new ReverseFileComparator(
			SYSTEM_ORDER);

	/** Whether the comparison is case sensitive. */
	private final CaseSensitivity caseSensitivity;

	/**
	 * Construct a case sensitive file name comparator instance.
	 */
	public FileNameComparator() {
		// CASE_SENSITIVE is built with this constructor.
		this.caseSensitivity = CaseSensitivity.SENSITIVE;
	}

	/**
	 * Converts the attributes to a string.
	 *
	 * @return a string describing this comparator
	 */
	@Override
	public String toString() {
		return super.toString() + "[caseSensitivity=" + caseSensitivity
				+ "]";
	}

	/**
	 * Construct a file name comparator instance with the specified case-sensitivity.
	 *
	 * @param caseSensitivity the case sensitivity to use,
	 *            or <code>null</code> for case sensitive comparison.
	 */
	public FileNameComparator(final CaseSensitivity caseSensitivity) {
		this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
	}

	/**
	 * Compare the names of two files with the specified case sensitivity.
	 *
	 * @param file1 The first file to compare
	 * @param file2 The second file to compare
	 * @return a negative value if the first file's name <br>
	 * is less than the second, zero if the names are the <br>
	 * same and a positive value if the first files's name <br>
	 * is greater than the second file.
	 */
	@Override
	public int compare(final File file1, final File file2) {
		// Only the name, not the path, is compared, after both pass through
		// WildcardMatcher.transformName; both files must be non-null.
		final String name1 = WildcardMatcher.transformName(file1.getName());
		final String name2 = WildcardMatcher.transformName(file2.getName());
		// Ordering comes from the configured CaseSensitivity, which is never null after construction.
		return caseSensitivity.compare(name1, name2);
	}

}
