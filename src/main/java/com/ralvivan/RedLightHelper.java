/*
 * Two blocking calls that wait for the box to confirm and can be interrupted while waiting.
 */
package com.ralvivan;

/**
 * The box's red light pen: start() powers it on, close() powers it off; each returns true when
 * the box confirms.
 */
public interface RedLightHelper {

    boolean start() throws InterruptedException;

    boolean close() throws InterruptedException;
}
