package com.ralvivan;

/**
 * The configuration a process's controller hands out with getConfig().
 */
public interface ModuleConfig {
}
