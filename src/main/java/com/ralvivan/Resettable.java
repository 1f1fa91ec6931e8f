package com.ralvivan;

/**
 * Marks a class whose state can be set back to its start.
 */
public interface Resettable {
}
