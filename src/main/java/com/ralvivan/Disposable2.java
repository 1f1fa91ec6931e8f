/*
 * Contract for objects that report whether active and can be closed.
 */
package com.ralvivan;

public interface Disposable2 {

    boolean isActive();

    void close();
}
