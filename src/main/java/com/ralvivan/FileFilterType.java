package com.ralvivan;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * A commons-io IOFileFilter that the filter copies can hold and combine (see CompositeFileFilter).
 * Every copy extending AbstractFileFilter is one.
 */
public interface FileFilterType extends IOFileFilter {
}
