/*
 * Switches the look-for light; both calls block until the box answers and may be interrupted.
 */
package com.ralvivan;

/**
 * The box's look-for light: start() powers it on, close() powers it off; each returns true when
 * the box confirms.
 */
public interface LookForHelper {

    boolean start() throws InterruptedException;

    boolean close() throws InterruptedException;
}
