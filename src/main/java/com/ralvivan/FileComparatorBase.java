package com.ralvivan;

/**
 * The name some file comparator copies give BaseFileComparator; it adds nothing.
 */
abstract class FileComparatorBase extends BaseFileComparator {
}
