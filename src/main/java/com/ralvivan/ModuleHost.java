/*
 * Blocking power calls for a module; either may be interrupted while it waits.
 */
package com.ralvivan;

/**
 * Powers a process's module on or off for its controller. Each call sends the command and
 * returns true once the module confirmed it.
 */
public interface ModuleHost {

    boolean isPoweredOn() throws InterruptedException;

    boolean isPoweredOff() throws InterruptedException;
}
