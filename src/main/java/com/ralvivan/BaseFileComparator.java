/*
 * Subclasses share a toString that gives the simple class name: a subclass named Foo prints "Foo"
 * before appending its settings.
 */
package com.ralvivan;

import java.io.File;
import java.util.Comparator;

/**
 * Base of the file comparator copies (commons-io keeps its AbstractFileComparator package-private).
 * Subclasses supply compare; toString names the comparator class, and subclasses append their
 * settings to it.
 */
abstract class BaseFileComparator implements Comparator<File> {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
