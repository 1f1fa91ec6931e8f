package com.ralvivan;

/**
 * A speed test run that a process's controller starts with startTest(callback).
 */
public interface ModuleResult {
}
