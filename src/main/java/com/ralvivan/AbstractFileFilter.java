package com.ralvivan;

/**
 * Base of the file filter copies: commons-io's AbstractFileFilter (each accept method answers
 * from the other) that is also a FileFilterType, so the copies can be combined.
 */
public abstract class AbstractFileFilter extends org.apache.commons.io.filefilter.AbstractFileFilter
        implements FileFilterType {
}
