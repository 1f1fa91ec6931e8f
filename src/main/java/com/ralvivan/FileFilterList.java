/*
 * A file filter built from a list of IOFileFilters that callers can add to, remove from or replace
 * as a whole.
 */
package com.ralvivan;

import java.util.List;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * A filter made of a list of filters (commons-io's ConditionalFileFilter under the names the
 * copies use).
 */
public interface FileFilterList {

    void addFilter(IOFileFilter filter);

    boolean removeFilter(IOFileFilter filter);

    List<IOFileFilter> getFilters();

    void setFilters(List<IOFileFilter> filters);
}
