package com.ralvivan;

import java.io.File;
import java.util.Comparator;

/**
 * The name some comparator copies give ReverseFileComparator: compares with the delegate's
 * arguments swapped.
 */
class ReversedFileComparator extends ReverseFileComparator {

    ReversedFileComparator(final Comparator<File> delegate) {
        super(delegate);
    }
}
