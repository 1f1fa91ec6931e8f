/*
 * Reverses any File comparator by calling it with the two files swapped. Example: if the delegate
 * puts a before b, this puts b before a. toString adds the delegate's text in brackets.
 */
package com.ralvivan;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

class ReverseFileComparator extends BaseFileComparator implements Serializable
{
    private final Comparator<File> delegate;

    public ReverseFileComparator(final Comparator<File> delegate)
    {

        if (delegate == null)
        {
            throw new IllegalArgumentException("Delegate comparator is missing");
        }
        this.delegate = delegate;
    }

    @Override
    public int compare(final File file1, final File file2)
    {
        return this.delegate.compare(file2, file1);
    }

    @Override
    public String toString()
    {
        return super.toString() + "[" + this.delegate.toString() + "]";
    }

}
