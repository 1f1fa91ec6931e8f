package com.ralvivan;

import java.util.List;

/**
 * A filter made of a list of filters (commons-io's ConditionalFileFilter under the names the
 * copies use).
 */
public interface FileFilterList {

    void addFilter(FileFilterType filter);

    boolean removeFilter(FileFilterType filter);

    List<FileFilterType> getFilters();

    void setFilters(List<FileFilterType> filters);
}
