package com.ralvivan;

/**
 * The status a process's controller hands out with getStatus().
 */
public interface ModuleStatus {
}
