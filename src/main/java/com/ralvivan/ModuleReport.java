package com.ralvivan;

/**
 * The report a process's controller hands out with getReport().
 */
public interface ModuleReport {
}
