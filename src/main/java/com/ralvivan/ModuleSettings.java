package com.ralvivan;

/**
 * The settings a process's controller hands out with getSettings().
 */
public interface ModuleSettings {
}
