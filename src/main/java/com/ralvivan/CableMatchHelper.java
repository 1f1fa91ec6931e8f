/*
 * Two blocking calls that switch the cable tester and report the box's confirmation.
 */
package com.ralvivan;

/**
 * The box's cable pair tester: start() powers it on, close() powers it off; each returns true when
 * the box confirms.
 */
public interface CableMatchHelper {

    boolean start() throws InterruptedException;

    boolean close() throws InterruptedException;
}
