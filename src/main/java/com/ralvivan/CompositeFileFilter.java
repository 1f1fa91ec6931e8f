/*
 * Accepts a file when at least one of its held filters accepts it, so an empty list rejects
 * everything. Filters sit in one ArrayList that addFilter, removeFilter and setFilters change in
 * place and that getFilters exposes read-only. Both accept overloads walk the list in order with
 * the same rule, and toString prints the superclass text followed by each filter's own text in
 * parentheses.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.AbstractFileFilter;

public class CompositeFileFilter extends  AbstractFileFilter
  implements  FileFilterList,  Serializable
{
  private final  List<IOFileFilter>  filters;
  
  public CompositeFileFilter()
  {
    this.filters = new ArrayList<>();
  }
  
  @Override
  public void addFilter(IOFileFilter paramIOFileFilter)
  {
    this.filters.add(paramIOFileFilter);
  }
  
  @Override
  public  boolean accept(File paramFile)
  {
    // Stops at the first filter that accepts, so later filters are not consulted. Reaching the end
    // without a match, including on an empty list, returns false.
    Iterator localIterator = this.filters.iterator();
    do
    {
      if (!localIterator.hasNext()) {
        return false;
      }
    } while (!((IOFileFilter)localIterator.next()).accept(paramFile));
    return true;
  }
  
  @Override
  public  boolean removeFilter(IOFileFilter paramIOFileFilter)
  {
    return this.filters.remove(paramIOFileFilter);
  }
  
  @Override
  public  String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(super.toString());
    localStringBuilder.append("(");
    if (this.filters != null)
    {
      int i = 0;
      while (i < this.filters.size())
      {
        if (i > 0) {
          localStringBuilder.append(",");
        }
        Object localObject = this.filters.get(i);
        if (localObject == null) {
          // A null entry is printed as the text "null" instead of failing on toString.
          localObject = "null";
        } else {
          localObject = localObject.toString();
        }
        localStringBuilder.append((String)localObject);
        i += 1;
      }
    }
    localStringBuilder.append(")");
    return localStringBuilder.toString();
  }
  
  @Override
  public  List<IOFileFilter>  getFilters()
  {
    // The wrapper is a view over the live list, so later add, remove or setFilters calls show
    // through it.
    return Collections.unmodifiableList(this.filters);
  }
  
  public CompositeFileFilter(List<IOFileFilter> paramList)
  {
    if (paramList == null)
    {
      this.filters = new ArrayList<>();
      return;
    }
    // Copies the caller's list, so later changes to that list do not reach this filter.
    this.filters = new ArrayList<>(paramList);
  }
  
  @Override
  public  void setFilters(List<IOFileFilter> paramList)
  {
    // Clears and refills the same list object, so views handed out by getFilters see the new
    // contents.
    this.filters.clear();
    this.filters.addAll(paramList);
  }
  
  @Override
  public  boolean accept(File paramFile, String paramString)
  {
    // Same first-match rule as the one-argument accept, passing the directory and name on to each
    // filter.
    Iterator localIterator = this.filters.iterator();
    do
    {
      if (!localIterator.hasNext()) {
        return false;
      }
    } while (!((IOFileFilter)localIterator.next()).accept(paramFile, paramString));
    return true;
  }
  
  /**
   * Both filters are required; a null in either position throws IllegalArgumentException before
   * anything is stored.
   */
  public CompositeFileFilter(IOFileFilter paramIOFileFilter1, IOFileFilter paramIOFileFilter2)
  {
    if (paramIOFileFilter1 != null)
    {
      if (paramIOFileFilter2 != null)
      {
        this.filters = new ArrayList(2);
        addFilter(paramIOFileFilter1);
        addFilter(paramIOFileFilter2);
        return;
      }
      throw new IllegalArgumentException("The filters must not be null");
    }
    throw new IllegalArgumentException("The filters must not be null");
  }
}
