/*
 * Orders files by size in bytes, for sorting File lists. A regular file compares by length(). A
 * directory counts as 0 unless the instance sums directory contents; then an existing directory's
 * total comes from FileUtils.sizeOfDirectory, which walks the whole tree. Four shared instances
 * cover ascending and descending order, each with and without summing.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class FileSizeComparator
  extends BaseFileComparator
  implements Serializable
{
  public static final Comparator<File> SIZE_COMPARATOR = new FileSizeComparator();
  public static final Comparator<File> SIZE_REVERSE_COMPARATOR = new ReverseFileComparator(SIZE_COMPARATOR);
  public static final Comparator<File> SIZE_SUMDIR_COMPARATOR = new FileSizeComparator(true);
  public static final Comparator<File> SIZE_SUMDIR_REVERSE_COMPARATOR = new ReverseFileComparator(SIZE_SUMDIR_COMPARATOR);
  /**
   * Fixed at construction; false makes every directory compare as size 0.
   */
  private final boolean sumDirectoryContents;
  
  public FileSizeComparator()
  {
    this.sumDirectoryContents = false;
  }
  
  public FileSizeComparator(boolean sumDirectoryContents)
  {
    this.sumDirectoryContents = sumDirectoryContents;
  }
  
  @Override
  public int compare(File file1, File file2)
  {
    long size1 = 0L;
    if (file1.isDirectory()) {
      // A directory that does not exist counts as 0 even when summing.
      size1 = (this.sumDirectoryContents) && (file1.exists()) ? FileUtils.sizeOfDirectory(file1) : 0L;
    } else {
      size1 = file1.length();
    }
    long size2 = 0L;
    if (file2.isDirectory()) {
      size2 = (this.sumDirectoryContents) && (file2.exists()) ? FileUtils.sizeOfDirectory(file2) : 0L;
    } else {
      size2 = file2.length();
    }
    // Only the sign is returned. For example, 5000 against 200 gives 1 rather than the raw 4800, a
    // long that a cast to int could truncate.
    long result = size1 - size2;
    if (result < 0L) {
      return -1;
    }
    if (result > 0L) {
      return 1;
    }
    return 0;
  }
  
  @Override
  public String toString()
  {
    return super.toString() + "[sumDirectoryContents=" + this.sumDirectoryContents + "]";
  }
}
