/*
 * Declares an empty interface with no methods for implementers.
 */
package com.ralvivan;

public interface Callback {
}
